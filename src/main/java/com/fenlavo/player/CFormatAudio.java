package com.fenlavo.player;

/** class to hold audio format information */
class CFormatAudio {
	/**
	 * All fields start at 0 and stay unset until GetFormat fills them.
	 */
	public int m_nSampleRate = 0;
	public int m_nChannels = 0;
	public int m_nSamplesPerFrame = 0;
	public int m_nBitsPerSample = 0;
};

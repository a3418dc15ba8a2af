package com.fenlavo.player;

/** class for PCM buffer */
class PCMBuffer {
	int m_nBufferSize;
	int m_nDataLen;
	byte m_pData[];

	PCMBuffer(int BufferSizeInBytes) {
		m_nBufferSize = BufferSizeInBytes;
		m_pData = new byte[m_nBufferSize];
		m_nDataLen = 0;
	}
};

/*
 * Fixed-size byte array for PCM data, with a fill length kept separately.
 */
package com.fenlavo.player;

/** class for PCM buffer */
public class PCMBuffer {
	int m_nBufferSize;
	public int m_nDataLen;
	public byte m_pData[];

	PCMBuffer(int BufferSizeInBytes) {
		m_nBufferSize = BufferSizeInBytes;
		m_pData = new byte[m_nBufferSize];
		m_nDataLen = 0;
	}
};

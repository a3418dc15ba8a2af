package com.fenlavo.player;

/** class for PCM Buffer Manager */
class PCMBufferManager {
	int m_nMaxQueueSize;
	int m_nBufferSizeInBytes;

	PCMQueue m_FreeQueue;
	PCMQueue m_PlayQueue;

	PCMBufferManager(int BufferSizeInBytes, int NumberOfQueue) {
		m_nBufferSizeInBytes = BufferSizeInBytes;
		m_nMaxQueueSize = NumberOfQueue;

		m_FreeQueue = new PCMQueue();
		m_PlayQueue = new PCMQueue();

		for (int i = 0; i < m_nMaxQueueSize; i++) {
			m_FreeQueue.Insert(new PCMBuffer(m_nBufferSizeInBytes));
		}
	}

	PCMBuffer Acquire() {
		return m_FreeQueue.Delete();
	}

	void Fill(PCMBuffer Buffer) {
		m_PlayQueue.Insert(Buffer);
	}

	PCMBuffer GetFilled() {
		return m_PlayQueue.Delete();
	}

	void Release(PCMBuffer Buffer) {
		m_FreeQueue.Insert(Buffer);
	}

	void Clear() {
		while (true) {
			PCMBuffer Buffer = GetFilled();
			if (Buffer == null)
				break;

			Release(Buffer);
		}
	}
}

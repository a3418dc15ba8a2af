/*
 * Pool of preallocated buffers that move between two queues: Acquire takes a free buffer, Fill
 * queues it for playback, GetFilled takes the oldest queued one and Release returns it to the free
 * queue. Acquire and GetFilled give null when their queue is empty, which Clear uses to stop
 * draining.
 */
package com.fenlavo.player;

/** class for PCM Buffer Manager */
public class PCMBufferManager {
	int m_nMaxQueueSize;
	int m_nBufferSizeInBytes;

	PCMQueue m_FreeQueue;
	PCMQueue m_PlayQueue;

	public PCMBufferManager(int BufferSizeInBytes, int NumberOfQueue) {
		m_nBufferSizeInBytes = BufferSizeInBytes;
		m_nMaxQueueSize = NumberOfQueue;

		m_FreeQueue = new PCMQueue();
		m_PlayQueue = new PCMQueue();

		for (int i = 0; i < m_nMaxQueueSize; i++) {
			m_FreeQueue.Insert(new PCMBuffer(m_nBufferSizeInBytes));
		}
	}

	public PCMBuffer Acquire() {
		return m_FreeQueue.Delete();
	}

	public void Fill(PCMBuffer Buffer) {
		m_PlayQueue.Insert(Buffer);
	}

	public PCMBuffer GetFilled() {
		return m_PlayQueue.Delete();
	}

	public void Release(PCMBuffer Buffer) {
		m_FreeQueue.Insert(Buffer);
	}

	public void Clear() {
		while (true) {
			PCMBuffer Buffer = GetFilled();
			if (Buffer == null)
				break;

			Release(Buffer);
		}
	}
}

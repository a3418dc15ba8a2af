/*
 * Unbounded FIFO of buffers; Delete returns null instead of blocking when empty.
 */
package com.fenlavo.player;

import java.util.concurrent.LinkedBlockingQueue;

/** class for PCM buffer Queue */
class PCMQueue {
	LinkedBlockingQueue<PCMBuffer> m_Queue = new LinkedBlockingQueue<PCMBuffer>();

	void Insert(PCMBuffer pb) {
		m_Queue.add(pb);
	}

	PCMBuffer Delete() {
		return m_Queue.size() > 0 ? m_Queue.remove() : null;
	}
}

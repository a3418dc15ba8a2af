package com.melneza.demuxplayer;

import java.util.concurrent.LinkedBlockingQueue;

/** free and filled queues of TS buffers */
class TSBufferManager {
	LinkedBlockingQueue<TSBuffer> freeQueue = new LinkedBlockingQueue<TSBuffer>();
	LinkedBlockingQueue<TSBuffer> filledQueue = new LinkedBlockingQueue<TSBuffer>();
	
	/**
	 * All buffers start free; their number bounds how many chunks can be queued at once.
	 */
	TSBufferManager(int bufferSizeInBytes, int numberOfBuffers) {
		for (int i = 0; i < numberOfBuffers; i++)
			freeQueue.add(new TSBuffer(bufferSizeInBytes));
	}
	
	/** @return a free buffer, or null if there is none */
	TSBuffer acquire() {
		return freeQueue.poll();
	}
	
	void enqueue(TSBuffer tb) {
		filledQueue.add(tb);
	}
	
	/** waits for a filled buffer */
	TSBuffer dequeue() throws InterruptedException {
		return filledQueue.take();
	}
	
	void release(TSBuffer tb) {
		freeQueue.add(tb);
	}
}

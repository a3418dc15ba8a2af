/*
 * Loops taking each filled TS buffer from the manager, passing its valid bytes to the video
 * renderer's demuxer and returning the buffer to the free queue.
 */
package com.melneza.demuxplayer;

/** Passes the queued TS buffers to the demuxer */
class TSConsumer implements Runnable {
	TSBufferManager tbm;
	VideoRenderer videoRenderer;
	boolean stopped = false;
	
	TSConsumer(TSBufferManager tbm, VideoRenderer videoRenderer) {
		this.tbm = tbm;
		this.videoRenderer = videoRenderer;
	}
	
	void stop() {
		stopped = true;
	}
	
	@Override
	public void run() {
		while (!stopped) {
			TSBuffer tb;
			try {
				tb = tbm.dequeue();
			} catch (InterruptedException e) {
				continue;
			}
			videoRenderer.demux(tb.data, 0, tb.length);
			tbm.release(tb);
		}
	}
}

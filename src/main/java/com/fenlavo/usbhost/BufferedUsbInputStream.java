/*
 * Decouples USB reads from consumers. A background thread takes empty buffers from bufferPool,
 * fills them with receiver.read and appends the filled ones to bufferQueue. Callers poll
 * bufferQueue and must hand each buffer back through recyclePacketBuffer. Call startBuffering
 * first; stopBuffering ends the loop after its current read. When the pool is empty, incoming data
 * is read into a scratch array and dropped, so the device keeps being drained.
 */
package com.fenlavo.usbhost;

import com.fenlavo.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class BufferedUsbInputStream {
	static final String TAG="BufferedUsbInputStream";
	protected LinkedBlockingQueue<MyByteBuffer> bufferPool = new LinkedBlockingQueue<MyByteBuffer>();
	protected LinkedBlockingQueue<MyByteBuffer> bufferQueue = new LinkedBlockingQueue<MyByteBuffer>();
	protected UsbReceiver receiver;
	protected byte[] trashBuffer;
	/**
	 * Static, so the three-argument constructor changes the buffer size for pools built later by
	 * every instance.
	 */
	private static int packetBufferSize = 8192;
	
	public class MyByteBuffer {
		public byte[] buffer;
		/**
		 * Count of valid bytes in buffer; it holds the full size until a read fills the buffer.
		 */
		public int length;
	}
	
	public BufferedUsbInputStream(UsbReceiver r) {
		trashBuffer = new byte[packetBufferSize];
		receiver = r;
		populatePool(256);
	}

	public BufferedUsbInputStream(UsbReceiver r, int packetSize, int bufferPoolSize) {
		trashBuffer = new byte[packetBufferSize];
		packetBufferSize = packetSize;
		receiver = r;
		populatePool(bufferPoolSize);
	}
	
	protected void populatePool(int count){
		for(int i=0; i<count; i++){
			MyByteBuffer bb = new MyByteBuffer();
			bb.buffer = new byte[packetBufferSize];
			bb.length = packetBufferSize;
			bufferPool.add(bb);
		}
	}

	public MyByteBuffer getPacketBuffer(){
		// Non-blocking: returns null when no packet is queued.
		return bufferQueue.poll();
	}

	public void recyclePacketBuffer(MyByteBuffer bb){
		bufferPool.add(bb);
	}

	protected volatile boolean bExit=false;

	Runnable bufferingLoop = new Runnable(){
		@Override
		public void run(){
			while(!bExit){
				MyByteBuffer bb = bufferPool.poll();
				if(bb != null) {
					int len = receiver.read(bb.buffer);
					if (len > 0){
						bb.length = len;
						bufferQueue.add(bb);
					} else {
						// A timeout or error (len <= 0) sends the buffer straight back to the pool
						// unused.
						bufferPool.add(bb);
					}
				} else {
					// no free buffer: drain the device and discard the data
					int len = receiver.read(trashBuffer);
					if (len > 0){
						Log.i(TAG, "Read and throw " + len + " bytes");
					}
				}

			}
			Log.i(TAG, "BufferedUsbInputStream stop thread");
		}
	};

	public void startBuffering(){
		bExit=false;
		// Each call starts a new thread, so calling this twice without stopping runs two loops
		// against the same queues.
		Thread bufferingThread = new Thread(bufferingLoop);
		bufferingThread.start();
		bufferingThread.setPriority(Thread.MAX_PRIORITY);
	}
	
	public void stopBuffering(){
		// Only sets the flag; the thread exits once its pending read returns, which can take up to
		// the receiver's read timeout.
		bExit=true;
	}
	
	public void clearBuffering(){
		MyByteBuffer bb = bufferQueue.poll();
		while(bb != null){
			bufferPool.add(bb);
			bb = bufferQueue.poll();
		};
	}
}

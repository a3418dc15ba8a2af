/*
 * Double-buffered byte queue: write fills one ByteBuffer while read drains the other, and when the
 * drain side runs out read swaps the two indices, flips the filled buffer for reading and clears
 * the other. Each buffer object is also a lock, taken read side first, then write side. With
 * statistics on, a one-thread scheduler logs overflow, swap count and average fill every 5
 * seconds.
 */
package com.fenlavo.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamBuffer {
	public static final String TAG = "StreamBuffer";
	private boolean useDirectBuffer = true;
	
	/**
	 * When false, a chunk that does not fit is dropped whole; when true, its leading part fills
	 * the buffer and the rest counts as overflow.
	 */
	private boolean breakInputData = false;
	
	private boolean debugOn = true;
	private boolean statisticsOn = true;
	
	protected ByteBuffer[] buffer = new ByteBuffer[2];
	
	/**
	 * Always 0 and 1 in some order, changed only by the swap in read.
	 */
	protected int readIndex = 0;
	protected int writeIndex = 1;
	
	private ScheduledExecutorService sesStatistics;
	private long overflowBytes 	= 0;
	private long bufferChangeCount = 0;
	private int bufferUsageBytes = 0;

	public StreamBuffer(int bufferSize) {
		
		if (useDirectBuffer) {
			buffer[0] = ByteBuffer.allocateDirect(bufferSize);
			buffer[1] = ByteBuffer.allocateDirect(bufferSize);
		} else {
			buffer[0] = ByteBuffer.allocate(bufferSize);
			buffer[1] = ByteBuffer.allocate(bufferSize);		
		}
		((Buffer) buffer[readIndex]).limit(0); // to force input buffer swap
		
		if (debugOn) {
			Log.i(TAG, "[init] read Buffer limit=" + buffer[readIndex].limit() + ", position=" + buffer[readIndex].position() + ", remain=" + buffer[readIndex].remaining());
		}
		
		if (statisticsOn) {
			
			sesStatistics = Executors.newScheduledThreadPool(1);
			sesStatistics.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Statistics : overflow=" + overflowBytes + ", bufferChangeCount=" + bufferChangeCount + ", bufferUsageBytes=" + bufferUsageBytes);
				}
			}, 5, 5, TimeUnit.SECONDS);
		}
		
	}
	
	public int write(byte[] byteBuffer, int offset, int length) {
		synchronized (buffer[readIndex]) { // as in reset(): read() swaps the buffers only while holding both
		synchronized(buffer[writeIndex]) {
			ByteBuffer writeBuffer = buffer[writeIndex];
			int remain = writeBuffer.remaining();
			// Stores only when at least one byte stays free, so with 10 bytes remaining a 10-byte
			// chunk returns 0 unless breakInputData is set.
			if (remain > length) {
				writeBuffer.put( byteBuffer, offset, length );
			} else if (remain > 0 && breakInputData) {
				writeBuffer.put( byteBuffer, offset, remain );
				if (statisticsOn) overflowBytes += length - remain;
				length = remain;
			} else {
				length = 0;
			}
			
			return length;
		}
		}
	}
	
	/**
	 * Returns the bytes actually copied, which can be fewer than length: asking for 100 with 30
	 * left here and 50 in the other buffer copies 30, swaps, copies 50 and returns 80, while 0
	 * means both buffers were empty.
	 */
	public int read(byte[] byteBuffer, int offset, int length) {
		
		synchronized (buffer[readIndex]) {
			
			ByteBuffer readBuffer = buffer[readIndex];
	
			int remain = readBuffer.remaining(	);
	
			if (remain > length) {
				readBuffer.get( byteBuffer, offset, length );
			} else {
				if (remain > 0) {
					readBuffer.get( byteBuffer, offset, remain );
				} 

				synchronized (buffer[writeIndex]) {
					if (readIndex == 0 ) { // swap
						readIndex = 1;
						writeIndex = 0;
					} else {
						readIndex = 0;
						writeIndex = 1;
					}
					
					if (statisticsOn) {
						
						// Bytes written into the new read buffer since its last clear, read before
						// its limit is set.
						int readyBytes = buffer[readIndex].position();
						
						if (0 == bufferUsageBytes) {
							bufferUsageBytes = readyBytes;
						} else {
							// Running mean of bytes per swap, e.g. a mean of 100 over 3 swaps plus
							// a new 200 gives (300 + 200) / 4 = 125.
							bufferUsageBytes = (int)( ( (bufferUsageBytes*bufferChangeCount) + readyBytes) / (bufferChangeCount+1));
						}

						bufferChangeCount++;
					}
					
					((Buffer) buffer[readIndex]).limit(buffer[readIndex].position());
					((Buffer) buffer[readIndex]).rewind();
					
					((Buffer) buffer[writeIndex]).clear();
				}
				
				// remain buffer get
				readBuffer = buffer[readIndex];
				
				int nextOffset = offset + remain;
				int nextLength = length - remain;
				int nextRemain = readBuffer.remaining(	);
	
				if (nextRemain > nextLength) {
					readBuffer.get( byteBuffer, nextOffset, nextLength );
				} else {
					if (nextRemain > 0 ) {
						readBuffer.get( byteBuffer, nextOffset, nextRemain);
						length = remain + nextRemain;
					} else {
						length = remain;
					}
				}
			}
			return length;
		}
	}
	
	/**
	 * Discards any unread and any written data and restores the constructor's state, a zero read
	 * limit, so the next read swaps first.
	 */
	public void reset() {
		synchronized (buffer[readIndex]) {
			synchronized (buffer[writeIndex]) {
				((Buffer) buffer[readIndex]).clear();
				((Buffer) buffer[readIndex]).limit(0);
				((Buffer) buffer[writeIndex]).clear();
				Log.i(TAG, "reset");
			}			
		}
	}
}

/*
 * Holds one copy of TS bytes; put() overwrites from index 0 and records the length.
 */
package com.melneza.demuxplayer;

/** One chunk of TS data */
class TSBuffer {
	byte[] data;
	int length;
	
	TSBuffer(int bufferSizeInBytes) {
		data = new byte[bufferSizeInBytes];
		length = 0;
	}
	
	void put(byte[] buf, int offset, int len) {
		System.arraycopy(buf, offset, data, 0, len);
		length = len;
	}
}

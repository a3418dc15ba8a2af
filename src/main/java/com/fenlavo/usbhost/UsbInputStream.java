/*
 * Adapts UsbReceiver's whole-array bulk reads to InputStream, returning whatever each single
 * transfer yields, including 0 or negative values.
 */
package com.fenlavo.usbhost;

import java.io.IOException;
import java.io.InputStream;

public class UsbInputStream extends InputStream {
	protected UsbReceiver receiver;
	protected byte[] bigBuffer=new byte[8192];
	protected byte[] oneByteBuffer=new byte[1];

	public UsbInputStream(UsbReceiver r) {
		receiver = r;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// receiver.read fills an entire array, so a temporary array of exactly length bytes caps
		// the transfer; it is reused while length stays the same.
		if(length != bigBuffer.length)
			bigBuffer = new byte[length];
		int ret = receiver.read(bigBuffer);
		if(ret > 0)
			System.arraycopy(bigBuffer, 0, buffer, offset, ret);
		return ret;
	}
	@Override
	public int read(byte[] b) throws IOException {
		return receiver.read(b);
	}

	@Override
	public int read() throws IOException {
		int ret = receiver.read(oneByteBuffer);
		// A 0-byte read, such as a timeout, is retried every 10 ms until a byte arrives, the read
		// fails, or the sleep is interrupted.
		if(0 <= ret){
			while(ret == 0){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return -1;
				}
				ret = receiver.read(oneByteBuffer);
				if(ret < 0)
					return -1;
			}
			// Masks the value to 0..255: byte 0xF0 is -16 as a Java byte and is returned as 240.
			return (0xff & oneByteBuffer[0]);
		}
	    return -1;		
	}
}

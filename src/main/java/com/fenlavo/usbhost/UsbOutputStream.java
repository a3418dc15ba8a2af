/*
 * Adapts OutputStream writes to UsbReceiver.write and throws IOException when the receiver reports
 * a negative result; a short but non-negative write is not treated as an error here.
 */
package com.fenlavo.usbhost;

import java.io.IOException;
import java.io.OutputStream;

public class UsbOutputStream extends OutputStream {
	protected UsbReceiver receiver;
	protected byte[] singleBuffer=new byte[1];
	public UsbOutputStream(UsbReceiver r) {
		receiver = r;
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		// Keeps only the low 8 bits, so 0x1A5 is sent as 0xA5.
		singleBuffer[0] = (byte)(0xff & oneByte);
		if(receiver.write(singleBuffer) < 0){
			throw new IOException();		
		}
	}
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		// receiver.write sends a whole array from index 0, so the requested slice is copied into a
		// new array of exactly count bytes.
		byte[] bigBuffer = new byte[count];
		System.arraycopy(buffer, offset, bigBuffer, 0, count);
		if(receiver.write(bigBuffer) < 0){
			throw new IOException();		
		}
	}
	@Override
	public void write(byte[] buffer) throws IOException {
		if(receiver.write(buffer) < 0){
			throw new IOException();		
		}
	}
}

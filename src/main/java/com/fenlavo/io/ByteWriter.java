/*
 * Encodes integers passed as long into fixed-width byte groups on a wrapped OutputStream. The
 * plain methods write the most significant byte first and the LE methods write the least
 * significant byte first. Each integer method builds its bytes in a fresh array and hands that
 * array to the stream in a single write call; the three write overloads pass straight through to
 * the stream.
 */
package com.fenlavo.io;

import java.io.IOException;
import java.io.OutputStream;

public class ByteWriter {

	private OutputStream output;
	
	public ByteWriter(OutputStream stream){
		output = stream;
	}
	
	public void write(int val) throws IOException {
		output.write(val);
	}

	public void write(byte[] buf) throws IOException {
		output.write(buf);
	}
	public void write(byte[] buf, int offset, int len) throws IOException {
		output.write(buf, offset, len);
	}
	
	public void writeInt8(long val) throws IOException {
		byte[] buf = new byte[1];
		buf[0] = (byte)(val & 0xff);
		output.write(buf);
	}	

	public void writeInt16(long val) throws IOException {
		byte[] buf = new byte[2];
		// Only the low 16 bits are kept, so 0x12345 writes 23 45.
		buf[0] = (byte)((val & 0xff00) >> 8);
		buf[1] = (byte)( val & 0xff );
		output.write(buf);
	}
	public void writeInt16LE(long val) throws IOException {
		byte[] buf = new byte[2];
		// 0x1234 is written as 34 12.
		buf[0] = (byte)( val & 0xff );
		buf[1] = (byte)((val & 0xff00) >> 8);
		
		output.write(buf);
	}
	
	public void writeInt32(long val) throws IOException {
		byte[] buf = new byte[4];
		// The cast to byte keeps only the low eight bits of each shifted value, so each element
		// holds one octet of val.
		buf[0] = (byte) ((val & 0xff000000) >> 24);
		buf[1] = (byte) ((val & 0xff0000) >> 16);
		buf[2] = (byte) ((val & 0xff00) >> 8 );
		buf[3] = (byte) (val & 0xff);
		output.write(buf);
	}
	public void writeInt32LE(long val) throws IOException {
		byte[] buf = new byte[4];
		buf[0] = (byte) (val & 0xff );
		buf[1] = (byte) ((val & 0xff00) >> 8 );
		buf[2] = (byte) ((val & 0xff0000) >> 16);
		buf[3] = (byte) ((val & 0xff000000) >> 24);
		output.write(buf);

	}
	
	public void writeInt64(long val) throws IOException {
		byte[] buf = new byte[8];
		buf[0] = (byte) ((val & 0xff00000000000000L) >> 56 );
		buf[1] = (byte) ((val & 0xff000000000000L) >> 48 );
		buf[2] = (byte) ((val & 0xff0000000000L) >> 40 );
		buf[3] = (byte) ((val & 0xff00000000L) >> 32 );
		buf[4] = (byte) ((val & 0xff000000L) >> 24 );
		buf[5] = (byte) ((val & 0xff0000L) >> 16 );
		buf[6] = (byte) ((val & 0xff00L) >> 8 );
		buf[7] = (byte) (val & 0xff);
		output.write(buf);		
	}
	

}

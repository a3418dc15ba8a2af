/*
 * Wraps an InputStream so that every read either fills the request or throws EOFException, and
 * builds unsigned big- and little-endian 16- and 32-bit values from single bytes.
 */
package com.fenlavo.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ByteReader {

	private InputStream input;
	
	public ByteReader(InputStream stream){
		input = stream;
	}
	
	public int read() throws IOException {
		int val = input.read();
		if( val < 0 ) throw new EOFException();
		return val;
	}

	public int read(byte[] buf) throws IOException {
		int pos = 0;
		// input.read may return fewer bytes than asked for, so the loop runs until the buffer is
		// full.
		while( pos < buf.length ){
			int len = input.read(buf, pos, buf.length - pos);
			if( len < 0 ) throw new EOFException();
			pos += len;
		}
		return pos;
	}

	public long readInt16() throws IOException {
		long b1 = read();
		long b2 = read();
		return (b1 << 8) + b2;
	}
	public long readSignedInt16() throws IOException {
		long val = readInt16();
		// Example: 0xFFFE becomes 65534 - 65536 = -2.
		if( val > 0x7fff ) val -= 0x10000;
		return val;
	}
	public long readInt16LE() throws IOException {
		long b1 = read();
		long b2 = read();
		return (b2 << 8) + b1;
	}

	public long readInt32() throws IOException {
		return (readInt16() << 16) + readInt16();
	}
	public long readInt32LE() throws IOException {
		long low = readInt16LE();
		return (readInt16LE() << 16) + low;
	}
}

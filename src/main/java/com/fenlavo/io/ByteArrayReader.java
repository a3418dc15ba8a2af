/*
 * Reads unsigned big-endian 16- and 32-bit values, a signed and a little-endian 16-bit value,
 * single bytes and byte runs from a window of a byte array, moving one cursor, pos, forward as it
 * goes. The window ends at arrayOffset + arrayLength. The fixed-width reads throw IOException when
 * too few bytes remain, while the bulk read and skip clamp or refuse instead of throwing.
 */
package com.fenlavo.io;

import java.io.IOException;

public class ByteArrayReader {

	protected byte[] array;
	protected int pos;
	protected int arrayOffset;
	protected int arrayLength;
	
	public ByteArrayReader(byte[] array){
		this.array = array;
		this.pos = 0;
		this.arrayOffset = 0;
		this.arrayLength = array.length;
	}
	public ByteArrayReader(byte[] array, int offset, int length){
		this.array = array;
		// pos is an absolute index into array, not relative to offset, so getPosition returns
		// offset plus the bytes consumed so far.
		this.pos = offset;
		this.arrayOffset = offset;
		this.arrayLength = length;
	}	

    public int read()  throws IOException {
    	// With offset 2 and length 3 the end is 5, so a read at pos 4 succeeds and a read at pos 5
    	// throws.
    	if( arrayOffset+arrayLength < pos+1){
    		throw new IOException();
    	}
 
    	int val =  (array[pos] & 0xff);
    	++pos;
    	return val;
    }  

    public long readInt16() throws IOException{
    	if( arrayOffset + arrayLength < pos + 2 ) throw new IOException();
    	
    	long b1 = array[pos] & 0xff;
    	long b2 = array[pos+1] & 0xff;
    	pos += 2;
    	return (b1 << 8) + b2;
    }
    public long readSignedInt16() throws IOException{
    	if( arrayOffset+arrayLength < pos + 2 ) throw new IOException();
    	
    	long b1 = array[pos] & 0xff;
    	long b2 = array[pos+1] & 0xff;
    	pos += 2;
    	long val= (b1 << 8) + b2;
    	
    	// Bytes FF FE give 65534, which is above 0x7fff, so 0x10000 is subtracted to yield -2.
    	if( val > 0x7fff ) val-= 0x10000;
    	
    	return val;
    }

    public long readInt32() throws IOException{
    	if( arrayOffset + arrayLength < pos + 4 ) throw new IOException();
    	
    	long b1 = array[pos] & 0xff;
    	long b2 = array[pos+1] & 0xff;
    	long b3 = array[pos+2] & 0xff;
    	long b4 = array[pos+3] & 0xff;
    	pos += 4;
    	return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
   }	

	public long  readInt16LE() throws IOException{
    	if( arrayOffset + arrayLength < pos + 2 ) throw new IOException();
    	
    	long b1 = array[pos] & 0xff;
    	long b2 = array[pos+1] & 0xff;
    	pos += 2;
    	return (b2 << 8) + b1;
    	
	}
    
    public int read(byte[] buf, int offset, int len) {

    	int readlen = len;
    	// Returns 0, not -1, once the window is used up.
    	if( readlen > arrayOffset + arrayLength - pos  ){
    		readlen = arrayOffset + arrayLength - pos;
    	}
    	if( readlen > 0 ){
	    	System.arraycopy(array, pos, buf, offset, readlen);
	    	pos += readlen;
    	}
    	return readlen;
 
    } 
    public long skip(long len){
    	// Skip is all or nothing: a request past the end moves nothing and returns 0.
    	if( len > 0 && len <= arrayOffset + arrayLength - pos  ){
    		pos += len;
    	}
    	else {
    		len = 0;
    	}
    	return len;
    }
    public int getPosition(){
    	return pos;
    }
}

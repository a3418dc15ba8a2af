/*
 * Static helpers that read and write 16- and 32-bit integers at an offset in a byte array, in
 * big-endian (BE) or little-endian (LE) order, and turn a signed byte into an unsigned value.
 * Readers mask each byte with 0xff so sign extension cannot spill into higher bits, and writers
 * keep only the low bits by casting.
 */
package com.fenlavo.util;

public class ByteUtil {
	
	public static int unsignedByte(byte b) {
		
		// Maps -128..-1 to 128..255, e.g. -1 becomes 255.
		int rslt = b;
		if (rslt < 0) {
			rslt += 256;
		}
		return rslt;
	}
	
	
	/**
	 * The first byte lands in the sign bit, so bytes 80 00 00 00 read back as a negative int.
	 */
	public static int BE32( byte[] raw, int offset) {

		int i32 = (raw[ offset++ ] & 0xff) << 24;
		i32 |= (raw[ offset++ ] & 0xff) << 16;
		i32 |= (raw[ offset++ ] & 0xff) << 8;
		i32 |= raw[ offset++ ] & 0xff;
		
		return i32;
	
	}

	public static void BE32( byte[] raw, int offset, int value ) {
		
		raw[ offset++ ] = (byte)(value >> 24);
		raw[ offset++ ] = (byte)(value >> 16);
		raw[ offset++ ] = (byte)(value >> 8);
		raw[ offset++ ] = (byte)(value);
	}
	
	public static int BE16( byte[] raw, int offset) {

		int i16 = (raw[ offset++ ] & 0xff) << 8;
		i16 |= raw[ offset++ ] & 0xff;
		
		return i16;
	
	}	
	
	/**
	 * Bits of value above the low 16 are dropped.
	 */
	public static void BE16( byte[] raw, int offset, int value ) {
		
		raw[ offset++ ] = (byte)(value >> 8);
		raw[ offset++ ] = (byte)(value);
		
	}

	
	public static int LE32( byte[] raw, int offset) {

		int i32  = raw[ offset++ ] & 0xff;
		i32 |= (raw[ offset++ ] & 0xff) << 8;
		i32 |= (raw[ offset++ ] & 0xff) << 16;
		i32 |= (raw[ offset++ ] & 0xff) << 24;
		
		return i32;
	
	}

	public static void LE32( byte[] raw, int offset, int value ) {
			
		raw[ offset++ ] = (byte)(value);
		raw[ offset++ ] = (byte)(value >> 8);
		raw[ offset++ ] = (byte)(value >> 16);
		raw[ offset++ ] = (byte)(value >> 24);
	}

	public static int LE16( byte[] raw, int offset) {
	
		int i16  = raw[ offset++ ] & 0xff;
		i16 |= (raw[ offset++ ] & 0xff) << 8;
		
		return i16;
	
	}		
	
	public static void LE16( byte[] raw, int offset, int value ) {
		
		raw[ offset++ ] = (byte)(value);
		raw[ offset++ ] = (byte)(value >> 8);
	
	}	
	
}

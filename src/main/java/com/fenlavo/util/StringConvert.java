/*
 * Turns byte arrays into Strings by a charset name that all callers share and that setCharacterSet
 * changes for every later call. byteToString sends ISO-8859-1, ISO-8859-2, ARIB and UTF-16-Taiwan
 * to converters that also strip or remap control bytes, and hands any other name to Java's own
 * decoder. An unsupported name is logged and yields an empty string.
 */
package com.fenlavo.util;

import com.fenlavo.brengine.ARIBString;

import java.io.UnsupportedEncodingException;

public class StringConvert {
	
	static String charSet = "ISO-8859-1";
	
	public static void setCharacterSet(String charSet_) {
		charSet = charSet_;
	}
	
	public static String byteToString(byte[] byteData) {
		
		String decoded;
		
		try {
			
			if ( charSet.equals("ISO-8859-1") ) {

			    decoded = Iso8859_1ToUtf(byteData);
				
			} else if ( charSet.equals("ISO-8859-2") ) {
				
				decoded = Iso8859_2ToUtf(byteData);

			} else if ( charSet.equals("ARIB") ) {
				
				decoded = ARIBString.aribToUtf(byteData);

			} else if ( charSet.equals("UTF-16-Taiwan") ) {
				
				decoded = TaiwanToUtf(byteData);
				
			} else {
				decoded = new String( byteData, charSet );

			}

			
		} catch (UnsupportedEncodingException e) {
			Log.e("StringConvert", "UnsupportedEncoding: " + charSet);
			e.printStackTrace();
			decoded = new String();
		}
	
		return decoded;
	}
	
	public static String DabByteToString(int characterSet, byte[] byteData) {
		
		return DabStringConvert.convertDabToUtf8( characterSet, byteData);
		
	}
	
	private static int getUnsignedNum( byte num )
	{
	    if( num < 0 ) return 256 + num;
	    else return num;
	}
	
	/**
	 * Output stops at the first zero byte and skips 0x01-0x1F and 0x7F-0x9F, so bytes 41 0A 42 00
	 * 43 decode to "AB".
	 */
	private static String Iso8859_1ToUtf(byte[] byteData) throws UnsupportedEncodingException {
		
		// stop at 0, drop 01 ~ 1F and 7F ~ 9F
		byte[] bytet = new byte[byteData.length];
		int p1, p2;
		p1 = p2 = 0;
		while (p1 < byteData.length) {
			int codeNum = getUnsignedNum( byteData[p1] );
			if (codeNum==0) break;
			if (codeNum < 0x20 || ( codeNum > 0x7E && codeNum < 0xA0 ) ) {
				p1++;
			} else {
				bytet[p2++] = byteData[p1++];
			}
		}
		
		return new String( bytet, 0, p2, "ISO-8859-1" );
	}
	
	private static String Iso8859_2ToUtf(byte[] byteData) throws UnsupportedEncodingException {
		
		// stop at 0, drop 01 ~ 1F and 7F ~ 9F except line feeds
		byte[] bytet = new byte[byteData.length];
		int p1, p2;
		p1 = p2 = 0;
		while (p1 < byteData.length) {
			int codeNum = getUnsignedNum( byteData[p1] );
			if (codeNum==0) break;
			if ((codeNum < 0x20 || ( codeNum > 0x7E ) ) && codeNum < 0xA0 ) {
				// Both 0x0A and 0x8A come out as a single 0x0A, while other control bytes are
				// skipped.
				if (codeNum == 0x0A || codeNum == 0x8A) { // \n
					bytet[p2++] = 0x0A;
					p1++;
				} else
					p1++;
			} else {
				bytet[p2++] = byteData[p1++];
			}
		}
		
		return new String( bytet, 0, p2, "ISO-8859-2" );
	}

	/**
	 * Rewrites pairs of bytes, then decodes them as UTF-16, which Java reads as big-endian when no
	 * byte-order mark is present. countP1 equals p1 + 2 at each check, so it is even only on the
	 * first byte of a pair (p1 = 0, 2, 4 and so on) and the checks below apply only there, while a
	 * zero byte in either position ends the string.
	 */
	private static String TaiwanToUtf(byte[] byteData) throws UnsupportedEncodingException {
		
		byte[] bytet = new byte[byteData.length];
		int p1= 0;
		int countP1 = 1;
		int p2 = 0;
		
		while (p1 < byteData.length && p2 < bytet.length) {
			
			if (byteData[p1] == 0)
				break;
			
			countP1++;
			
			// A first byte of 0x20 becomes 0x00, e.g. 20 41 decodes to "A".
			if (countP1 % 2 == 0 && byteData[p1] == 0x20) {
				bytet[p2++] = 0x00;
 			} else if (countP1 % 2 == 0 && byteData[p1] == (byte)0xF0 && p1 + 1 < byteData.length) {
				bytet[p2++] = 0x00;
				bytet[p2++] = 0x20;
				p1++;
				countP1++;
			} else if (countP1 % 2 == 0 && byteData[p1] == (byte)0xE0 && p1 + 1 < byteData.length && byteData[p1+1] == (byte)0x8A) {
				bytet[p2++] = 0x00;
				bytet[p2++] = 0x0D;
				p1++;
				countP1++;
			} else {
				bytet[p2++] = byteData[p1];
			}
			
			p1++;
		}
		
		return new String( bytet, 0, p2, "UTF-16" );
	}
	
	
	private static native String ndkDabByteToString(int characterSet, byte[] byteData);
	
}

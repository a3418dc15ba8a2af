package com.fenlavo.brengine;

/** ARIB STD-B24 8-unit text to String; only the printable ASCII (alphanumeric set) bytes are kept. */
public class ARIBString {

	public static String aribToUtf(byte[] data) {
		return arrayToString(data);
	}

	public static String arrayToString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Bytes 0x80 and above are negative as a Java byte, so they are dropped too; 0x7F is
			// excluded.
			if (b >= 0x20 && b < 0x7F)
				sb.append((char) b);
		}
		return sb.toString();
	}
}

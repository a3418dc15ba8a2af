/*
 * Splits a byte stream into UDP datagrams, each an 8-byte header (source port, destination port,
 * total length including the header, checksum) followed by its payload. Bytes read past the end of
 * one datagram stay in readBuffer between offsetBegin and offsetEnd. The next read call moves them
 * to the front of the buffer; when both offsets are zero, nothing is pending. A returned packet is
 * built over readBuffer itself, so its data holds only until the next call.
 */
package com.fenlavo.io;

import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;

public class UDPReader {
	final static String TAG = "UDPReader";
	protected InputStream input;
	protected byte[] readBuffer;
	protected int offsetBegin = 0;
	protected int offsetEnd = 0;
	
	public UDPReader(InputStream input, int maxPacketSize){
		this.input = input;
		readBuffer = new byte[maxPacketSize];
	}

	public DatagramPacket read() throws IOException {
		DatagramPacket packet = null;
		int len = 0;

		if( offsetBegin == 0 && offsetEnd ==0) {
			len = input.read(readBuffer);
		}
		else {
			// move the leftover bytes of the previous read to the buffer start
			int offsetLen = offsetEnd - offsetBegin;
			if( offsetBegin > 0 ){
				System.arraycopy(readBuffer, offsetBegin, readBuffer, 0, offsetLen);
				offsetBegin = 0;
				offsetEnd = offsetLen;
			}
			
			len = offsetLen;
			// read more only when the leftover bytes don't hold a complete packet
			if( offsetLen < 8 || (((readBuffer[4] & 0xff) << 8) | (readBuffer[5] & 0xff)) > offsetLen ) {
				int readLen = input.read(readBuffer, offsetLen, readBuffer.length-offsetLen);
				if( readLen > 0 ) len += readLen;
			}
		}
		if( len > 0 ) {
			ByteReader reader = new ByteReader( new ByteArrayInputStream(readBuffer, 0, len));
			long source_port = reader.readInt16();
			reader.readInt16(); // destination port
			long length = reader.readInt16();
			reader.readInt16(); // checksum
			
			// A length larger than the buffer, or of 8 or less, drops all buffered bytes and
			// returns null.
			if( length > readBuffer.length ) {
				Log.e(TAG, "Too big packet! this packet length is "+ length + ", really read size is " + len);
				offsetBegin = 0;
				offsetEnd = 0;
			}
			else if(length - 8 <= 0){
				Log.e(TAG, "Too small packet! this packet length is "+ length + ", really read size is " + len);
				offsetBegin = 0;
				offsetEnd = 0;
			}
			else if( length > len ){
				offsetBegin = 0;
				offsetEnd = len;
			}
			else {
				packet = new DatagramPacket( readBuffer, 8, (int)length-8);
				packet.setPort((int)source_port);
				// With length 20 and len 50, the payload is bytes 8 to 19, and bytes 20 to 49 wait
				// for the next call.
				if (length < len ) {
					offsetBegin = (int) length;
					offsetEnd = len;
					
				}
				else {
					offsetBegin = 0;
					offsetEnd = 0;
				}
			}
		}
		
		return packet;
		
	}

}

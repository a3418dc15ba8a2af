/*
 * Frames each DatagramPacket as an 8-byte header plus payload, using the packet's port as both
 * source and destination port and 0 as the checksum. The whole frame is built in memory and then
 * written to the output stream in one call.
 */
package com.fenlavo.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;

public class UDPWriter {
	protected OutputStream output;
	protected byte[] writeBuffer;
	
	public UDPWriter(OutputStream output, int maxPacketSize){
		this.output = output;
		writeBuffer = new byte[maxPacketSize];
	}
	
	public void Write(DatagramPacket packet) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(out);
		
		writer.writeInt16(packet.getPort());
		writer.writeInt16(packet.getPort());
		
		// A 100-byte payload gives a length field of 108.
		writer.writeInt16(packet.getLength() + 8);
		writer.writeInt16(0);
		
		writer.write(packet.getData(), packet.getOffset(), packet.getLength());
		
		byte[] data = out.toByteArray();
		output.write(data);
	}
}

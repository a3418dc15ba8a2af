/*
 * Contract for a receiver link: connect, set up or reset the I/O, read and release command
 * packets, and write raw output bytes.
 */
package com.fenlavo.transport;

import com.fenlavo.protocol.siano.CommandPacket;

import java.io.IOException;

public interface AbstractReceiver {

	public boolean connectReceiver() throws Exception;

	public void initializeIO();

	public void finalizeIO();

	public void resetIO();

	public CommandPacket readCommandPacket();

	public void releaseCommandPacket(CommandPacket cmd);

	public void writeOutput(byte[] param) throws IOException;
}

/*
 * Replaces the USB transport of the Siano receiver with a UDPReceiver: commands go out through
 * writePacket and replies come back as CommandPackets built from datagrams. A background thread
 * started by initializeIO pulls stream datagrams and hands them to pushTSData until finalizeIO
 * clears streamOn. initialize must run before connect, disconnect or I/O, since it creates
 * udpReceiver.
 */
package com.fenlavo.brengine.receiver;

import com.fenlavo.protocol.siano.CommandPacket;
import com.fenlavo.transport.UDPReceiver;
import com.fenlavo.usbhost.AndroidUsbSianoReceiver;
import com.fenlavo.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;

public class AndroidUdpSianoReceiver extends AndroidUsbSianoReceiver
{
	static final String TAG = "AndroidUdpSianoReceiver";
	protected UDPReceiver udpReceiver;
	/**
	 * volatile so the receiver thread sees the false written by finalizeIO and leaves its loop.
	 */
	protected volatile boolean streamOn = false;

	@Override
	public boolean initialize(Object context)
	{
		super.initialize(context);
		Log.i(TAG, "intialize");
		udpReceiver = new UDPReceiver();
		return true;
	}
	
	@Override
	public boolean disconnect()
	{
		Log.i(TAG, "disconnect");
		super.disconnect();
		udpReceiver.disconnect();
		return true;
	}

	@Override
	public boolean connectReceiver() throws Exception
	{
		Log.i(TAG, "connectReceiver");
		return udpReceiver.connect();
	}
	
	@Override
	public void initializeIO()
	{
		streamOn = true;
		new Thread(streamReceiver).start();
	}
	
	@Override
	public void resetIO()
	{
	}
	
	@Override
	public void finalizeIO()
	{
		streamOn = false;
	}
	
	@Override
	public void writeOutput( byte buffer[] ) throws IOException
	{
		udpReceiver.writePacket(buffer);
	}
	
	@Override
	public CommandPacket readCommandPacket()
	{
		DatagramPacket packet = udpReceiver.readCommandPacket();
		
		if ( packet == null)
			return null;
		// Uses the datagram's offset and length so only the received bytes form the packet.
		return new CommandPacket(packet.getData(), packet.getOffset(), packet.getLength());
	}
	
	@Override
	public void releaseCommandPacket(CommandPacket commandPacket)
	{
	}

	protected Runnable streamReceiver = new Runnable()
	{
		@Override
		public void run()
		{
			DatagramPacket packet;
			while(streamOn)
			{
				packet = udpReceiver.readStreamPacket();
				// With no packet ready it sleeps 10 ms instead of spinning; interrupts are
				// swallowed, so only streamOn ends the loop.
				if ( packet == null )
					try
					{
						Thread.sleep(10);
					} catch (InterruptedException e)
					{
					}
				else
					pushTSData(packet.getData(), packet.getOffset(), packet.getLength());
			}
		}
	};

	
}

/*
 * Wraps the USB Siano receiver so stream output goes either to a caller's OutputStream or, with
 * the size-only constructor, into an internal StreamBuffer that callers drain with getStreamData.
 * Integer device values are fetched through getParam as a four-byte little-endian number, and
 * setIPList turns host strings into big-endian ints for setFilterList. A successful tune empties
 * the internal buffer so data from before retuning is not read afterwards.
 */
package com.fenlavo.brengine.receiver;

import android.os.Handler;

import com.fenlavo.usbhost.AndroidUsbSianoReceiver;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.StreamBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class AndroidAtscmhUsbReceiver extends AndroidUsbSianoReceiver
{
	protected StreamBuffer streamBuffer;
	protected StreamBufferOutputStream outputStream;

	public static final int CONNECTION = 1000;
	public static final int TUNE = 1001;
	public static final int RECEIVE_DATA = 1002;
	public static final int SETPIDLIST_RESULT = 1003;
	public static final int SETFILTERLIST_RESULT = 1003;
	public static final int SETPARAM_RESULT = 1004;
	public static final int DEVICE_EVENT = 1005;

	public static final int GET_FIRMWARE_VERSION = 1;
	public static final int GET_HARDWARE_VERSION = 2;
	public static final int GET_SIGNAL_STRENGTH = 3;
	public static final int GET_FIC_DATA = 2500;
	public static final int GET_FIC_DATA_SIZE = 2501;

	public static final int GET_HW_INBANDPOWER = 3000;
	public static final int GET_HW_SNR = 3001;
	public static final int GET_HW_BER = 3002;
	
	/**
	 * Adapts StreamBuffer to OutputStream so it can be handed to setNativeMode as the output
	 * stream.
	 */
	class StreamBufferOutputStream extends OutputStream
	{
		private StreamBuffer streamBuffer;
		
		public StreamBufferOutputStream()
		{
		}
		
		public StreamBufferOutputStream(StreamBuffer streamBuffer)
		{
			this.streamBuffer = streamBuffer;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
		{
			streamBuffer.write(buffer, offset, length);
		}

		@Override
		public void write(int oneByte) throws IOException
		{
			// A fresh one-byte array is allocated on every single-byte write.
			byte[] b = new byte[1];
			b[0] = (byte) oneByte;
			streamBuffer.write(b, 0, 1);
		}
		
	}
	
	
	/**
	 * Output goes to the given stream and streamBuffer stays null, so getStreamData must not be
	 * called on a receiver built this way.
	 */
	public AndroidAtscmhUsbReceiver(Handler handler, OutputStream stream)
	{
		setNativeMode(false, handler, stream);

	}

	public AndroidAtscmhUsbReceiver(Handler handler, int bufferSize )
	{
		streamBuffer = new StreamBuffer(bufferSize);
		outputStream = new StreamBufferOutputStream(streamBuffer);
		setNativeMode(false, handler, outputStream);
	}

	@Override
	public boolean tune(String param)
	{
		boolean ret;
		ret = super.tune(param);
		// no internal buffer when an external output stream was given
		if ( ret && streamBuffer != null )
		{
			streamBuffer.reset();
		}
		return ret;
	}

	/**
	 * Reads from the internal buffer, so it needs the bufferSize constructor; returns what
	 * StreamBuffer.read reports.
	 */
	public int getStreamData( byte[] buffer, int offset, int length )
	{
		return streamBuffer.read(buffer, offset, length);
	}
	
	public boolean isConnected()
	{
		return status.bIsConnected;
	}
	
	public boolean isTuned()
	{
		return status.bIsTuned;
	}
	
	public boolean isInReceive()
	{
		return status.bIsInReceive;
	}

	/**
	 * Returns the little-endian int from getParam, or -1 whenever the reported size is not exactly
	 * four bytes.
	 */
	protected int getIntParam( int paramId )
	{
		byte[] param = new byte[4];
		MutableInteger actualSize = new MutableInteger(0);
		
		getParam( paramId, param, actualSize );
		
		int ret = -1;
		if( actualSize.value == param.length )
			ret = ByteUtil.LE32(param, 0);
		
		return ret;
	}
	
	public int getFICDataSize()
	{
		return getIntParam(GET_FIC_DATA_SIZE);
	}

	/**
	 * Returns the byte count getParam reported, not data.length.
	 */
	public int getFICData( byte[] data )
	{
		MutableInteger actualSize = new MutableInteger(0);

		getParam(GET_FIC_DATA, data, actualSize);
		
		return actualSize.value;
	}
	
	public int getInbandPower()
	{
		return getIntParam(GET_HW_INBANDPOWER);
	}
	
	public int getSNR()
	{
		return getIntParam(GET_HW_SNR);
	}
	
	public int getBER()
	{
		return getIntParam(GET_HW_BER);
	}
	
	public int getSignalStrength()
	{
		return getIntParam(GET_SIGNAL_STRENGTH);
	}
	
	public boolean setIPList( String ipAddrStrList[] )
	{
		int filterList[] = new int[ipAddrStrList.length];
		byte addr[];
		
		try
		{
			for( int i=0; i<ipAddrStrList.length; i++)
			{
				addr = InetAddress.getByName(ipAddrStrList[i]).getAddress();
				filterList[i] = ByteUtil.BE32(addr, 0);
			}
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			return false;
		}
		
		setFilterList( filterList );
		
		return true;
	}
	
}

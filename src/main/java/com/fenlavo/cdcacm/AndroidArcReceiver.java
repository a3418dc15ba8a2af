/*
 * Drives an ACM-attached receiver through AndroidUsbReceiver, taking its streams from a
 * CdcAcmReceiver. Once the microcode download completes, a liveness loop runs on the Handler
 * created with this object: checkConnection sends a GetDevInfo command and arms checkResponse with
 * a 3000 ms limit, and each GetDevInfo reply cancels that timer and schedules the next check 1000
 * ms later. If no reply comes in time, checkResponse pushes a detached device event. closeDevice
 * cancels both callbacks and clears checkBegins.
 */
package com.fenlavo.cdcacm;

import android.os.Handler;

import com.fenlavo.brengine.T1Message;
import com.fenlavo.protocol.udp.CommandPacket;
import com.fenlavo.usbhost.AndroidUsbReceiver;
import com.fenlavo.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class AndroidArcReceiver extends AndroidUsbReceiver
{
	static final String TAG = "AndroidArcReceiver";
	
	protected CdcAcmReceiver cdcacmReceiver;
	protected boolean isConnected = false;
	Handler handler = new Handler();
	
	public AndroidArcReceiver()
	{
		
	}
	
	/**
	 * Always returns true; a failed initialize shows only in isConnected, which makes
	 * connectDevice throw.
	 */
	protected boolean initDevice()
	{
		cdcacmReceiver = new CdcAcmReceiver();
		if ( cdcacmReceiver.initialize(applicationContext) == false )
		{
			Log.e(TAG, "acmReceiver is not initialized.");
			isConnected = false;
		}
		else
			isConnected = true;
		return true;
	}
	
	/**
	 * Throws when initDevice failed, so callers see the error at connect time.
	 */
	protected boolean connectDevice() throws Exception
	{
		if ( !isConnected )
			throw new Exception();
		
		if ( cdcacmReceiver != null )
			return cdcacmReceiver.connect();
		else
			return false;
	}
	
	protected InputStream openInputDevice()
	{
		if ( cdcacmReceiver != null )
			return cdcacmReceiver.in;
		else
			return null;
	}
	
	protected OutputStream openOutputDevice()
	{
		if ( cdcacmReceiver != null )
			return cdcacmReceiver.out;
		else
			return null;
	}
	
	protected final int checkInterval = 1000;
	protected final int responseLimit = 3000;
	Runnable checkResponse = new Runnable()
	{
		// Set once and never cleared, so this instance pushes the detach event at most once.
		boolean alreadyDetached = false;
		
		@Override
		public void run() 
		{
			Log.i(TAG, "checkResponse");
			if ( alreadyDetached == false )
			{
				Log.i(TAG, "Go DEVICE_EVENT");
				alreadyDetached = true;
				// device event (1005), detached (2)
				pushEvent(T1Message.Receiver.DEVICE_EVENT, 2, 0 );
			}
		}
	};
	Runnable checkConnection = new Runnable()
	{
		@Override
		public void run() 
		{
			Log.i(TAG, "checkConnection");
			addCommandPacket( CommandPacket.createGetDevInfoPacket() );
			handler.postDelayed(checkResponse, responseLimit);
		}
	};
	protected boolean checkBegins = false;

	@Override
	protected boolean onReceiveGetDevInfo( CommandPacket recvPacket )
	{
		boolean ret;
		

		Log.i(TAG, "onReceiveGetDevInfo");
		handler.removeCallbacks(checkResponse);
		
		// While the loop runs, replies belong to it and are not passed to the base handler.
		if ( checkBegins )
		{
			handler.postDelayed(checkConnection, checkInterval);
			ret = true;
		}
		else
			ret = super.onReceiveGetDevInfo(recvPacket);
		
		return ret;
	}
	
	@Override
	protected boolean onReceiveDownloadMicrocode(CommandPacket recvPacket)
	{
		boolean ret;
		// Byte offset reached so far; e.g. sequence 10 with a packet size of 256 gives 2560.
		int position = microcodeSequence*microcodePacketSize; 
		if ( microcodeData == null )
		{
			ret = false;
			Log.w(TAG, "Invalid DownloadMicrocode response");
		}
		else
		{
			if ( position > microcodeData.length )
			{
				Log.i(TAG, "onReceiveDownloadMicrocode Complete");
				// Guarded so repeated completion replies start only one loop.
				if ( checkBegins == false )
				{
					checkBegins = true;
					handler.postDelayed(checkConnection, checkInterval);
				}
			}
			ret = super.onReceiveDownloadMicrocode(recvPacket);
		}
		return ret;
	}
	
	@Override
	protected boolean closeDevice()
	{
		handler.removeCallbacks(checkResponse);
		handler.removeCallbacks(checkConnection);
		checkBegins = false;
		
		Log.e(TAG, "acmReceiver closeDevice");
		// Closes only when initialize succeeded.
		if ( cdcacmReceiver != null && isConnected )
			cdcacmReceiver.close();
		return true;
	}
}

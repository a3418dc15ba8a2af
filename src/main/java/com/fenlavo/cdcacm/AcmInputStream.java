/*
 * Presents a native ACM serial handle as an InputStream: the constructor opens it through
 * AcmNativeIO with baudrate 921600, each read forwards to the native read, and close releases the
 * handle.
 */
package com.fenlavo.cdcacm;

import com.fenlavo.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AcmInputStream extends InputStream
{
	final static String TAG="AcmInputStream";
	AcmNativeIO acm = new AcmNativeIO();
	byte[] singleByte = new byte[1];
	int nativeHandle;
	
	public AcmInputStream()
	{
		nativeHandle = acm.open(0, 921600, 1);
		Log.i(TAG, "open 0, 921600, 1");
	}
	
	@Override
	public int read() throws IOException
	{
		int bytesRead;
		int ret;
		
		// Reuses one byte array; the byte is masked to 0..255, and any count other than 1 becomes
		// -1, meaning end of stream.
		bytesRead = acm.read(nativeHandle, singleByte, 0, 1);
		if ( bytesRead == 1 )
			ret = singleByte[0] & 0xFF;
		else
			ret = -1;
		
		return ret;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		// Returns the native count unchanged.
		return acm.read(nativeHandle, b, off, len);
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		return acm.read(nativeHandle, b, 0, b.length );
	}

	@Override
	public void close() throws IOException
	{
		Log.i(TAG, "close ACM");
		acm.close(nativeHandle);
	}
	
}

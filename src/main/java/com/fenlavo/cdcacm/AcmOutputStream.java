/*
 * Writes to a native ACM handle that its constructor opens with the same settings as
 * AcmInputStream, so each stream holds its own handle.
 */
package com.fenlavo.cdcacm;

import com.fenlavo.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class AcmOutputStream extends OutputStream
{
	AcmNativeIO acm = new AcmNativeIO();
	int	nativeHandle;
	
	public AcmOutputStream()
	{
		nativeHandle = acm.open(0, 921600, 1);
	}
	
	@Override
	public void close() throws IOException
	{
		acm.close(nativeHandle);
		
		// The native handle is closed before the base close runs.
		super.close();
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		acm.write(nativeHandle, buffer, offset, count);
		
	}

	@Override
	public void write(byte[] buffer) throws IOException
	{
		int written;
		written = acm.write(nativeHandle, buffer, 0, buffer.length);
		// A short count is only logged; there is no retry and no exception.
		if ( written != buffer.length )
			Log.e("AcmOutputStream", "write "+written+" byte only, it should be "+buffer.length);
	}

	@Override
	public void write(int oneByte) throws IOException
	{
		// Only the low eight bits of oneByte are sent.
		byte b[] = new byte[1];
		b[0] = (byte) oneByte;
		acm.write(nativeHandle, b, 0, 1);
	}

}

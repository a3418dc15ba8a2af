/*
 * Opens a pair of ACM streams in connect(), which succeeds only when both native handles are
 * non-negative; close() closes whichever exist and clears both fields.
 */
package com.fenlavo.cdcacm;

import android.content.Context;

import com.fenlavo.util.Log;

import java.io.IOException;

public class CdcAcmReceiver
{
	final static String TAG="CdcAcmReceiver";
	public AcmInputStream in;
	public AcmOutputStream out;
	
	public boolean initialize(Context context)
	{
		return true;
	}
	
	public boolean connect()
	{
		in = new AcmInputStream();
		out = new AcmOutputStream();
		Log.i(TAG, "connect in="+in.nativeHandle+", out="+out.nativeHandle);
		return in.nativeHandle >= 0 && out.nativeHandle >= 0;
	}
	
	public void close()
	{
		try
		{
			if ( in != null )
				in.close();
			if ( out != null )
				out.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "close "+e);
		}
		in = null;
		out = null;
	}
}

/*
 * A callback contract that takes an Android Message and returns a boolean result.
 */
package com.fenlavo;

import android.os.Message;

public interface MessageHandler {
	public boolean handleMessage(Message msg);
}

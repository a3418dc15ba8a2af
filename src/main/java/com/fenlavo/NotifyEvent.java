/*
 * A single-method callback that takes an arbitrary argument and returns an arbitrary object.
 */
package com.fenlavo;

public interface NotifyEvent {
	public Object onEvent(Object arg);
}

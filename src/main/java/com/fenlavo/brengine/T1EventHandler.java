/*
 * Callback that receives an event id and two int parameters and returns an int.
 */
package com.fenlavo.brengine;

public interface T1EventHandler {
	public int onEvent(int event, int param1, int param2);
}

/*
 * Turns a Date or epoch-millisecond time into a display string.
 */
package com.fenlavo.T1Honeycomb.core;

import java.util.Date;

public interface DateTimeFormatter {
	
	public String format(Date date);
	public String format(long timemilli);
	
}

/*
 * Shared log tag and switches for creating test duplicate channels.
 */
package com.fenlavo.t1data;

public final class Constant {

	public static final String LogTAG = "T1Honeycomb.core";
	
	public static boolean useDuplicateChannel = false;
	public static int channelDupeCount = 0;

}

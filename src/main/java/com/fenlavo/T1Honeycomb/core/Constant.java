package com.fenlavo.T1Honeycomb.core;

import java.util.Date;

public final class Constant
{	
	public static final String LogTAG = "T1Honeycomb.core";
	public static final String tivizenExtConfigPath = "/mnt/sdcard/tivizenExtConfig/";
	
	/* 
	 * Air time shift (Unit: milli second)  
	 */
	public static long airTimeShiftMilli							 = 0x0L;
	
	/*
	 * Display detected air time
	 */
	public static boolean displayDetectedAirTime					 = false;

	/*
	 *  Channel or EPG retrieving count at once.
	 *    
	 */
	public static int channelRetrievingAtOnce						 = 10;
	public static int epgRetrievingAtOnce							 = 50;
	
	/*
	 * EPG ignore time (Unit: milli second, 90 days)
	 */
	public static long epgIgnoreTimeMilli							 = 7776000000L;
	
	/*
	 * Display channel frequency
	 */
	public static boolean displayChannelFrequency                    = false;
	
	/*
	 * Air time before this is ignored.
	 */
	public static long AirTimeIgnoreBefore							 = Date.UTC(100, 0, 1, 0, 0, 0); //Jan 1st, 2000. (100 means, 2000 year.)
}

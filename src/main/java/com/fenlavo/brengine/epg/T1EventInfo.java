/*
 * Describes one EPG event by channel, ids, name and description, and turns broken-down time fields
 * into a GMT start Date and a duration in seconds.
 */
package com.fenlavo.brengine.epg;

import com.fenlavo.brengine.channellist.T1ChannelKey;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class T1EventInfo
{
	public T1ChannelKey channelKey;
	public int eventId;
	public int eitVersionNumber;
	public Date startTime;
	public int duration;
	public String programName;
	public String programDescription;
	
	public void setStartTime( int year, int month, int day, int hours, int minutes, int seconds)
	{
		GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone("GMT") );
		// clear() drops the current time, including milliseconds, so equal fields always give
		// equal Dates.
		cal.clear();
		// Calendar months are zero-based, so month 1 maps to January.
		cal.set( year, month-1, day, hours, minutes, seconds);
		startTime = cal.getTime();
	}
	
	public void setDuration( int year, int month, int day, int hours, int minutes, int seconds)
	{
		// Year and month are ignored; e.g. 0 days 1:30:15 gives ((0*24+1)*60+30)*60+15 = 5415
		// seconds.
		duration = ((((day*24+hours)*60+minutes)*60+seconds));
	}
}

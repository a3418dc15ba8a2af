/*
 * Base tuning key; toTuneString returns an empty string unless a subclass overrides it.
 */
package com.fenlavo.brengine.channellist;

public class T1ChannelKey {
	public String toTuneString() {
		return "";
	}	
}

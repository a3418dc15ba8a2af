/*
 * DAB channel key that holds one index. toTuneString gives "channel=5;" for index 5, and toString
 * adds the standard in front: "standard=dab; channel=5;".
 */
package com.fenlavo.brengine.channellist;

public class DABChannelKey extends T1ChannelKey {

	public static DABChannelKey createDABChannelKey(int channelNumber)
	{
		DABChannelKey result = new DABChannelKey();
		result.channelIndex = channelNumber;
		return result;
	}
	public int channelIndex;
	@Override
	public String toTuneString() {
		return "channel="+ channelIndex +";";
	}
	
	@Override
	public String toString() {
		return "standard=dab; " + toTuneString();
	}	
}

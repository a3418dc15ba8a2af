/*
 * DVB-T channel key whose toTuneString leaves out the standard. Frequency 666000, bandwidth 6 and
 * program 0 give "frequency=666000; bandwidth=6; programNumber=0;", which ParamList.assign parses
 * into three entries.
 */
package com.fenlavo.brengine.channellist;

public class DVBTChannelKey extends T1ChannelKey {
	public static DVBTChannelKey createDVBTChannelKey(int frequency, int bandwidth, int programNumber)
	{
		DVBTChannelKey result = new DVBTChannelKey();
		result.frequency = frequency;
		result.bandwidth = bandwidth;
		result.programNumber = programNumber;
		return result;
	}
	public int frequency;
	public int bandwidth;
	public int programNumber;
	@Override
	public String toTuneString() {
		return "frequency="+ frequency + "; bandwidth=" + bandwidth + "; programNumber=" + programNumber + ";";
	}
	/**
	 * Bracketed, comma-separated debug text, not the tune format.
	 */
	@Override
	public String toString() {
		return "DVBTChannelKey ["
				+ "frequency=" + frequency
				+ ", bandwidth=" + bandwidth
				+ ", programNumber=" + programNumber + "]";
	}
	
}

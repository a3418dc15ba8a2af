/*
 * ISDB-T channel key. toTuneString gives "frequency=F; channelNumber=N;" with no standard, while
 * toString shows only the frequency.
 */
package com.fenlavo.brengine.channellist;

public class ISDBTChannelKey extends T1ChannelKey {
	public static ISDBTChannelKey createISDBTChannelKey(int frequency, int channel_number)
	{
		ISDBTChannelKey result = new ISDBTChannelKey();
		result.frequency = frequency;
		result.channelNumber = channel_number;
		return result;
	}
	public int frequency;
	public int channelNumber;
	@Override
	public String toTuneString() {
		// The second + is a unary plus on the int, so the number prints unchanged.
		return "frequency="+ frequency + "; channelNumber=" + + channelNumber + ";";
	}
	@Override
	public String toString() {
		return "ISDBTChannelKey [frequency=" + frequency
				+ "]";
	}

	
	
}

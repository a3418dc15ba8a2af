/*
 * Channel key for ATSC-MH whose tune string carries the standard. Frequency 500, bandwidth 6 and
 * service 3 give "standard=atsc-mh; frequency=500; bandwidth=6; ensembleService=3;". There is no
 * toString override, so printing falls back to Object.toString.
 */
package com.fenlavo.brengine.channellist;

public class ATSCMHChannelKey extends T1ChannelKey {
	public static ATSCMHChannelKey createATSCMHChannelKey(int frequency, int bandwidth, int ensemble_service)
	{
		ATSCMHChannelKey result = new ATSCMHChannelKey();
		result.frequency = frequency;
		result.bandwidth = bandwidth;
		result.ensembleService = ensemble_service;
		return result;
	}
	public int frequency;
	public int bandwidth;
	public int ensembleService;
	
	@Override
	public String toTuneString() {
		return "standard=atsc-mh; frequency="+ frequency + "; bandwidth=" + bandwidth + "; ensembleService=" + ensembleService + ";";
	}	
}

/*
 * Turns the chosen country and a band type into the parameter string handed to the channel
 * scanner. The shared static selectedCountry picks the table row. getScanPram and getScanPramFile
 * ask a fresh FrequencyInfo for that band's start frequency, channel width and channel count, then
 * append fixed timeout and clear-storage fields. The band-count helpers read the same tables to
 * total the VHF and UHF channels.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class CountryFrequencyInfo
{
	
	/**
	 * Country ids. FrequencyInfo switches on these values to pick each band's table, and the
	 * country dialog stores its checked list row in selectedCountry, so the ids are read as
	 * positions in the channel_country_name list.
	 */
	static public final int AUSTRALIA		  = 0;
	static public final int AUSTRIA 		= 1;
	static public final int BELGIUM		  = 2;

	static public final int BRITAIN 		= 3;
	static public final int CZECH 		= 4;
	static public final int DENMARK 		= 5;
	static public final int FINLAND		  = 6;
	static public final int FRANCE		  = 7;
	
	static public final int GERMANY 		= 8;
	static public final int GREECE 		= 9;
	static public final int HUNGARY 		= 10;
	static public final int ISRAEL 		= 11;
	static public final int ITALY 		  = 12;
	
	static public final int NETHERLANDS 	= 13;
	static public final int NEWZEALAND 	= 14;
	static public final int NORWAY 		= 15;
	static public final int POLAND 		= 16;
	static public final int PORTUGAL 		= 17;
	
	static public final int RUSSIA 		= 18;
	static public final int SINGAPORE 	= 19;
	static public final int SPAIN 		= 20;
	static public final int SWEDEN 		= 21;
	static public final int SWITZERLAND	= 22;

	static public final int TURKEY 		= 23;
	static public final int TAIWAN        = 24;

	/**
	 * Band selectors accepted as scanType. The _ETC pair selects the alternative start
	 * frequencies, which only AUSTRALIA has.
	 */
	static public final int VHF = 1;
	static public final int UHF = 2;
	static public final int VHF_ETC = 3;
	static public final int UHF_ETC = 4;

	private final static String TAG = "tivizen DVB-T";


	// 0 ~ 24
	public static int selectedCountry = -1;

	/**
	 * Builds an over-the-air scan string. With selectedCountry = BRITAIN and scanType = UHF the
	 * table gives start 474000000, width 8000000 and count 49, so clearstorage true produces
	 * type=air;start=474000000;bandwidth=8000000;count=49;timeout=40000;clearstorage=1. A country
	 * with no table entry, including the unset -1, yields 0 for all three values.
	 */
	static public String getScanPram(boolean clearstorage, int scanType)
	{
		UniLog.FUNCTION_START(TAG,clearstorage, scanType);
		
		UniLog.i(TAG,"getScanPram - clearstorage : %b, scanType : %d",clearstorage, scanType);
		FrequencyInfo frequencyInfo = null;
		
		// scanType must be one of the four band constants. The default case leaves frequencyInfo
		// null, and reading its fields below then throws NullPointerException.
		switch(scanType)
		{
			case UHF:
				frequencyInfo = new FrequencyInfo().getUhfFrequencyInfo(selectedCountry);
				break;
				
			case VHF:
				frequencyInfo = new FrequencyInfo().getVhfFrequencyInfo(selectedCountry);
				break;
				
			case VHF_ETC:
   				frequencyInfo = new FrequencyInfo().getUnusualVhfFrequencyInfo(selectedCountry);
				break;
			case UHF_ETC:
   				frequencyInfo = new FrequencyInfo().getUnusualUhfFrequencyInfo(selectedCountry);
				break;
				
			default:
				break;
		}
		
		StringBuffer args = new StringBuffer();    
		
		args.append("type=air;");  		
		args.append("start="+frequencyInfo.startFrequency+";");  		
		args.append("bandwidth="+frequencyInfo.bandWidth+";");
		args.append("count="+frequencyInfo.bandCount+";");
		
		args.append("timeout=40000;");
		
		if ( clearstorage){   			
			args.append("clearstorage=1");
		}
		else{   			
			args.append("clearstorage=0");
		}
		
		UniLog.FUNCTION_RETURN(TAG,args.toString());
		return args.toString();    	
	}
	/**
	 * Same layout as getScanPram, but type=file is followed directly by the location from
	 * Constant.getDebugFileLocation instead of type=air.
	 */
	static public String getScanPramFile(boolean clearstorage, int scanType)
	{
		UniLog.FUNCTION_START(TAG,clearstorage, scanType);
		
		UniLog.i(TAG,"getScanPram - clearstorage : %b, scanType : %d",clearstorage, scanType);
		FrequencyInfo frequencyInfo = null;
		
		switch(scanType)
		{
			case UHF:
				frequencyInfo = new FrequencyInfo().getUhfFrequencyInfo(selectedCountry);
				break;
				
			case VHF:
				frequencyInfo = new FrequencyInfo().getVhfFrequencyInfo(selectedCountry);
				break;

			case VHF_ETC:
   				frequencyInfo = new FrequencyInfo().getUnusualVhfFrequencyInfo(selectedCountry);
				break;
			case UHF_ETC:
   				frequencyInfo = new FrequencyInfo().getUnusualUhfFrequencyInfo(selectedCountry);
				break;

			default:
				break;
		}
		
		StringBuffer args = new StringBuffer();    
		
		// The prefix is built before it is appended, so if fetching the location throws, the whole
		// type=file part is dropped and the string starts at start=.
		try {
			args.append("type=file;"+Constant.getDebugFileLocation());  
		}
		catch (Exception e){
			
		} 
		
		args.append("start="+frequencyInfo.startFrequency+";");  		
		args.append("bandwidth="+frequencyInfo.bandWidth+";");
		args.append("count="+frequencyInfo.bandCount+";");
		
		args.append("timeout=40000;");
		
		if ( clearstorage){   			
			args.append("clearstorage=1");
		}
		else{   			
			args.append("clearstorage=0");
		}
		
		return args.toString();    	
	}
	
	static public int getVhfBandCount()
	{
		// Zero for a country that has no case in the VHF table.
		return new FrequencyInfo().getVhfFrequencyInfo(selectedCountry).bandCount;
	}
	
	static public int getUhfBandCount()
	{
		return new FrequencyInfo().getUhfFrequencyInfo(selectedCountry).bandCount;
		
	}
	
	/**
	 * Sums the two regular tables for the selected country, e.g. Germany 8 VHF + 49 UHF = 57. The
	 * _ETC tables are not counted.
	 */
	static public int getTotalBandCount()
	{	
        if(isScanningAustralia())
        	return (51 + 51);
		return getVhfBandCount() + getUhfBandCount();
	}
	
	static public boolean isScanningAustralia()
	{
		return false;
	}
}

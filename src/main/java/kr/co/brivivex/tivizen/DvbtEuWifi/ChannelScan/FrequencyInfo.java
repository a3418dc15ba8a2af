/*
 * Lookup tables of scan ranges per country and band. Each getter fills this object's three public
 * fields from a switch on the country id and returns this, so callers chain new
 * FrequencyInfo().getXxx(country) and read the fields at once. An id with no case leaves the
 * fields untouched, which means zero on a fresh instance. The getters never reset the fields, so a
 * reused object keeps values from its previous call.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

class FrequencyInfo
{
	/**
	 * Channel spacing, first start frequency and number of channels, copied into the bandwidth,
	 * start and count fields of the scan string.
	 */
	public int bandWidth;
	public int bandCount;
	public long startFrequency;

	
	/**
	 * Four VHF groupings. One uses a 7000000 grid from 177500000 with 8 channels, another an
	 * 8000000 grid from 178750000 with 6. Turkey and Taiwan use a 6000000 grid from 177000000 with
	 * 7, and Singapore has its own 175250000 start.
	 */
	public FrequencyInfo getVhfFrequencyInfo(int countryId)
	{
		switch(countryId)
		{
			case CountryFrequencyInfo.AUSTRALIA:
			case CountryFrequencyInfo.BELGIUM:
			case CountryFrequencyInfo.GERMANY:
			case CountryFrequencyInfo.GREECE:
			case CountryFrequencyInfo.ISRAEL:
			case CountryFrequencyInfo.ITALY:
			case CountryFrequencyInfo.NEWZEALAND:
			case CountryFrequencyInfo.POLAND:
				startFrequency = 177500000;
				bandWidth = 7000000;
				bandCount = 8;
				break;
				
			case CountryFrequencyInfo.AUSTRIA:
			case CountryFrequencyInfo.BRITAIN:
			case CountryFrequencyInfo.CZECH:
			case CountryFrequencyInfo.DENMARK:
			case CountryFrequencyInfo.FINLAND:
			case CountryFrequencyInfo.FRANCE:
			case CountryFrequencyInfo.HUNGARY:
			case CountryFrequencyInfo.NETHERLANDS:
			case CountryFrequencyInfo.NORWAY:
			case CountryFrequencyInfo.PORTUGAL:
			case CountryFrequencyInfo.RUSSIA:
			case CountryFrequencyInfo.SPAIN:
			case CountryFrequencyInfo.SWEDEN:
			case CountryFrequencyInfo.SWITZERLAND:
				startFrequency = 178750000;
				bandWidth = 8000000;
				bandCount = 6;
				break;
			case CountryFrequencyInfo.TURKEY:
			case CountryFrequencyInfo.TAIWAN:
				startFrequency = 177000000;
				bandWidth = 6000000;
				bandCount = 7;
				break;
			case CountryFrequencyInfo.SINGAPORE:
				startFrequency = 175250000;
				bandWidth = 7000000;
				bandCount = 8;
				break;
						
		}
		
		return this;
	}
	

	/**
	 * Australia uses 522500000, 7000000 and 43 channels. Most European ids share 474000000,
	 * 8000000 and 49, split over two case groups with identical values. Poland is in the 8000000
	 * group here but in the 7000000 group for VHF.
	 */
	public FrequencyInfo getUhfFrequencyInfo(int countryId)
	{
		switch(countryId)
		{
			case CountryFrequencyInfo.AUSTRALIA:
				startFrequency = 522500000;
				bandWidth = 7000000;
				bandCount = 43;
				break;
				
			case CountryFrequencyInfo.AUSTRIA:
			case CountryFrequencyInfo.BELGIUM:
			case CountryFrequencyInfo.GERMANY:
			case CountryFrequencyInfo.GREECE:
			case CountryFrequencyInfo.ISRAEL:
			case CountryFrequencyInfo.ITALY:
			case CountryFrequencyInfo.NEWZEALAND:
				startFrequency = 474000000;
				bandWidth = 8000000;
				bandCount = 49;
				break;
				
			case CountryFrequencyInfo.BRITAIN:
			case CountryFrequencyInfo.CZECH:
			case CountryFrequencyInfo.DENMARK:
			case CountryFrequencyInfo.FINLAND:
			case CountryFrequencyInfo.FRANCE:
			case CountryFrequencyInfo.HUNGARY:
			case CountryFrequencyInfo.NETHERLANDS:
			case CountryFrequencyInfo.NORWAY:
			case CountryFrequencyInfo.POLAND:
			case CountryFrequencyInfo.PORTUGAL:
			case CountryFrequencyInfo.RUSSIA:
			case CountryFrequencyInfo.SPAIN:
			case CountryFrequencyInfo.SWEDEN:
			case CountryFrequencyInfo.SWITZERLAND:
				startFrequency = 474000000;
				bandWidth = 8000000;
				bandCount = 49;
				break;
			case CountryFrequencyInfo.SINGAPORE:
				startFrequency = 487250000;
				bandWidth = 8000000;
				bandCount = 50;
				break;
			case CountryFrequencyInfo.TURKEY:
			case CountryFrequencyInfo.TAIWAN:
				startFrequency = 473000000;
				bandWidth = 6000000;
				bandCount = 70;
				break;
			
			
		}
		
		return this;
	}
	/**
	 * Alternative VHF start for Australia only, 125000 above the regular 177500000 with the same
	 * width and count. Every other id leaves the fields as they were.
	 */
	public FrequencyInfo getUnusualVhfFrequencyInfo(int countryId)
	{
		switch(countryId)
		{
			case CountryFrequencyInfo.AUSTRALIA:
				startFrequency = 177625000;
				bandWidth = 7000000;
				bandCount = 8;
				break;
			}
		
		return this;
	}
	/**
	 * Australian UHF counterpart: 522625000 instead of 522500000, with width and count as in
	 * getUhfFrequencyInfo.
	 */
	public FrequencyInfo getUnusualUhfFrequencyInfo(int countryId)
	{
		switch(countryId)
		{
			case CountryFrequencyInfo.AUSTRALIA:
				startFrequency = 522625000;
				bandWidth = 7000000;
				bandCount = 43;
				break;
			}
		
		return this;
	}
	
}

package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import static org.junit.Assert.assertEquals;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelScanTest {

	@Test
	public void scanStringsNameTheBandsOfTheChosenCountry() throws Exception {
		CountryFrequencyInfo.selectedCountry = CountryFrequencyInfo.GERMANY;
		assertEquals("type=air;start=177500000;bandwidth=7000000;count=8;timeout=40000;clearstorage=1",
				Constant.getEngineScanString(true, CountryFrequencyInfo.VHF));
		assertEquals("type=air;start=474000000;bandwidth=8000000;count=49;timeout=40000;clearstorage=0",
				Constant.getEngineScanString(false, CountryFrequencyInfo.UHF));
		assertEquals(8 + 49, CountryFrequencyInfo.getTotalBandCount());

		CountryFrequencyInfo.selectedCountry = CountryFrequencyInfo.BRITAIN;
		assertEquals("type=air;start=178750000;bandwidth=8000000;count=6;timeout=40000;clearstorage=1",
				Constant.getEngineScanString(true, CountryFrequencyInfo.VHF));
	}
}

package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.DvbtEuWifi.MainScreenActivity;
import kr.co.brivivex.tivizen.DvbtEuWifi.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowBREngine;

@RunWith(RobolectricTestRunner.class)
public class ChannelScanTest {
	static final List<String> GERMAN_TV = Arrays.asList("Das Erste HD", "arte HD", "phoenix HD", "ZDF HD", "3sat HD",
			"KiKA HD", "WDR Köln", "RTL HD", "ProSieben HD");
	static final List<String> GERMAN_RADIO = Arrays.asList("Deutschlandfunk", "WDR 2", "1LIVE", "WDR 5");

	/**
	 * Value before the test; tests that point air.file at another file get it restored after each
	 * test.
	 */
	private final String airFile = System.getProperty("air.file");

	@After
	public void restoreAirFile() {
		// setProperty rejects null, so an absent property is cleared instead.
		if (airFile == null) System.clearProperty("air.file");
		else System.setProperty("air.file", airFile);
	}

	@Test
	public void scanStringsNameTheBandsOfTheChosenCountry() throws Exception {
		// Germany: VHF is 8 channels of 7 MHz from 177.5 MHz, UHF 49 of 8 MHz from 474 MHz; true
		// as first argument gives clearstorage=1.
		CountryFrequencyInfo.selectedCountry = CountryFrequencyInfo.GERMANY;
		assertEquals("type=air;start=177500000;bandwidth=7000000;count=8;timeout=40000;clearstorage=1",
				Constant.getEngineScanString(true, CountryFrequencyInfo.VHF));
		assertEquals("type=air;start=474000000;bandwidth=8000000;count=49;timeout=40000;clearstorage=0",
				Constant.getEngineScanString(false, CountryFrequencyInfo.UHF));
		// 8 VHF + 49 UHF = 57 bands.
		assertEquals(8 + 49, CountryFrequencyInfo.getTotalBandCount());

		// Britain's VHF uses 8 MHz steps, 6 channels from 178.75 MHz.
		CountryFrequencyInfo.selectedCountry = CountryFrequencyInfo.BRITAIN;
		assertEquals("type=air;start=178750000;bandwidth=8000000;count=6;timeout=40000;clearstorage=1",
				Constant.getEngineScanString(true, CountryFrequencyInfo.VHF));
	}

	/** Without channels the main screen opens the country choice by itself; the Scan menu item opens it too. */
	@Test
	public void countryChoiceOpensWithoutChannelsAndFromTheScanMenu() throws Exception {
		TestApp app = TestApp.paired();
		assertTrue(app.top() instanceof SelectCountryTypeDlgActivity);
		app.idle(1);
		assertEquals(25, app.<ListView>view("countryList").getCount());

		app.click(app.view("btn_con_cancel"));
		app.idle(2);
		assertTrue(app.top() instanceof MainScreenActivity);

		app.choose("menuitem_scan");
		assertTrue(app.top() instanceof SelectCountryTypeDlgActivity);
	}

	/**
	 * A tablet in the Czech Republic gets it preselected (the tablet calls it Czechia); a scan from there
	 * decodes the channel names with its character set, Latin-2 (the air file's Polish names are broadcast in it).
	 */
	@Test
	@Config(qualifiers = "en-rCZ")
	public void countryChoicePreselectsAndSetsTheCharacterSet() throws Exception {
		System.setProperty("air.file", "src/test/resources/air-poland.txt");
		TestApp app = TestApp.paired().idle(1);
		ListView countries = app.view("countryList");
		// The checked row is the preselected country.
		assertEquals(CountryFrequencyInfo.CZECH, countries.getCheckedItemPosition());
		// Scan is enabled at once because a country is already checked.
		assertTrue(app.view("btn_con_scan").isEnabled());

		app.click(app.view("btn_con_scan"));
		app.idle(20);
		// the Czech VHF raster misses Poland's VHF multiplex (MUX 8); the UHF names decoded with Latin-2
		assertEquals(Arrays.asList("TV TVP1 HD", "TV TVP2 HD", "TV TVP3 Łódź", "Radio Polskie Radio Jedynka",
				"TV Polsat", "TV TVN", "TV TV Puls"), rows(app.view("list")));
		app.click(app.view("btn_ok"));
		app.idle(2);
		// Row 2 is the third TV channel; its name keeps the Latin-2 letters on the main screen.
		assertTrue(rows(app.view("list_TVChannel")).get(2).contains("TVP3 Łódź"));
	}

	/** A tablet country not in the list (en-US) preselects nothing, and Scan waits for a choice. */
	@Test
	public void scanIsEnabledOnceACountryIsChosen() throws Exception {
		TestApp app = TestApp.paired().idle(1);
		ListView countries = app.view("countryList");
		assertEquals(ListView.INVALID_POSITION, countries.getCheckedItemPosition());
		assertFalse(app.view("btn_con_scan").isEnabled());
		app.clickRow(countries, CountryFrequencyInfo.ITALY);
		assertTrue(app.view("btn_con_scan").isEnabled());
	}

	/** The tablet's United Kingdom is the list's Britain. */
	@Test
	@Config(qualifiers = "en-rGB")
	public void aBritishTabletGetsBritain() throws Exception {
		TestApp app = TestApp.paired().idle(1);
		assertEquals(CountryFrequencyInfo.BRITAIN, app.<ListView>view("countryList").getCheckedItemPosition());
	}

	/** VHF and UHF are scanned with progress, count and the channels as they come; OK shows them on the main screen. */
	@Test
	public void automaticScanListsTheChannelsFound() throws Exception {
		TestApp app = TestApp.paired().idle(1);
		app.clickRow(app.view("countryList"), CountryFrequencyInfo.GERMANY);
		app.click(app.view("btn_con_scan"));
		app.idle(1);
		int progress = app.<ProgressBar>view("progressScan").getProgress();
		assertTrue("progress " + progress, progress > 0 && progress < 100);
		// After one idle step the scan is part way: 5 channels so far.
		assertEquals("Channels found : 5", text(app.view("scannedChannel")));
		assertEquals(Arrays.asList("TV Das Erste HD", "TV arte HD", "TV phoenix HD", "Radio Deutschlandfunk",
				"Radio WDR 2"), rows(app.view("list")));

		app.idle(15);
		assertEquals("Scan complete", text(app.view("isScan")));
		assertEquals(100, app.<ProgressBar>view("progressScan").getProgress());
		// 13 = 9 TV + 4 radio, the lengths of GERMAN_TV and GERMAN_RADIO.
		assertEquals("Channels found : 13", text(app.view("scannedChannel")));
		assertEquals(View.GONE, app.view("btn_stop").getVisibility());
		app.click(app.view("btn_ok"));
		app.idle(2);
		assertTrue(app.top() instanceof MainScreenActivity);
		assertEquals(GERMAN_TV, names(app.view("list_TVChannel")));
		assertEquals(GERMAN_RADIO, names(app.view("list_RadioChannel")));
	}

	/** Stop keeps the channels found so far. */
	@Test
	public void stopKeepsTheChannelsFoundSoFar() throws Exception {
		TestApp app = TestApp.paired().idle(1);
		app.clickRow(app.view("countryList"), CountryFrequencyInfo.GERMANY);
		app.click(app.view("btn_con_scan"));
		app.idle(1);
		app.click(app.view("btn_stop"));
		assertEquals(app.string("message_stopscan"), message());
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		app.idle(2);
		assertTrue(app.top() instanceof MainScreenActivity);
		// Stopped where 5 channels were found: the first 3 TV and 2 radio are kept.
		assertEquals(GERMAN_TV.subList(0, 3), names(app.view("list_TVChannel")));
		assertEquals(GERMAN_RADIO.subList(0, 2), names(app.view("list_RadioChannel")));
	}

	/** Cancel puts back the list from before the scan. */
	@Test
	public void cancelRestoresTheListFromBeforeTheScan() throws Exception {
		// Starts from a finished scan of 13 channels, the count checked after cancelling.
		TestApp app = TestApp.scanned();
		app.choose("menuitem_scan");
		app.click(app.view("btn_con_scan"));
		app.idle(1);
		app.click(app.view("btn_cancel"));
		assertEquals(app.string("message_cancel_scan"), message());
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		app.idle(2);
		assertTrue(app.top() instanceof MainScreenActivity);
		assertEquals(GERMAN_TV, names(app.view("list_TVChannel")));
		// The engine still holds all 13 channels.
		assertEquals(13, ShadowBREngine.channels().size());
	}

	/** A scan that finds nothing offers to scan again, or to cancel back to the main screen. */
	@Test
	public void aScanFindingNothingOffersToScanAgainOrCancel() throws Exception {
		TestApp app = TestApp.paired().idle(1);
		app.clickRow(app.view("countryList"), CountryFrequencyInfo.TAIWAN); // 6 MHz raster: nothing on air there
		app.click(app.view("btn_con_scan"));
		app.idle(15);
		assertEquals(app.string("message_no_channel_scaned"), message());
		// Positive scans again: the dialog closes and returns after the second empty scan.
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(TestApp.dialog() == null);
		app.idle(15);
		assertEquals(app.string("message_no_channel_scaned"), message());
		// Negative gives up and returns to the main screen with an empty list.
		app.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		app.idle(2);
		assertTrue(app.top() instanceof MainScreenActivity);
		assertEquals(0, app.<ListView>view("list_TVChannel").getCount());
	}

	/** Back during the scan asks as Cancel does; after the end it is OK. */
	@Test
	public void backIsCancelDuringTheScanAndOkAfter() throws Exception {
		TestApp app = TestApp.paired().idle(1);
		app.clickRow(app.view("countryList"), CountryFrequencyInfo.GERMANY);
		app.click(app.view("btn_con_scan"));
		app.idle(1);
		app.back();
		assertEquals(app.string("message_cancel_scan"), message());
		app.clickDialog(AlertDialog.BUTTON_NEGATIVE); // go on scanning
		app.idle(15);
		assertEquals("Scan complete", text(app.view("isScan")));
		// After the end Back acts as OK and keeps the channels.
		app.back();
		app.idle(2);
		assertTrue(app.top() instanceof MainScreenActivity);
		assertEquals(GERMAN_TV, names(app.view("list_TVChannel")));
	}

	/** After a rescan that finds only radio channels where a TV channel played, OK plays the first radio channel. */
	@Test
	public void aRescanFindingOnlyRadioPlaysARadioChannel() throws Exception {
		System.setProperty("air.file", "src/test/resources/air-radio.txt");
		TestApp app = TestApp.scanned();
		// Before the rescan the first German TV channel plays.
		assertEquals("Das Erste HD", text(app.view("text_IPlateChName")));

		app.choose("menuitem_scan");
		app.scan(CountryFrequencyInfo.TAIWAN);
		app.idle(2);
		// The rescan found no TV channel, so ICRT, a radio channel, plays with the audio
		// background shown.
		assertEquals(0, app.<ListView>view("list_TVChannel").getCount());
		assertEquals("ICRT", text(app.view("text_IPlateChName")));
		assertEquals(View.VISIBLE, app.view("layFRM_AudioBackground").getVisibility());
	}

	static String message() {
		// Text of the dialog on top; throws NullPointerException when none is shown.
		return text(TestApp.dialog().findViewById(android.R.id.message));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts of each row, joined by a space. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Rows are built fresh with a null convertView, and each is trimmed of its trailing space.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		return rows;
	}

	static String texts(View v) {
		// A non-empty TextView adds its text and one space, so "TV" and "Das Erste HD" give "TV
		// Das Erste HD ".
		if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
		StringBuilder b = new StringBuilder();
		// Hidden children are left out, as they are not seen in the row.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The channel names of a list of the main screen. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// The name view id is looked up by name in the app's package.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list).findViewById(
					list.getResources().getIdentifier("text_ChListChannelName", "id", list.getContext().getPackageName()))));
		return names;
	}
}

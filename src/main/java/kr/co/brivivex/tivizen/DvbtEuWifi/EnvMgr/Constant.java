/*
 * Holds app-wide settings and derives every engine configuration value from the single mutable
 * unitType, which fixes the receiver kind (file, Wi-Fi port or USB) and the broadcast standard
 * (DVB-T or Japanese one-seg). loadFlagFromFile overwrites several static flags from marker files
 * and may switch unitType to DVBT_FILE. It must therefore run before any getter whose result
 * should reflect that choice. Each getter switches on unitType and returns one of these for the
 * current type: the channel storage file, the engine init, connect or scan string, the engine
 * standard, a channel list code, or the scan step total. Their throws clauses cover a default
 * branch for an unknown type.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan.CountryFrequencyInfo;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;

public final class Constant
{
	// System Constants
	public enum UNIT_TYPE
	{
		/**
		 * The DVBT_ or ONESEG_ prefix picks the standard; the three DVBT_WIFI values differ only
		 * in the port placed in deviceUrl by getEngineConnectString.
		 */
		DVBT_FILE, 
		DVBT_WIFI_PORT8081, 
		DVBT_WIFI_PORT9931, 
		DVBT_WIFI_PORT9961, 
		DVBT_USB_SIANO, 
		ONESEG_JPN_FILE, 
		ONESEG_JPN_USB_DONGLE,
		ONESEG_WIFI_PORT8083
	}

	public static final String LogTAG = "tivizen DVB-T";
	
	public static final int tuneTimeoutMilli = 10 * 1000;		// 10초
	public static final int wifiConnectionTimeoutMilli = 30 * 1000;	// 30초
	public static final boolean skipFirmwareCheck = false;
	/**
	 * Not final, so it can be changed at run time; loadFlagFromFile also sets pauseOnSplash.
	 */
	public static boolean forceFirmwareUpdate = false;
	public static boolean pauseOnSplash = false;
	
	public static boolean useDuplicateChannel = false;	// 동일 주파수 채널 사용 여부(중계 포함)
	public static final int channelDupeCount = 1;				// useDuplicateChannel true일시 중복 허용 값
	
	public static boolean disapleScanDuringTune = false;

	/**
	 * Default unit type; loadFlagFromFile may replace it with DVBT_FILE, and every getter below
	 * reads it.
	 */
	public static UNIT_TYPE unitType = UNIT_TYPE.DVBT_WIFI_PORT9961;

	public static final int epgUpdateCheckInterval = 10 * 1000;
	public static final int engineEITUpdateCheckInterval = 60 * 1000;
	public static final int channelRetrievingAtOnce = 50;
	public static final int epgRetrievingAtOnce = 50;
	/**
	 * 60 * 60 * 24 * 7 = 604800 seconds.
	 */
	public static final int EPG_SAVE_SECOND = 60 * 60 * 24 * 7; // seconds
	// 1주일
	
	public static final long airTimeShiftMilli = 0;
	public static final boolean displayDetectedAirTime = false;

	public static boolean useTraceLog = false;
	/**
	 * Starts true, but loadFlagFromFile sets it to false unless its marker file exists.
	 */
	public static boolean useInfoLog  = true;
	public static boolean useWarnLog  = false;
	public static boolean useErrorLog = false;
	public static boolean rejectUnsupportResolution = false;
	public static boolean clearPairingInfo = false;
	public static boolean dropAllSSID = false;

	// DVBT-T (ISDB-T with oneseg capabilities)에서 VHF-Bandwidth옵션을 사용할 수 있는지 여부
	public static final boolean supportVHFScan = true;
	
	public static int tivizenPlatformID = 0;

	/**
	 * With the default tivizenPlatformID of 0, this returns false.
	 */
	public static boolean isIPlug()
	{
		return tivizenPlatformID == 310;
	}

	public static UNIT_TYPE getUnitType()
	{
		return unitType;
	}

	// Each flag is turned on by the presence of a marker file in the external config folder
	public static final void loadFlagFromFile()
	{
		// Each flag is assigned outright, so a missing file turns it off even if it was true.
		// unitType, by contrast, only changes when its file exists and is never switched back by
		// this method.
		useDuplicateChannel = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_channel_dupe_enable");
		useTraceLog = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_log_trace_enable");
		useInfoLog = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_log_info_enable");
		useWarnLog = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_log_warn_enable");
		useErrorLog = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_log_error_enable");
		if (EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_file_mode_enable")) {
			unitType = UNIT_TYPE.DVBT_FILE;
		}
		rejectUnsupportResolution = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_reject_unsupported_resolution");
		clearPairingInfo = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_clear_pairing_info");
		dropAllSSID = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_drop_all_ssid");
		pauseOnSplash = EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_pause_on_splash");
	}


	public static final String getStorageFilename() throws Exception
	{
		String res = null;

		// All five DVB-T types share one channel file and all three one-seg types share another,
		// so changing the receiver within a standard reuses the same file.
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_USB_SIANO:
			res = "chinfo_DVBT.dat";
			break;

		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res = "chinfo_onesegJPN.dat";
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return res;
	}

	public static final String getDebugFileLocation() throws Exception
	{
		String s = null;

		// DVBT_FILE names a path with multi=1, while the other types name a single .ts file;
		// getEngineScanString splices the one-seg result into its file scan string.
		switch (unitType) {
		case DVBT_FILE:
			s = "file=/sdcard/dvbt; multi=1; ";
			break;
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_USB_SIANO:
			s = "file=/sdcard/dvbt.ts; ";
			break;
		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			s = "file=/sdcard/oneseg.ts; ";
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return s;
	}

	public static final String getEngineInitString() throws Exception
	{
		String res = null;

		// Each string is a series of key=value pairs ended by semicolons. The types differ in
		// receiver and, for one-seg, in demuxer, decoder and caption decoder. The
		// ONESEG_WIFI_PORT8083 string has no supportrecording key.
		switch (unitType) {
		case DVBT_FILE:
			res = "storage=file; standard=dvb-t; demuxer=dvb-t; decoder=mgffmpeg-android; ";
			res += "receiver=file; supportrecording=1; ";
			break;
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = "storage=file; standard=dvb-t; demuxer=dvb-t; decoder=mgffmpeg-android; ";
			res += "receiver=tivizen; supportrecording=1; ";
			break;
		case DVBT_USB_SIANO:
			res = "storage=file; standard=dvb-t; demuxer=dvb-t; decoder=mgffmpeg-android; ";
			res += "receiver=android-usb-siano; supportrecording=1; ";
			break;
		case ONESEG_JPN_FILE:
			res = "storage=file; standard=oneseg-japan; demuxer=tpplayer-oneseg-android; decoder=tpplayer-oneseg-android; ";
			res += "receiver=file; captiondecoder=oneseg-japan-android; supportrecording=1; ";
			break;
		case ONESEG_JPN_USB_DONGLE:
			res = "storage=file; standard=oneseg-japan; demuxer=tpplayer-oneseg-android; decoder=tpplayer-oneseg-android; ";
			res += "receiver=android-usb; captiondecoder=oneseg-japan-android; supportrecording=1; ";
			break;
		case ONESEG_WIFI_PORT8083:
			res = "storage=file; standard=oneseg-japan; demuxer=tpplayer-oneseg-android; decoder=tpplayer-oneseg-android; ";
			res += "receiver=tivizen; captiondecoder=oneseg-japan-android; ";
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return res;
	}

	public static final String getEngineConnectString(int microcode_resid) throws Exception
	{
		String s = null;

		// Both file types return an empty string. For a USB type, a microcode_resid of -1 leaves
		// out the microcodeResId key; for example, 1234 with DVBT_USB_SIANO gives "standard=dvb-t;
		// microcodeResId=1234" with no trailing semicolon.
		switch (unitType) {
		case DVBT_FILE:
			s = "";
			break;
		case DVBT_WIFI_PORT8081:
			s = "standard=dvb-t; deviceUrl=http://192.168.16.30:8081/tvnb; ";
			break;
		case DVBT_WIFI_PORT9931:
			s = "standard=dvb-t; deviceUrl=http://192.168.16.30:9931/tvnb; ";
			break;
		case DVBT_WIFI_PORT9961:
			s = "standard=dvb-t; deviceUrl=http://192.168.16.30:9961/tvnb; ";
			break;
		case DVBT_USB_SIANO:
			s = (microcode_resid != -1 ? ("standard=dvb-t; microcodeResId=" + microcode_resid) : "standard=dvb-t; ");
			break;
		case ONESEG_JPN_FILE:
			s = "";
			break;
		case ONESEG_JPN_USB_DONGLE:
			s = (microcode_resid != -1 ? ("standard=oneseg-japan; microcodeResId=" + microcode_resid) : "standard=oneseg-japan; ");
			break;
		case ONESEG_WIFI_PORT8083:
			s = "standard=oneseg-japan; clientId=TVNBWEBAPPCLIENT; deviceUrl=http://203.0.113.10:8083/1seg/1seg.cgi";
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return s;
	}

	public static final BREngine.JCFG_STANDARD getEngineStandard() throws Exception
	{
		// The initial DVBT is overwritten by every listed case.
		BREngine.JCFG_STANDARD r = BREngine.JCFG_STANDARD.DVBT;

		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_USB_SIANO:
			r = BREngine.JCFG_STANDARD.DVBT;
			break;
		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			r = BREngine.JCFG_STANDARD.OneSeg_Japan;
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return r;
	}

	public static final int getChannelListStandard() throws Exception
	{
		int i = 0;

		// Returns 1 for the DVB-T types and 2 for the one-seg types.
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_USB_SIANO:
			i = 1;
			break;
		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			i = 2;
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return i;
	}

	public static final String getEngineScanString(boolean clearStorage, int scanType) throws Exception
	{
		String scanParam = "";

		// DVB-T types take their parameters from CountryFrequencyInfo, with the file variant for
		// DVBT_FILE, and pass clearStorage and scanType through; the one-seg types use fixed
		// strings and ignore scanType.
		switch (unitType) {
			case DVBT_FILE:
				scanParam = CountryFrequencyInfo.getScanPramFile(clearStorage, scanType);
			break;
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
				scanParam = CountryFrequencyInfo.getScanPram(clearStorage, scanType);
			break;
			case DVBT_USB_SIANO:
				scanParam = CountryFrequencyInfo.getScanPram(clearStorage, scanType);
				break;
			case ONESEG_JPN_FILE:
				// The two branches differ only in clearstorage being 1 or 0; the file location
				// comes from getDebugFileLocation, which gives "file=/sdcard/oneseg.ts; " for this
				// type.
				if (clearStorage) {
					scanParam = "type=file; " + getDebugFileLocation()
							+ "start=557143000; bandwidth=6000000; count=1; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=1";
				} else {
					scanParam = "type=file; " + getDebugFileLocation()
							+ "start=557143000; bandwidth=6000000; count=1; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=0";
				}
				break;
			case ONESEG_JPN_USB_DONGLE:
			case ONESEG_WIFI_PORT8083:
				if (clearStorage) {
					// count=50 here matches the 50 steps getEngineScanTotalStep reports for these
					// types, just as the file string's count=1 matches its 1 step.
					scanParam = "type=air; start=473143000; bandwidth=6000000; count=50; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=1";
				} else {
					scanParam = "type=air; start=473143000; bandwidth=6000000; count=50; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=0";
				}
				break;
			default:
				throw new Exception("Unknwon Unit Type");
		}

		return scanParam;
	}

	public static final int getEngineScanTotalStep() throws Exception
	{
		int i = 0;

		// Scan step totals per type: 49 for every DVB-T type, 1 for the one-seg file scan and 50
		// for the one-seg air scans.
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_USB_SIANO:
			i = 49;
			break;
		case ONESEG_JPN_FILE:
			i = 1;
			break;
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			i = 50;
			break;
		default:
			throw new Exception("Unknwon Unit Type");
		}

		return i;
	}

}

/*
 * Stand-in for the native engine (libbrengine and its decoder libraries behind the ndk* methods of
 * com.fenlavo.brengine.BREngine) together with the WiFi DVB-T receiver box it talks to. What the box receives
 * and reports comes from the air file (see Air and stubs/air.txt). Events reach the app through the real
 * BREngine.onEvent, posted on the main looper with small delays (Robolectric's virtual clock); state the app
 * reads at once (status, file position) changes at the call. Recordings are TS packet files written at
 * BYTES_PER_SECOND of the virtual clock; a file's duration is its size at that rate. ndk* methods no job
 * reaches keep the default.
 */
package standin;

import android.content.*;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.brengine.*;
import com.fenlavo.brengine.channellist.*;
import com.fenlavo.brengine.epg.*;
import com.fenlavo.util.StringConvert;

import java.io.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import kr.co.brivivex.mgffmpegdvbtdecoder.MGFFmpegDVBTDecoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

@Implements(BREngine.class)
public class ShadowBREngine {
	static final String TAG = "ShadowBREngine";
	/** A recording grows by this many TS packets (188 bytes) per second of the virtual clock. */
	public static final int PACKETS_PER_SECOND = 10, BYTES_PER_SECOND = PACKETS_PER_SECOND * 188;
	static final int VIDEO_PID = 0x100, AUDIO_PID = 0x101, SCAN_STEP_MS = 100;

	// the box: the air file and the firmware flashed into it (kept while the JVM runs, reset between tests)
	static Air air;
	static String flashedFirmware;
	// the engine
	static Object application;
	static Handler handler;
	static Context context;
	static int handles, streamMode, lastError, scanStart, scanBandwidth, scanCount, scanPos, playGeneration;
	static String storePath;
	static final List<T1ChannelInfo> store = new ArrayList<T1ChannelInfo>();
	static List<T1ChannelInfo> backup;
	static boolean fileReceiver, mgffmpeg, connected, tuned, playing, scanning, scanPaused, recording;
	static boolean filePlaying, filePaused, recordAudio, playAudio;
	static Air.Service tunedService;
	static BroadcastReceiver wifiReceiver;
	static View videoView;
	static MGFFmpegDVBTDecoder decoder;
	static File recordFile, playFile;
	static long recordStart, recordPackets, fileDuration, positionBase, positionStart;

	/** Resets all static state: the box (air file read again, firmware as shipped) and the engine. */
	@Resetter
	public static void reset() {
		stopDecoder();
		if (handler != null) handler.removeCallbacksAndMessages(null);
		application = RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper());
		air = null; flashedFirmware = storePath = null; context = null; backup = null; tunedService = null;
		wifiReceiver = null; videoView = null; recordFile = playFile = null;
		store.clear();
		fileReceiver = mgffmpeg = connected = tuned = playing = scanning = scanPaused = recording = false;
		filePlaying = filePaused = false;
		streamMode = 1;
		lastError = 0;
		playGeneration++;
	}

	/** Robolectric calls no resetter of a shadow listed in robolectric.properties: a new test's application resets. */
	static void fresh() {
		if (application != RuntimeEnvironment.getApplication()) reset();
	}

	/** The box as the air file describes it, with the settings the app changed since. */
	public static Air air() {
		fresh();
		if (air == null) air = Air.load();
		return air;
	}

	/** The firmware version the box reports. */
	public static String firmwareVersion() {
		return flashedFirmware != null ? flashedFirmware : air().firmware;
	}

	/** A copy of the stored channel list, in order. */
	public static List<T1ChannelInfo> channels() {
		fresh();
		List<T1ChannelInfo> list = new ArrayList<T1ChannelInfo>();
		for (T1ChannelInfo c : store)
			list.add(copy(c));
		return list;
	}

	static void post(final int what, final int arg1, final int arg2, long delayMillis) {
		fresh();
		handler.postDelayed(() -> BREngine.getInstance().onEvent(what, arg1, arg2), delayMillis);
	}

	static ParamList params(String s) {
		ParamList p = new ParamList();
		p.assign(s == null ? "" : s);
		return p;
	}

	static int num(ParamList p, String key) {
		String v = p.getString(key);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	static Air.Service service(String tuneString) {
		ParamList p = params(tuneString);
		return air().find(num(p, "frequency"), num(p, "bandwidth"), num(p, "programNumber"));
	}

	static File file(String s) {
		String path = params(s).getString("file");
		return new File(path != null ? path : s.trim());
	}

	// lifetime
	@Implementation
	protected void loadNativeLibraries() {
	}
	@Implementation
	protected int ndkCreate() {
		fresh();
		return ++handles;
	}
	@Implementation
	protected int ndkSetApplicationContext(Object applicationContext) {
		fresh();
		context = (Context) applicationContext;
		return 1;
	}
	@Implementation
	protected int ndkInitialize(int nativeHandle, String rcvId) {
		fresh();
		ParamList p = params(rcvId);
		storePath = p.getString("storage-filepath");
		fileReceiver = "file".equals(p.getString("receiver"));
		mgffmpeg = "mgffmpeg-android".equals(p.getString("decoder"));
		loadStore();
		return 1;
	}
	@Implementation
	protected int ndkFinalize(int nativeHandle) {
		fresh();
		handler.removeCallbacks(scanStep);
		scanning = scanPaused = false;
		ndkStopFilePlay(nativeHandle);
		endStream();
		disconnect();
		saveStore();
		return 1;
	}
	@Implementation
	protected int ndkDestroy(int nativeHandle) { return ndkFinalize(nativeHandle); }
	@Implementation
	protected int ndkSetVideoView(int nativeHandle, View view) {
		fresh();
		if (view != videoView) stopDecoder();
		videoView = view;
		if (decoder == null && (playing || filePlaying && !filePaused))
			startDecoder(filePlaying ? playAudio : tunedService.radio);
		return 1;
	}
	@Implementation
	protected int ndkSetView(int nativeHandle, View view, int viewType, Object tag) { return 1; }

	// the box over WiFi
	@Implementation
	protected int ndkConnect(int nativeHandle, String rcvId) {
		fresh();
		ParamList p = params(rcvId);
		boolean viaWifi = !fileReceiver && p.getString("deviceUrl") != null;
		// 1000/1/2: no box on the WiFi or no clientId, 1000/1/3: the box serves another tablet, 1000/1/8 and 9: password
		int refused = !viaWifi ? 0 : !air().ssids.contains(wifiSsid()) || p.getString("clientId") == null ? 2
				: air().inUse ? 3 : password(p.getString("password"));
		disconnect();
		connected = refused == 0;
		if (connected && viaWifi) watchWifi();
		post(T1Message.Receiver.CONNECTION, connected ? 2 : 1, refused, 300);
		return 1;
	}

	/**
	 * The box's answer to the password given (Base64, or null): 0 connects; 8: the box has none yet and none was
	 * given (one given becomes the box's); 9: the box has another.
	 */
	static int password(String base64) {
		String given = base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
		if ("-".equals(air().password)) {
			if (given == null) return 8;
			air().password = given;
		}
		return air().password == null || air().password.equals(given) ? 0 : 9;
	}

	/** The SSID the tablet's WiFi is connected to, or null. */
	static String wifiSsid() {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		return !wm.isWifiEnabled() || info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
	}

	/** While connected through WiFi: when the WiFi leaves the box, the box is gone. */
	static void watchWifi() {
		wifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (connected && wifiReceiver == this && !air().ssids.contains(wifiSsid())) {
					Log.i(TAG, "WiFi left the box");
					boxGone();
				}
			}
		};
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.getApplicationContext().registerReceiver(wifiReceiver, filter);
	}

	static void disconnect() {
		connected = false;
		if (wifiReceiver != null) context.getApplicationContext().unregisterReceiver(wifiReceiver);
		wifiReceiver = null;
	}

	/** The box went away (WiFi lost, powered off, rebooting): the stream ends and 1005/2/0 follows. */
	static void boxGone() {
		endStream();
		disconnect();
		post(T1Message.Receiver.DEVICE_EVENT, 2, 0, 100);
	}

	// live TV
	@Implementation
	protected int ndkTune(int nativeHandle, String rcvId) {
		fresh();
		endStream();
		tunedService = connected && air().signal > 0 ? service(rcvId) : null;
		tuned = tunedService != null;
		post(T1Message.Receiver.TUNE, tuned ? 1 : 0, tuned ? 0 : 2, 200);
		return 1;
	}
	@Implementation
	protected int ndkPlay(int nativeHandle) {
		if (!tuned) return 0;
		playing = true;
		startDecoder(tunedService.radio);
		if (!tunedService.radio) post(T1Message.Decoder.VIDEO_RES_CHANGED, tunedService.hd ? 1920 : 720, tunedService.hd ? 1080 : 576, 100);
		post(tunedService.radio ? T1Message.Decoder.AUDIO_STARTED : T1Message.Decoder.VIDEO_STARTED, 0, 0, 200);
		post(T1Message.Demux.EIT_UPDATED, 0, 0, 500);
		return 1;
	}
	@Implementation
	protected int ndkStop(int nativeHandle) {
		if (tuned || playing) {
			endStream();
			post(T1Message.Receiver.TUNE, 0, 0, 100);
		}
		return 1;
	}

	/** Ends live play and recording at once, without an event. */
	static void endStream() {
		if (recording) stopRecording();
		if (playing) stopDecoder();
		tuned = playing = false;
		tunedService = null;
	}
	@Implementation
	protected int ndkSwitchStreamMode(int nativeHandle, int mode) {
		streamMode = mode;
		return 1;
	}
	@Implementation
	protected int ndkGetStatus(int nativeHandle, T1Status status) {
		fresh();
		status.mode = streamMode;
		status.isConnected = connected; status.isTuned = tuned; status.isPlaying = playing || filePlaying;
		status.isPaused = filePaused; status.isScanning = scanning; status.isScanPaused = scanPaused;
		status.isRecording = recording;
		ndkGetLastError(nativeHandle, status.engineError = new T1Error());
		status.batteryLevel = connected ? air().battery : -1;
		status.signalLevel = connected ? air().signal : -1;
		return 1;
	}
	@Implementation
	protected int ndkGetLastError(int nativeHandle, T1Error error) {
		error.errorCode = lastError;
		return 1;
	}
	@Implementation
	protected long ndkGetAirTime(int nativeHandle) { return System.currentTimeMillis() / 1000; }

	// decoder=mgffmpeg-android: the project's Java decoder, drawing into the video view
	static void startDecoder(boolean audioOnly) {
		stopDecoder();
		if (!mgffmpeg || !(videoView instanceof ViewGroup)) return;
		decoder = new MGFFmpegDVBTDecoder(videoView.getContext(), (ViewGroup) videoView);
		decoder.setAudioOnly(audioOnly);
		decoder.start();
	}

	static void stopDecoder() {
		if (decoder != null) decoder.Destroy();
		decoder = null;
	}

	// scan
	@Implementation
	protected int ndkStartScan(int nativeHandle, String option) {
		fresh();
		if (scanning) return 0;
		ParamList p = params(option);
		scanStart = num(p, "start");
		scanBandwidth = num(p, "bandwidth");
		scanCount = num(p, "count");
		scanPos = 0;
		if ("1".equals(p.getString("clearstorage"))) {
			backup = channels();
			store.clear();
		}
		endStream();
		scanning = true;
		scanPaused = false;
		handler.postDelayed(scanStep, SCAN_STEP_MS);
		return 1;
	}

	/** Visits the next frequency: keeps the services found there, then reports; after the last, 3001/0/0. */
	static final Runnable scanStep = new Runnable() {
		@Override
		public void run() {
			if (!scanning || scanPaused) return;
			if (scanPos >= scanCount) {
				scanning = false;
				saveStore();
				BREngine.getInstance().onEvent(T1Message.Engine.SCAN_DONE, 0, 0);
				return;
			}
			int frequency = scanStart + scanPos++ * scanBandwidth, found = 0;
			for (Air.Service s : air().services)
				if (connected && air().signal > 0 && s.frequency == frequency && s.bandwidth == scanBandwidth
						&& !stored(s)) {
					store.add(T1ChannelInfo.createChannelInfo(
							DVBTChannelKey.createDVBTChannelKey(s.frequency, s.bandwidth, s.programNumber), name(s),
							s.radio, T1ChannelInfo.InvalidLogicalChNumber, false, false, s.cas, 0,
							T1ChannelInfo.InvalidLogicalChNumber, s.hd, s.hd ? 1 : 0, store.size(), air().signal));
					found++;
				}
			BREngine.getInstance().onEvent(T1Message.Engine.SCAN_PROGRESS, scanPos << 16 | scanCount, found > 0 ? 0x10000 | found : 0);
			handler.postDelayed(this, SCAN_STEP_MS);
		}
	};

	/** The name as broadcast (bytes in the air file's charset), decoded with the character set the app chose. */
	static String name(Air.Service s) {
		return air().charset == null ? s.name : StringConvert.byteToString(s.name.getBytes(Charset.forName(air().charset)));
	}

	static boolean stored(Air.Service s) {
		for (T1ChannelInfo c : store)
			if (service(c.key.toTuneString()) == s) return true;
		return false;
	}
	@Implementation
	protected int ndkPauseScan(int nativeHandle) {
		scanPaused = scanning;
		return 1;
	}
	@Implementation
	protected int ndkResumeScan(int nativeHandle) {
		if (scanning && scanPaused) {
			scanPaused = false;
			handler.removeCallbacks(scanStep);
			handler.postDelayed(scanStep, SCAN_STEP_MS);
		}
		return 1;
	}
	@Implementation
	protected int ndkStopScan(int nativeHandle, int save) {
		handler.removeCallbacks(scanStep);
		scanning = scanPaused = false;
		saveStore();
		post(T1Message.Engine.SCAN_DONE, 1, 0, 100);
		return 1;
	}
	@Implementation
	protected int ndkRollbackDataStorage(int nativeHandle) {
		if (backup != null) {
			store.clear();
			for (T1ChannelInfo c : backup)
				store.add(copy(c));
			saveStore();
		}
		return 1;
	}

	// channel store: a text file at storage-filepath, one channel a line, tab separated
	static T1ChannelInfo copy(T1ChannelInfo c) {
		DVBTChannelKey k = (DVBTChannelKey) c.key;
		return T1ChannelInfo.createChannelInfo(DVBTChannelKey.createDVBTChannelKey(k.frequency, k.bandwidth,
				k.programNumber), c.name, c.isAudioOnly, c.logicalChannelNumber, c.isFavorite, c.isHidden,
				c.isCasChannel, c.vendorServiceType, c.vendorLogicalChannelNumber, c.isHDChannel, c.flagHDChannel,
				c.sequenceNo, c.signalStrength);
	}

	static void saveStore() {
		if (storePath == null) return;
		try (PrintWriter w = new PrintWriter(storePath, "UTF-8")) {
			for (T1ChannelInfo c : store) {
				DVBTChannelKey k = (DVBTChannelKey) c.key;
				w.println(k.frequency + "\t" + k.bandwidth + "\t" + k.programNumber + "\t" + (c.isAudioOnly ? 1 : 0)
						+ "\t" + (c.isHidden ? 1 : 0) + "\t" + (c.isFavorite ? 1 : 0) + "\t" + (c.isCasChannel ? 1 : 0)
						+ "\t" + (c.isHDChannel ? 1 : 0) + "\t" + c.logicalChannelNumber + "\t" + c.name);
			}
		} catch (IOException e) {
			Log.e(TAG, "can't write " + storePath + ": " + e);
		}
	}

	static void loadStore() {
		store.clear();
		backup = null;
		File f = new File(String.valueOf(storePath));
		try {
			for (String line : f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
				String[] v = line.split("\t", 10);
				boolean hd = v[7].equals("1");
				store.add(T1ChannelInfo.createChannelInfo(DVBTChannelKey.createDVBTChannelKey(Integer.parseInt(v[0]),
						Integer.parseInt(v[1]), Integer.parseInt(v[2])), v[9], v[3].equals("1"), Integer.parseInt(v[8]),
						v[5].equals("1"), v[4].equals("1"), v[6].equals("1"), 0, T1ChannelInfo.InvalidLogicalChNumber,
						hd, hd ? 1 : 0, store.size(), 0));
			}
		} catch (IOException e) {
			Log.e(TAG, "can't read " + storePath + ": " + e);
		}
	}
	@Implementation
	protected int ndkGetChannelListFirst(int nativeHandle, T1ChannelListRetriever r) {
		fresh();
		r.read = 0;
		return ndkGetChannelListNext(nativeHandle, r);
	}
	@Implementation
	protected int ndkGetChannelListNext(int nativeHandle, T1ChannelListRetriever r) {
		int end = r.count > 0 ? Math.min(store.size(), r.read + r.count) : store.size();
		while (r.read < end) r.addChannelInfo(copy(store.get(r.read++)));
		r.remain = store.size() - r.read;
		return 1;
	}
	@Implementation
	protected int ndkGetChannelListEnd(int nativeHandle, T1ChannelListRetriever r) { return 1; }
	@Implementation
	protected int ndkSetChannelList(int nativeHandle, int opCode, T1ChannelListRetriever r) {
		fresh();
		store.clear();
		for (int i = 0; i < r.count && i < r.channelList.size(); i++)
			store.add(copy(r.channelList.get(i)));
		saveStore();
		return 1;
	}

	// EPG: the air file's events of the service the condition names
	@Implementation
	protected int ndkGetEpgListFirst(int nativeHandle, String condString, T1EpgListRetriever r) {
		Air.Service s = service(condString);
		if (s == null) return 0;
		r.key = air().services.indexOf(s);
		r.read = 0;
		return ndkGetEpgListNext(nativeHandle, r);
	}
	@Implementation
	protected int ndkGetEpgListNext(int nativeHandle, T1EpgListRetriever r) {
		Air.Service s = air().services.get(r.key);
		int end = r.count > 0 ? Math.min(s.epg.size(), r.read + r.count) : s.epg.size();
		while (r.read < end) {
			Air.Event e = s.epg.get(r.read++);
			T1EventInfo info = new T1EventInfo();
			info.channelKey = DVBTChannelKey.createDVBTChannelKey(s.frequency, s.bandwidth, s.programNumber);
			info.eventId = e.id;
			info.startTime = new Date(e.start);
			info.duration = e.duration;
			info.programName = e.title; info.programDescription = e.description;
			r.addEventInfo(info);
		}
		r.remain = s.epg.size() - r.read;
		return 1;
	}
	@Implementation
	protected int ndkGetEpgListEnd(int nativeHandle, T1EpgListRetriever r) { return 1; }
	@Implementation
	protected int ndkClearPastEpgInfo(int nativeHandle, int year, int month, int day) {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month - 1, day);
		for (Air.Service s : air().services)
			s.epg.removeIf(e -> e.start + e.duration * 1000L < cal.getTimeInMillis());
		return 1;
	}

	// parameters: 4-byte little-endian ints, NUL-terminated strings; the box's only while connected
	@Implementation
	protected int ndkGetParam(int nativeHandle, int paramId, byte[] param,
			@ClassName("com.fenlavo.brengine.BREngine$MutableInteger") Object paramSize) {
		fresh();
		int v;
		switch (paramId) {
		case BREngine.BRE_GET_NUM_OF_SCAN_CHANNEL: v = store.size(); break;
		case BREngine.RCV_GET_FIRMWARE_VERSION:
			if (!connected) return 0;
			byte[] s = firmwareVersion().getBytes(StandardCharsets.UTF_8);
			System.arraycopy(s, 0, param, 0, s.length);
			param[s.length] = 0;
			ReflectionHelpers.setField(paramSize, "value", s.length + 1);
			return 1;
		case BREngine.RCV_GET_HAS_BATTERY: v = air().battery < 0 ? 0 : 1; break;
		case BREngine.RCV_GET_BATTERY_LEVEL: v = air().battery; break;
		case BREngine.RCV_GET_BATTERY_IS_CHARGING: v = air().charging ? 1 : 0; break;
		case BREngine.RCV_GET_SIGNAL_STRENGTH: v = air().signal; break;
		case BREngine.RCV_GET_AUTOSHUTDOWNTIME: v = air().autoSleep; break;
		case BREngine.RCV_GET_USB_MODE: v = air().usbMode; break;
		case BREngine.RCV_GET_PLATFORM_ID: v = air().platform; break;
		default: return 0;
		}
		if (paramId != BREngine.BRE_GET_NUM_OF_SCAN_CHANNEL && !connected) return 0;
		for (int i = 0; i < 4; i++)
			param[i] = (byte) (v >> (8 * i));
		ReflectionHelpers.setField(paramSize, "value", 4);
		return 1;
	}
	@Implementation
	protected int ndkSetParam(int nativeHandle, int paramId, byte[] param,
			@ClassName("com.fenlavo.brengine.BREngine$MutableBoolean") Object complete) {
		fresh();
		int v = param.length < 4 ? 0 : (param[0] & 255) | (param[1] & 255) << 8 | (param[2] & 255) << 16 | param[3] << 24;
		if (paramId / 1000 == 2 && !connected) return 0;
		if (paramId == BREngine.RCV_SET_AUTOSHUTDOWNTIME)
			air().autoSleep = v;
		else if (paramId == BREngine.RCV_SET_USB_MODE)
			air().usbMode = v;
		else if (paramId == BREngine.RCV_SET_REMOTE_POWER_OFF)
			boxGone();
		ReflectionHelpers.setField(complete, "value", true);
		return 1;
	}

	// firmware upgrade: the image's text is the version the box reports after it
	@Implementation
	protected int ndkUpgradeReceiverFirmware(int nativeHandle, byte[] binImage) {
		fresh();
		if (!connected) return 0;
		final int total = binImage.length;
		final String version = new String(binImage, StandardCharsets.UTF_8).trim();
		for (int step = 1; step <= 4; step++)
			post(T1Message.Receiver.FIRMWARE_UPGRADE_PROGRESS, (int) ((long) total * step / 4), total, 300 * step);
		handler.postDelayed(() -> {
			flashedFirmware = version;
			BREngine.getInstance().onEvent(T1Message.Receiver.FIRMWARE_UPGRADE, 1, 0);
		}, 1500);
		handler.postDelayed(ShadowBREngine::boxGone, 2500);
		return 1;
	}

	// record: TS packets at PACKETS_PER_SECOND of the virtual clock, written out once a second
	@Implementation
	protected int ndkPrepareRecord(int nativeHandle, String rcvId) {
		fresh();
		lastError = tuned && playing ? 0 : T1Error.ERR_NOT_TUNED;
		if (lastError != 0) return 0;
		ParamList p = params(rcvId);
		recordFile = new File(String.valueOf(p.getString("file")));
		recordAudio = "1".equals(p.getString("isAudioOnly"));
		try {
			new FileOutputStream(recordFile).close();
		} catch (IOException e) {
			lastError = T1Error.ERR_STORAGE_LACK;
			recordFile = null;
			return 0;
		}
		return 1;
	}
	@Implementation
	protected int ndkStartRecord(int nativeHandle) {
		if (recordFile == null || recording) return 0;
		recording = true;
		recordStart = SystemClock.uptimeMillis();
		recordPackets = 0;
		handler.postDelayed(recordTick, 1000);
		return 1;
	}

	static final Runnable recordTick = new Runnable() {
		@Override
		public void run() {
			writeRecording();
			if (recording) handler.postDelayed(this, 1000);
		}
	};

	static void writeRecording() {
		long due = (SystemClock.uptimeMillis() - recordStart) * PACKETS_PER_SECOND / 1000;
		int pid = recordAudio ? AUDIO_PID : VIDEO_PID;
		try (OutputStream out = new FileOutputStream(recordFile, true)) {
			byte[] packet = new byte[188];
			Arrays.fill(packet, (byte) 0xFF);
			for (; recordPackets < due; recordPackets++) {
				packet[0] = 0x47;
				packet[1] = (byte) (pid >> 8);
				packet[2] = (byte) pid;
				packet[3] = (byte) (0x10 | (recordPackets & 15));
				out.write(packet);
			}
		} catch (IOException e) {
			Log.e(TAG, "can't write " + recordFile + ": " + e);
			lastError = T1Error.ERR_STORAGE_LACK;
			recording = false;
			post(T1Message.Writer.STORAGE_LACK, 0, 0, 100);
		}
	}

	static void stopRecording() {
		handler.removeCallbacks(recordTick);
		writeRecording();
		recording = false;
		recordFile = null;
	}
	@Implementation
	protected int ndkStopRecord(int nativeHandle) {
		if (recording) stopRecording();
		return 1;
	}

	static boolean isAudioFile(File f) {
		try (InputStream in = new FileInputStream(f)) {
			byte[] head = new byte[3];
			return in.read(head) == 3 && ((head[1] & 0x1F) << 8 | (head[2] & 255)) == AUDIO_PID;
		} catch (IOException e) {
			return false;
		}
	}
	@Implementation
	protected int ndkGetFileProperty(int nativeHandle, String fileName, T1RecFileProperty property) {
		File f = file(fileName);
		if (!f.isFile()) return 0;
		property.dataSize = f.length();
		property.duration = f.length() / BYTES_PER_SECOND;
		property.isAudioOnly = isAudioFile(f);
		property.standard = 1;
		return 1;
	}

	// file play: the position follows the virtual clock; the end of the file posts 1204 (1202 for audio) once
	@Implementation
	protected int ndkPrepareFilePlay(int nativeHandle, String fileName) {
		fresh();
		ndkStopFilePlay(nativeHandle);
		File f = file(fileName);
		playFile = f.isFile() ? f : null;
		lastError = f.isFile() ? 0 : T1Error.ERR_NOT_FOUND;
		if (playFile == null) return 0;
		playAudio = isAudioFile(f);
		fileDuration = f.length() / BYTES_PER_SECOND;
		positionBase = 0;
		return 1;
	}
	@Implementation
	protected int ndkSetPositionFilePlay(int nativeHandle, long seconds) {
		if (playFile == null) return 0;
		positionBase = Math.max(0, Math.min(seconds, fileDuration));
		if (filePlaying && !filePaused) playOn();
		return 1;
	}
	@Implementation
	protected int ndkStartFilePlay(int nativeHandle) {
		if (playFile == null) return 0;
		filePlaying = true;
		filePaused = false;
		playOn();
		startDecoder(playAudio);
		post(playAudio ? T1Message.Decoder.AUDIO_STARTED : T1Message.Decoder.VIDEO_STARTED, 0, 0, 200);
		return 1;
	}

	/** Plays on from positionBase and schedules the end of the file. */
	static void playOn() {
		positionStart = SystemClock.uptimeMillis();
		final int generation = ++playGeneration;
		handler.postDelayed(() -> {
			if (generation != playGeneration) return;
			positionBase = fileDuration;
			filePlaying = false;
			stopDecoder();
			BREngine.getInstance().onEvent(playAudio ? T1Message.Decoder.AUDIO_STOPPED : T1Message.Decoder.VIDEO_STOPPED, 0, 0);
		}, (fileDuration - positionBase) * 1000);
	}

	static long position() {
		if (!filePlaying || filePaused) return positionBase;
		return Math.min(fileDuration, positionBase + (SystemClock.uptimeMillis() - positionStart) / 1000);
	}
	@Implementation
	protected int ndkPauseFilePlay(int nativeHandle) {
		if (!filePlaying) return 0;
		positionBase = position();
		filePaused = true;
		playGeneration++;
		if (decoder != null) decoder.pause();
		return 1;
	}
	@Implementation
	protected int ndkResumeFilePlay(int nativeHandle) {
		if (!filePlaying) return 0;
		if (filePaused) {
			filePaused = false;
			playOn();
			if (decoder != null) decoder.resume();
		}
		return 1;
	}
	@Implementation
	protected int ndkRestartFilePlay(int nativeHandle) {
		if (!filePlaying) return 0;
		filePaused = false;
		playOn();
		if (decoder != null) decoder.restart();
		return 1;
	}
	@Implementation
	protected int ndkStopFilePlay(int nativeHandle) {
		positionBase = position();
		filePlaying = filePaused = false;
		playGeneration++;
		if (!playing) stopDecoder();
		return 1;
	}
	@Implementation
	protected long ndkGetPositionFilePlay(int nativeHandle) { return position(); }
}

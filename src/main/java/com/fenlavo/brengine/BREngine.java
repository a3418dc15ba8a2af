/*
 * Bridges an Android app to a native receiver engine through JNI. A single process-wide instance
 * loads the native libraries, creates a native handle, and forwards most calls to a matching ndk*
 * native method with that handle. Each wrapper turns the native return code into a boolean by
 * comparing it with BRE_RET_SUCCESS. Numeric and string settings go through the two generic calls
 * ndkGetParam and ndkSetParam, keyed by the paramId constants and encoded as little-endian 32-bit
 * ints or raw string bytes. Channel and EPG lists are pulled in batches through a First/Next/End
 * cursor on a retriever object, and onEvent posts each event to every registered Handler. create
 * must run before the other calls, and decRefCount tears the engine down once its count drops to
 * zero.
 */
package com.fenlavo.brengine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;
import com.fenlavo.util.Log;
import com.fenlavo.util.StringConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Receiver Engine class 모바일에 맞게 동작하도록 동작을 bridge 한다.
 *
 */
@SuppressWarnings("unused")
public class BREngine {
	/**
	 * Log tag used when upgradeReceiverFirmware cannot read the firmware resource.
	 */
	static final String TAG = "BREngine";

	/*
	 * Constants
	 */
	public enum JCFG_STANDARD {
		/**
		 * The constant held in jcfgStandard picks which decoder library loadNativeLibraries loads,
		 * and Unknown loads none. It must be set before the first create, because libraries are
		 * loaded only then.
		 */
		Unknown(0), DVBT(1), OneSeg_Japan(2), OneSeg_Brazil(3), ATSC_MH(4), DAB(5);
		private final int value;

		private JCFG_STANDARD(int value) {
			this.value = value;
		}
	}

	/**
	 * View type codes passed as viewType to setView.
	 */
	public static final int VT_Video = 0; // 채널 화면
	public static final int VT_Caption = 1; // 자막

	/**
	 * Options passed as selectOption to selectAudio, whose buffer argument carries the language
	 * code when AM_ISO639Code is used.
	 */
	public static final int AM_Main = 0; // Main 오디오 (스테레오)
	public static final int AM_Sub = 1; // Sub 오디오 (모노)
	public static final int AM_Both = 2; // 좌측에 Main 오디오, 우측에 Sub 오디오 (세컨드 프로그램 지원을 위해서)
	public static final int AM_Mono = 3; // 좌측, 우측 모두 Main, Sub 모든 오디오 신호
	public static final int AM_Stereo = 4; // 좌측, 우측 모두 Stereo 오디오 신호
	public static final int AM_ISO639Code = 5; // 지정된 언어 코드의 오디오. 3자리 국가 코드(ASCII) 와 함께 사용됨

	/**
	 * Operation codes passed as opCode to setChannelList.
	 */
	public static final int SCOM_ReplaceAll = 0; // Message + ReceiverName (우선순위에 따라 정렬된 수신기 이름 문자열) 에 해당하는 수신기를 일치시킨다.
	public static final int SCOM_UpdateItems = 1; // ReceiverName (우선순위에 따라 정렬된 수신기 이름 문자열) 만 업데이트 한다.

	public static final int SM_Invalid = 0; // 스냅 샷 동작 하지 않음
	public static final int SM_Main = 1; // 메인 렌더러 스냅 샷 캡처 (필수)
	public static final int SM_Sub = 2; // 서브 채널 렌더러 스냅 샷 캡처

	/* 리턴 값 */
	public static final int BRE_RET_FAIL = -1; // 일반 동작 실패
	/**
	 * The wrappers below test only for BRE_RET_SUCCESS, so both BRE_RET_FAIL and
	 * BRE_RET_INVALID_ENGINE come back as false.
	 */
	public static final int BRE_RET_INVALID_ENGINE = 0; // 엔진이 초기화 되지 않음
	public static final int BRE_RET_SUCCESS = 1; // 동작 성공

	/* In-Process 서비스에 의해 통로된 요청 파라미터 정의 */
	public static final int BRE_GET_NUM_OF_SCAN_CHANNEL = 1000;
	/**
	 * This block and the ones below are paramId keys for ndkGetParam and ndkSetParam, grouped by
	 * thousands: 1000s engine, 2000s receiver, 3000s demux, 4000s decoder, 6000s render port. GET
	 * ids are read through getIntParam or getStringParam and SET ids are written through
	 * setIntParam or setStringParam. The wrapper must match the encoding, since getIntParam
	 * rejects any reply that is not exactly 4 bytes.
	 */
	public static final int BRE_SET_ENABLE_SUBSCRIBE_MESSAGE = 1001;
	public static final int BRE_SET_RECEIVER_TUNE = 1002;
	public static final int BRE_SET_RECEIVER_STOP = 1003;
	public static final int BRE_SET_ENABLE_SNAPSHOT = 1004;
	public static final int BRE_GET_IS_SNAPSHOT_ENABLED = 1005;
	public static final int BRE_SET_SNAPSHOT_WAIT_TIME = 1006;
	public static final int BRE_GET_SNAPSHOT_WAIT_TIME = 1007;
	public static final int BRE_SET_SNAPSHOT_SCALE = 1008;
	public static final int BRE_GET_SNAPSHOT_SCALE = 1009;

	/* RenderPort 와 관련된 파라미터 정의 */
	public static final int WRT_SET_ENABLE_SNAPSHOT = 6000;
	public static final int WRT_GET_IS_SNAPSHOT_ENABLED = 6001;
	public static final int WRT_SET_SNAPSHOT_WAIT_TIME = 6002;
	public static final int WRT_GET_SNAPSHOT_WAIT_TIME = 6003;

	/* Demux 와 관련된 파라미터 정의 */
	public static final int DMX_SET_DUMP_TS = 3000;
	public static final int DMX_SET_EPG_SAVE_TERM = 3001;
	public static final int DMX_SET_H264_SUPPORT = 3002;
	public static final int DMX_SET_SET_ALL_PSI_INFO = 3003;
	public static final int DMX_SET_AAC_SUPPORT = 3004;
	public static final int DMX_SET_SERVICE_TYPE = 3005;
	public static final int DMX_SET_ADD_PID_FOR_TS = 3006;
	public static final int DMX_SET_SUB_PID_FOR_TS = 3007;
	public static final int DMX_GET_AVAILABLE_TS_BYTE = 3008;
	public static final int DMX_GET_TS_DATA = 3009;
	public static final int DMX_SET_CONFIRM_MESSAGE = 3010;
	public static final int DMX_SET_AC3_SUPPORT = 3011;

	/* Decoder 와 관련된 파라미터 정의 */
	public static final int DEC_SET_DBG_SKIP_DECODING = 4999;
	public static final int DEC_GET_BUFFERED_BYTES = 4000;
	public static final int DEC_SET_FORCE_OPENGL = 4001;
	public static final int DEC_SET_OVERSCAN = 4002;
	public static final int DEC_SET_SNAPSHOT_SCALE = 4003;
	public static final int DEC_GET_SNAPSHOT_SCALE = 4004;
	public static final int DEC_SET_VIDEO_RESOLUTION_LIMIT = 4005;
	public static final int DEC_GET_VIDEO_RESOLUTION_LIMIT = 4006;
	public static final int DEC_SET_PES_BUFFERING_TIME = 4007;
	public static final int DEC_GET_PES_BUFFERING_TIME = 4008;
	public static final int DEC_GET_AC_MEDIA_SOURCE = 4009;
	public static final int DEC_SET_AC_MAIN_ACTIVITY = 4010;

	/* IP Receiver 와 관련된 파라미터 정의 */
	public static final int RCV_GET_HW_INBANDPOWER = 2000;
	public static final int RCV_GET_HW_SNR = 2001;
	public static final int RCV_GET_HW_BER = 2002;
	public static final int RCV_GET_FIRMWARE_VERSION = 2003;
	public static final int RCV_GET_HARDWARE_VERSION = 2004;
	public static final int RCV_GET_HAS_BATTERY = 2005;
	public static final int RCV_GET_BATTERY_LEVEL = 2006;
	public static final int RCV_GET_BATTERY_USE_EXTERNAL = 2007;
	public static final int RCV_SET_BATTERY_USE_EXTERNAL = 2008;
	public static final int RCV_GET_BATTERY_IS_CHARGING = 2009;
	public static final int RCV_GET_SIGNAL_STRENGTH = 2010;
	public static final int RCV_GET_AUTOSHUTDOWNTIME = 2011;
	public static final int RCV_SET_AUTOSHUTDOWNTIME = 2012;
	public static final int RCV_GET_BUFFERED_BYTES = 2013;
	public static final int RCV_GET_USB_MODE = 2014;
	public static final int RCV_SET_USB_MODE = 2015;
	public static final int RCV_GET_CAS_SYSTEM_NAME = 2016;
	public static final int RCV_GET_CAS_STATUS = 2017;
	public static final int RCV_GET_CAS_EMM_SERVICE = 2018;
	public static final int RCV_GET_CAS_ECM_SERVICE = 2019;
	public static final int RCV_GET_CAS_PRODUCT_INFO = 2020;
	public static final int RCV_GET_CAS_COMPONENT_VERSION = 2021;
	public static final int RCV_SET_UPLOAD_PSI_INFO = 2022;
	public static final int RCV_SET_CLEAR_PSI_INFO = 2023;
	public static final int RCV_GET_GATEWAY_USE = 2024;
	public static final int RCV_SET_GATEWAY_USE = 2025;
	public static final int RCV_GET_PLATFORM_ID = 2026;
	public static final int RCV_GET_FACTORY_SSID = 2027;
	public static final int RCV_GET_FACTORY_SSID_S = 2028;
	public static final int RCV_GET_CLIENT_PLATFORM = 2029;
	public static final int RCV_SET_CLIENT_PLATFORM = 2030;
	public static final int RCV_SET_REMOTE_POWER_OFF = 2031;
	public static final int RCV_GET_SERIAL_NUMBER = 2032;
	public static final int RCV_GET_CAS_SERIAL_NUMBER = 2033;
	public static final int RCV_GET_CAS_EMM_PID_NUMBER = 2034;
	public static final int RCV_GET_CAS_EMM_PID = 2035;
	public static final int RCV_GET_CAS_ECM_PID_NUMBER = 2036;
	public static final int RCV_GET_CAS_ECM_PID = 2037;
	public static final int RCV_GET_RECEIVER_MODE = 2038;
	public static final int RCV_SET_RECEIVER_MODE = 2039;

	public static final int RECEIVER_MODE_FM = 0;
	public static final int RECEIVER_MODE_DAB = 1;

	/**
	 * Created eagerly at class load. With the constructor private, getInstance is the only way to
	 * reach it, so the handler list, refCount and native handle below are shared by every caller
	 * in the process.
	 */
	private static BREngine _instance = new BREngine();
	/**
	 * A concurrent queue, so handlers can be added or removed while onEvent iterates without a
	 * ConcurrentModificationException. It is null until the first addEventHandler or
	 * setEventHandler, and create's first run and destroy set it back to null.
	 */
	private LinkedBlockingQueue<Handler> handlerList;
	/**
	 * Value returned by ndkCreate and passed as the first argument to every per-engine native
	 * call. destroy leaves the old value in place.
	 */
	protected int nativeHandle;
	public JCFG_STANDARD jcfgStandard = JCFG_STANDARD.Unknown;
	/**
	 * Guards create and destroy so that the native engine is built once and released once per
	 * create/destroy cycle.
	 */
	protected boolean nativeCreated = false;
	/**
	 * Usage count kept by incRefCount and decRefCount. It does not itself create the engine.
	 */
	private int refCount = 0;
	/**
	 * Set by create. upgradeReceiverFirmware uses it to open raw resources, so it needs create to
	 * have run first.
	 */
	private Context applicationContext;

	private BREngine() {
	}

	public static BREngine getInstance() {
		return _instance;
	}

	/**
	 * Pre-increments and returns the new count, so a first call turns 0 into 1 and returns 1.
	 */
	public int incRefCount() {
		return ++refCount;
	}

	/**
	 * When the count reaches zero or less, this runs _finalize and then destroy, then clamps the
	 * count to 0 so extra calls do not go negative. Example: a count of 1 becomes 0, the engine is
	 * torn down, and 0 is returned; a count of 0 becomes -1, teardown runs again and the count
	 * resets to 0. _finalize comes first because it still uses nativeHandle before destroy
	 * releases it.
	 */
	public int decRefCount() {
		if (--refCount <= 0) {
			_finalize();
			destroy();
			refCount = 0;
		}
		return refCount;
	}

	/**
	 * Duplicates are not filtered, so a handler added twice gets every event twice.
	 */
	public void addEventHandler(Handler hndl) {
		if (handlerList == null)
			handlerList = new LinkedBlockingQueue<Handler>();
		handlerList.add(hndl);
	}

	/**
	 * Removes one occurrence of the handler. It does nothing if no handler was ever registered.
	 */
	public void removeEventHandler(Handler hndl) {
		if (handlerList != null) {
			handlerList.remove(hndl);
		}
	}

	/**
	 * Replaces every registered handler with this one. Passing null leaves an empty but non-null
	 * queue, so onEvent then returns 0.
	 */
	public void setEventHandler(Handler hndl) {
		if (handlerList == null)
			handlerList = new LinkedBlockingQueue<Handler>();
		handlerList.clear();
		if (hndl != null)
			handlerList.add(hndl);
	}

	/**
	 * Sends the event id and both params as what/arg1/arg2 to each handler in registration order.
	 * Returns 1 if at least one handler was iterated and 0 if the list is null or empty. The count
	 * covers handlers reached, not whether sendMessage accepted the message.
	 */
	public int onEvent(int eventId, int param1, int param2) {
		int cnt = 0;
		if (handlerList == null) {
			return 0;
		} else {
			for (Handler hndl : handlerList) {
				// A fresh Message is obtained per handler because one Message instance cannot be
				// queued twice, and obtainMessage also sets that handler as the target.
				Message msg = hndl.obtainMessage();
				msg.what = eventId;
				msg.arg1 = param1;
				msg.arg2 = param2;
				hndl.sendMessage(msg);
				++cnt;
			}
		}
		if (cnt > 0)
			return 1;
		else
			return 0;
	}

	/** 엔진 내에서 발생하는 로그를 파일에 저장하도록 한다. */
	public void openLog(String logFileName, boolean countOldLog) {
		// The native side takes an int flag, so the boolean becomes 1 or 0.
		ndkOpenLog(logFileName, countOldLog ? 1 : 0);
	}

	/**
	 * 엔진 내에서 발생하는 로그 파일 저장을 종료하도록 한다.
	 */
	public void closeLog() {
		ndkCloseLog();
	}

	/**
	 * Native 엔진을 생성하는 함수. 다른 engine API 시작 전에 반드시 호출해야 한다.
	 *
	 * @param context
	 *            엔진에 전달할 application context
	 */
	public void create(Context context) {
		// Only the first call after construction or destroy loads the libraries and builds the
		// native engine. Later calls skip to updating the context, and the handler list starts
		// empty after a fresh native engine.
		if (!nativeCreated) {
			loadNativeLibraries();
			nativeHandle = ndkCreate();
			nativeCreated = true;
			handlerList = null;
		}
		// Runs on every call, even when the engine already exists, so a later create replaces the
		// context both here and on the native side.
		this.applicationContext = context;
		ndkSetApplicationContext(context);
	}

	/**
	 * Native 엔진을 해제한다. 엔진을 다 사용한 후에 반드시 호출해야 한다.
	 */
	public void destroy() {
		// Does nothing if the engine was not created. Clearing the handlers means events that
		// arrive after destroy reach no one until handlers are registered again.
		if (nativeCreated) {
			ndkDestroy(nativeHandle);
			nativeCreated = false;
			handlerList = null;
		}
	}

	/**
	 * From here on, wrappers pass nativeHandle to the native function and return true only when it
	 * returns BRE_RET_SUCCESS.
	 */
	public boolean initialize(String rcvId) {
		return ndkInitialize(nativeHandle, rcvId) == BRE_RET_SUCCESS;
	}

	/**
	 * Called by decRefCount just before destroy.
	 */
	public boolean _finalize() {
		return ndkFinalize(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean setVideoView(View view) {
		return ndkSetVideoView(nativeHandle, view) == BRE_RET_SUCCESS;
	}

	public boolean setView(View view, int viewType, Object tag) {
		return ndkSetView(nativeHandle, view, viewType, tag) == BRE_RET_SUCCESS;
	}

	public boolean subscribeMessage(long subscribeMask) {
		return ndkSubscribeMessage(nativeHandle, subscribeMask) == BRE_RET_SUCCESS;
	}

	public boolean UnsubscribeMessage(long unsubscribeMask) {
		return ndkUnsubscribeMessage(nativeHandle, unsubscribeMask) == BRE_RET_SUCCESS;
	}

	public boolean connect(String rcvId) {
		return ndkConnect(nativeHandle, rcvId) == BRE_RET_SUCCESS;
	}

	public boolean tune(String rcvId) {
		return ndkTune(nativeHandle, rcvId) == BRE_RET_SUCCESS;
	}

	public boolean play() {
		return ndkPlay(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean stop() {
		return ndkStop(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean startScan(String option) {
		return ndkStartScan(nativeHandle, option) == BRE_RET_SUCCESS;
	}

	/**
	 * The native side takes an int flag, so the boolean becomes 1 or 0.
	 */
	public boolean stopScan(boolean save) {
		return ndkStopScan(nativeHandle, save ? 1 : 0) == BRE_RET_SUCCESS;
	}

	public boolean pauseScan() {
		return ndkPauseScan(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean resumeScan() {
		return ndkResumeScan(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean prepareRecord(String rcvId) {
		return ndkPrepareRecord(nativeHandle, rcvId) == BRE_RET_SUCCESS;
	}

	public boolean startRecord() {
		return ndkStartRecord(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean stopRecord() {
		return ndkStopRecord(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean getCurrentRecordName(T1RecordName recName) {
		return ndkGetCurrentRecordName(nativeHandle, recName) == BRE_RET_SUCCESS;
	}

	public boolean prepareFilePlay(String fileName) {
		return ndkPrepareFilePlay(nativeHandle, fileName) == BRE_RET_SUCCESS;
	}

	public boolean startFilePlay() {
		return ndkStartFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean pauseFilePlay() {
		return ndkPauseFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean resumeFilePlay() {
		return ndkResumeFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean restartFilePlay() {
		return ndkRestartFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean stopFilePlay() {
		return ndkStopFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean setPositionFilePlay(long second) {
		return ndkSetPositionFilePlay(nativeHandle, second) == BRE_RET_SUCCESS;
	}

	/**
	 * Returns the native value as is, with no success check, as do getCurrentFileDuration and
	 * getCurrentFilePlayName.
	 */
	public long getPositionFilePlay() {
		return ndkGetPositionFilePlay(nativeHandle);
	}

	public long getCurrentFileDuration() {
		return ndkGetCurrentFileDuration(nativeHandle);
	}

	public String getCurrentFilePlayName() {
		return ndkGetCurrentFilePlayName(nativeHandle);
	}

	public boolean getFileProperty(String fileName, T1RecFileProperty recFileProperty) {
		return ndkGetFileProperty(nativeHandle, fileName, recFileProperty) == BRE_RET_SUCCESS;
	}

	public boolean switchStreamMode(int mode) {
		return ndkSwitchStreamMode(nativeHandle, mode) == BRE_RET_SUCCESS;
	}

	public boolean clearDataStorage() {
		return ndkClearDataStorage(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean rollbackDataStorage() {
		return ndkRollbackDataStorage(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean setChannelList(int opCode, T1ChannelListRetriever channelListRetriever) {
		return ndkSetChannelList(nativeHandle, opCode, channelListRetriever) == BRE_RET_SUCCESS;
	}

	public boolean selectAudio(int selectOption, byte[] buffer) {
		return ndkSelectAudio(nativeHandle, selectOption, buffer) == BRE_RET_SUCCESS;
	}

	public boolean getStatus(T1Status status) {
		return ndkGetStatus(nativeHandle, status) == BRE_RET_SUCCESS;
	}

	public boolean getLastError(T1Error error) {
		return ndkGetLastError(nativeHandle, error) == BRE_RET_SUCCESS;
	}

	/*
	 * Root, Slave 엔진에서 모두 호출될 수 있다. 호출된 수신기의 Mode 에 따라 처리된다.
	 */
	public boolean getChannelListFirst(T1ChannelListRetriever channListRetriever) {
		// First, Next and End must all receive the same retriever object, as the get*ChannelList
		// helpers do, since the batch state travels in that object.
		return ndkGetChannelListFirst(nativeHandle, channListRetriever) == BRE_RET_SUCCESS;
	}

	public boolean getChannelListNext(T1ChannelListRetriever channListRetriever) {
		return ndkGetChannelListNext(nativeHandle, channListRetriever) == BRE_RET_SUCCESS;
	}

	public boolean getChannelListEnd(T1ChannelListRetriever channListRetriever) {
		return ndkGetChannelListEnd(nativeHandle, channListRetriever) == BRE_RET_SUCCESS;
	}

	/**
	 * Requests batches of 10 for the DAB standard and keeps calling Next until the retriever's
	 * remain field reads 0. It then calls End and takes the list from the retriever. If First
	 * fails, or Next fails before remain reaches 0, the result is null. If First already leaves
	 * remain at 0, the loop ends on its first pass with no Next call.
	 */
	public List<T1ChannelInfo> getDABChannelList() {
		List<T1ChannelInfo> channelList = null;
		T1ChannelListRetriever chList = new T1ChannelListRetriever();
		chList.standard = T1ChannelListRetriever.BROADCAST_DAB;
		chList.count = 10;
		if (getChannelListFirst(chList)) {
			do {
				if (chList.remain == 0) {
					getChannelListEnd(chList);
					channelList = chList.getChannelList();
					break;
				}
			} while (getChannelListNext(chList));
		}
		return channelList;
	}

	/**
	 * Same batch loop as getDABChannelList, for the DVB-T standard.
	 */
	public List<T1ChannelInfo> getDVBTChannelList() {
		List<T1ChannelInfo> channelList = null;
		T1ChannelListRetriever chList = new T1ChannelListRetriever();
		chList.standard = T1ChannelListRetriever.BROADCAST_DVBT;
		chList.count = 10;
		if (getChannelListFirst(chList)) {
			do {
				if (chList.remain == 0) {
					getChannelListEnd(chList);
					channelList = chList.getChannelList();
					break;
				}
			} while (getChannelListNext(chList));
		}
		return channelList;
	}

	/**
	 * Same batch loop as getDABChannelList, for the ISDB-T standard.
	 */
	public List<T1ChannelInfo> getISDBTChannelList() {
		List<T1ChannelInfo> channelList = null;
		T1ChannelListRetriever chList = new T1ChannelListRetriever();
		chList.standard = T1ChannelListRetriever.BROADCAST_ISDBT;
		chList.count = 10;
		if (getChannelListFirst(chList)) {
			do {
				if (chList.remain == 0) {
					getChannelListEnd(chList);
					channelList = chList.getChannelList();
					break;
				}
			} while (getChannelListNext(chList));
		}
		return channelList;
	}

	/**
	 * Same batch loop as getDABChannelList, for the ATSC-M/H standard.
	 */
	public List<T1ChannelInfo> getATSCMHChannelList() {
		List<T1ChannelInfo> channelList = null;
		T1ChannelListRetriever chList = new T1ChannelListRetriever();
		chList.standard = T1ChannelListRetriever.BROADCAST_ATSC_MH;
		chList.count = 10;
		if (getChannelListFirst(chList)) {
			do {
				if (chList.remain == 0) {
					getChannelListEnd(chList);
					channelList = chList.getChannelList();
					break;
				}
			} while (getChannelListNext(chList));
		}
		return channelList;
	}

	public boolean clearChannelInfo() {
		return ndkClearChannelInfo(nativeHandle) == BRE_RET_SUCCESS;
	}

	/**
	 * channKeyString selects the channel whose events are listed. The get*EventList helpers build
	 * it with T1ChannelKey.toTuneString.
	 */
	public boolean getEpgListFirst(String channKeyString, T1EpgListRetriever epgListRetriever) {
		return ndkGetEpgListFirst(nativeHandle, channKeyString, epgListRetriever) == BRE_RET_SUCCESS;
	}

	public boolean getEpgListNext(T1EpgListRetriever epgListRetriever) {
		return ndkGetEpgListNext(nativeHandle, epgListRetriever) == BRE_RET_SUCCESS;
	}

	public boolean getEpgListEnd(T1EpgListRetriever epgListRetriever) {
		return ndkGetEpgListEnd(nativeHandle, epgListRetriever) == BRE_RET_SUCCESS;
	}

	/**
	 * Same First/Next/End loop as the channel helpers, in batches of 10, using the channel-list
	 * standard constant for DVB-T. channKey must not be null, since toTuneString is called on it
	 * before any native call. Returns null if First fails or Next fails before remain reaches 0.
	 */
	public List<T1EventInfo> getDVBTEventList(T1ChannelKey channKey) {
		List<T1EventInfo> EventList = null;
		T1EpgListRetriever epgList = new T1EpgListRetriever();
		epgList.standard = T1ChannelListRetriever.BROADCAST_DVBT;
		epgList.count = 10;
		if (getEpgListFirst(channKey.toTuneString(), epgList)) {
			do {
				if (epgList.remain == 0) {
					getEpgListEnd(epgList);
					EventList = epgList.getEventList();
					break;
				}
			} while (getEpgListNext(epgList));
		}
		return EventList;
	}

	/**
	 * Same event loop as getDVBTEventList, for ISDB-T.
	 */
	public List<T1EventInfo> getISDBTEventList(T1ChannelKey channKey) {
		List<T1EventInfo> EventList = null;
		T1EpgListRetriever epgList = new T1EpgListRetriever();
		epgList.standard = T1ChannelListRetriever.BROADCAST_ISDBT;
		epgList.count = 10;
		if (getEpgListFirst(channKey.toTuneString(), epgList)) {
			do {
				if (epgList.remain == 0) {
					getEpgListEnd(epgList);
					EventList = epgList.getEventList();
					break;
				}
			} while (getEpgListNext(epgList));
		}
		return EventList;
	}

	/**
	 * Same event loop as getDVBTEventList, for ATSC-M/H.
	 */
	public List<T1EventInfo> getATSCMHEventList(T1ChannelKey channKey) {
		List<T1EventInfo> EventList = null;
		T1EpgListRetriever epgList = new T1EpgListRetriever();
		epgList.standard = T1ChannelListRetriever.BROADCAST_ATSC_MH;
		epgList.count = 10;
		if (getEpgListFirst(channKey.toTuneString(), epgList)) {
			do {
				if (epgList.remain == 0) {
					getEpgListEnd(epgList);
					EventList = epgList.getEventList();
					break;
				}
			} while (getEpgListNext(epgList));
		}
		return EventList;
	}

	public boolean clearEventInfo() {
		return ndkClearEpgInfo(nativeHandle) == BRE_RET_SUCCESS;
	}

	/**
	 * Year, month and day are passed to the native side unchanged.
	 */
	public boolean clearPastEventInfo(int year, int month, int day) {
		return ndkClearPastEpgInfo(nativeHandle, year, month, day) == BRE_RET_SUCCESS;
	}

	protected String getStringParam(int paramId) {
		// 최대 길이 4k
		byte[] buf = new byte[4096];
		// Holder for the byte length the native side writes back.
		MutableInteger bufLen = new MutableInteger();
		if (ndkGetParam(nativeHandle, paramId, buf, bufLen) != BRE_RET_SUCCESS) {
			return null;
		}
		// The reported length includes a trailing null byte, so one byte is dropped. Example: a
		// reply of "1.2" plus a terminator gives bufLen 4, and the string is built from 3 bytes
		// using the platform default charset.
		return new String(buf, 0, bufLen.value - 1); // Null Character 제거
	}

	/**
	 * Succeeds only if the native call succeeds and reports exactly 4 bytes. The bytes are then
	 * decoded as little-endian. Example: bytes 2C 01 00 00 give 300. The value is read into a long
	 * and narrowed to int, keeping its low 32 bits, so 0xFFFFFFFF comes out as -1.
	 */
	protected boolean getIntParam(int paramId, MutableInteger val) {
		byte[] buf = new byte[4];
		MutableInteger bufLen = new MutableInteger();
		if (ndkGetParam(nativeHandle, paramId, buf, bufLen) != BRE_RET_SUCCESS || bufLen.value != 4)
			return false;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);
		ByteReader reader = new ByteReader(inputStream);
		try {
			/* long used to cover uint32_t value */
			long rv = reader.readInt32LE();
			val.value = (int) rv;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Encodes the value as 4 little-endian bytes, so 300 becomes 2C 01 00 00. The result depends
	 * only on the native return code; the success holder is not read.
	 */
	protected boolean setIntParam(int paramId, int val) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(os);
		try {
			writer.writeInt32LE(val);
		} catch (IOException e) {
			e.printStackTrace();
		}

		MutableBoolean success = new MutableBoolean();
		if (ndkSetParam(nativeHandle, paramId, os.toByteArray(), success) != BRE_RET_SUCCESS) {
			return false;
		}
		return true;
	}

	/**
	 * Sends the string's bytes in the platform default charset with no terminating null added. val
	 * must not be null.
	 */
	protected boolean setStringParam(int paramId, String val) {
		MutableBoolean success = new MutableBoolean();
		return ndkSetParam(nativeHandle, paramId, val.getBytes(), success) == BRE_RET_SUCCESS;
	}

	/**
	 * Returns -1 when the parameter cannot be read. The int getters below use the same -1 sentinel
	 * unless noted.
	 */
	public int getNumOfScanChannel() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(BRE_GET_NUM_OF_SCAN_CHANNEL, val))
			return -1;
		return val.value;
	}

	/**
	 * Falls back to true when the read fails, unlike isBatteryCharging, which falls back to false.
	 * Any non-zero value counts as true.
	 */
	public boolean hasBattery() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_HAS_BATTERY, val))
			return true;
		return val.value != 0;
	}

	public boolean isBatteryCharging() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_BATTERY_IS_CHARGING, val))
			return false;
		return val.value != 0;
	}

	public int getInbandPower() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_HW_INBANDPOWER, val))
			return -1;
		return val.value;
	}

	public int getSNR() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_HW_SNR, val))
			return -1;
		return val.value;
	}

	public int getBER() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_HW_BER, val))
			return -1;
		return val.value;
	}

	public String getHardwareVersion() {
		return getStringParam(RCV_GET_HARDWARE_VERSION);
	}

	public String getFirmwareVersion() {
		return getStringParam(RCV_GET_FIRMWARE_VERSION);
	}

	/**
	 * Reads the whole raw resource into one buffer sized by available() and closes the stream in
	 * finally. It then hands the image to the native side in a single call. Returns false without
	 * calling native if reading throws.
	 */
	public boolean upgradeReceiverFirmware(int resourceId) {
		// 파일 내용을 읽어서 Native로 전달한다.
		InputStream is = applicationContext.getResources().openRawResource(resourceId);
		byte[] buf = null;
		try {
			buf = new byte[is.available()];
			is.read(buf);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Cannot read the FIRMWARE from the resource");
			return false;
		} finally {
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return ndkUpgradeReceiverFirmware(nativeHandle, buf) == BRE_RET_SUCCESS;
	}

	/** 수신기 UTC 현재 시간을 가져온다. */
	public long getAirTime() {
		return ndkGetAirTime(nativeHandle);
	}

	/** 수신기 Local 현재 시간을 가져온다. */
	public long getAirTimeLocal() {
		// Air time is in seconds while TimeZone.getOffset takes and returns milliseconds, hence
		// the two conversions. Example: 1,700,000,000 s in a +9h zone gives an offset of
		// 32,400,000 ms, so 32,400 s is added. The offset is taken at that instant, so daylight
		// saving applies. A value of 0 is passed through as 0 rather than shifted.
		long utcTime = getAirTime();
		if (utcTime == 0)
			return 0;
		return utcTime + TimeZone.getDefault().getOffset(utcTime * 1000) / 1000;
	}

	public int getSignalStrength() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_SIGNAL_STRENGTH, val))
			return -1;
		return val.value;
	}

	public int getBatteryLevel() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_BATTERY_LEVEL, val))
			return -1;
		return val.value;
	}

	public int getAutoShutdownTime() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_AUTOSHUTDOWNTIME, val))
			return -1;
		return val.value;
	}

	/**
	 * Setters of this form return 1 when the native side accepts the value and 0 otherwise, not
	 * the BRE_RET codes.
	 */
	public int setAutoShutdownTime(int minute) {
		return setIntParam(RCV_SET_AUTOSHUTDOWNTIME, minute) ? 1 : 0;
	}

	public int getBufferedBytes() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_BUFFERED_BYTES, val))
			return -1;
		return val.value;
	}

	public int getUsbMode() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_USB_MODE, val))
			return -1;
		return val.value;
	}

	public int getPlatformId() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_PLATFORM_ID, val))
			return -1;
		return val.value;
	}

	public int setUsbMode(int mode) {
		return setIntParam(RCV_SET_USB_MODE, mode) ? 1 : 0;
	}

	public int getGatewayUse() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_GATEWAY_USE, val))
			return -1;
		return val.value;
	}

	public int setGatewayUse(int use) {
		return setIntParam(RCV_SET_GATEWAY_USE, use) ? 1 : 0;
	}

	public int getClientPlatform() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_CLIENT_PLATFORM, val))
			return -1;
		return val.value;
	}

	public int setClientPlatform(int platform) {
		return setIntParam(RCV_SET_CLIENT_PLATFORM, platform) ? 1 : 0;
	}

	// 원격을 통해서도 수신기의 전원을 끌 수 있다.
	public int setRemotePowerOff() {
		// Sends the power-off request as the int parameter value 0.
		return setIntParam(RCV_SET_REMOTE_POWER_OFF, 0) ? 1 : 0;
	}

	public int setEnableSubscribeMessage(boolean enable) {
		return setIntParam(BRE_SET_ENABLE_SUBSCRIBE_MESSAGE, enable ? 1 : 0) ? 1 : 0;
	}

	/**
	 * Sends the path as a string parameter; it must not be null.
	 */
	public boolean setDumpTsPath(String path) {
		return setStringParam(DMX_SET_DUMP_TS, path);
	}

	public int setEpgSaveTerm(int nSecond) {
		return setIntParam(DMX_SET_EPG_SAVE_TERM, nSecond) ? 1 : 0;
	}

	public int setH264Support(boolean useH264Support) {
		return setIntParam(DMX_SET_H264_SUPPORT, useH264Support ? 1 : 0) ? 1 : 0;
	}

	public int setAACSupport(boolean useAACSupport) {
		return setIntParam(DMX_SET_AAC_SUPPORT, useAACSupport ? 1 : 0) ? 1 : 0;
	}

	public int setAC3Support(boolean useAC3Support) {
		return setIntParam(DMX_SET_AC3_SUPPORT, useAC3Support ? 1 : 0) ? 1 : 0;
	}

	public int setVideoResolutionLimitConfig(int limitType) {
		return setIntParam(DEC_SET_VIDEO_RESOLUTION_LIMIT, limitType) ? 1 : 0;
	}

	public int setPESBufferingTimeConfig(int configTime) {
		return setIntParam(DEC_SET_PES_BUFFERING_TIME, configTime) ? 1 : 0;
	}

	public int setServiceType(int serviceType) {
		return setIntParam(DMX_SET_SERVICE_TYPE, serviceType) ? 1 : 0;
	}

	public int setAddPIDForTS(int pidForTS) {
		return setIntParam(DMX_SET_ADD_PID_FOR_TS, pidForTS) ? 1 : 0;
	}

	public int setSubPIDForTS(int pidForTS) {
		return setIntParam(DMX_SET_SUB_PID_FOR_TS, pidForTS) ? 1 : 0;
	}

	/**
	 * Returns 0 rather than -1 on failure, so 0 covers both "nothing buffered" and a failed read.
	 */
	public int getAvailableTSByte() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(DMX_GET_AVAILABLE_TS_BYTE, val))
			return 0;
		return val.value;
	}

	/**
	 * The native side writes straight into the caller's array. The return value is the length it
	 * reported, or 0 on failure.
	 */
	public int getTSData(byte[] tsData) {
		MutableInteger retDataLen = new MutableInteger();
		if (ndkGetParam(nativeHandle, DMX_GET_TS_DATA, tsData, retDataLen) != BRE_RET_SUCCESS) {
			return 0;
		}
		return retDataLen.value;
	}

	public int setConfirmMessage(int val) {
		return setIntParam(DMX_SET_CONFIRM_MESSAGE, val) ? 1 : 0;
	}

	public String getCASSystemName() {
		return getStringParam(RCV_GET_CAS_SYSTEM_NAME);
	}

	public String getCASStatus() {
		return getStringParam(RCV_GET_CAS_STATUS);
	}

	public String getCASEmmService() {
		return getStringParam(RCV_GET_CAS_EMM_SERVICE);
	}

	public String getCASEcmService() {
		return getStringParam(RCV_GET_CAS_ECM_SERVICE);
	}

	public String getCASProductInfo() {
		return getStringParam(RCV_GET_CAS_PRODUCT_INFO);
	}

	public String getCASComponentVersion() {
		return getStringParam(RCV_GET_CAS_COMPONENT_VERSION);
	}

	/**
	 * Fetches the event's parameter bytes from the native side and converts them with
	 * StringConvert.
	 */
	public String paramToString(int event) {
		byte[] nData = ndkParamToByteArray(event);
		return StringConvert.byteToString(nData);
	}

	public boolean parseParams() {
		return ndkParseParams();
	}

	/**
	 * 수신기에 Tune 을 설정한다.
	 *
	 * @param tune
	 *            tune 정보 문자열
	 * @return tune 설정 성공 시 true <br>
	 *         tune 설정 실패 시 false
	 */
	public boolean setReceiverTune(String tune) {
		return setStringParam(BRE_SET_RECEIVER_TUNE, tune);
	}

	/**
	 * 수신기의 Tune parameter 를 초기화 한다
	 *
	 * @return tune 초기화 성공 시 true <br>
	 *         tune 초기화 실패 시 false <br>
	 */
	public boolean setReceiverStop() {
		return setIntParam(BRE_SET_RECEIVER_STOP, 0);
	}

	public String getSerialNumber() {
		return getStringParam(RCV_GET_SERIAL_NUMBER);
	}

	public String getCasSerialNumber() {
		return getStringParam(RCV_GET_CAS_SERIAL_NUMBER);
	}

	/**
	 * Two native reads: first the PID count as an int parameter, then a buffer of count times 4
	 * bytes filled with the PIDs. Each PID is decoded as a little-endian int. Example: a count of
	 * 3 gives a 12-byte buffer and three entries. Returns null if either read fails, and an empty
	 * array for a count of 0. If decoding stops early, the remaining entries stay 0.
	 */
	public int[] getCasEcmPids() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(RCV_GET_CAS_ECM_PID_NUMBER, val))
			return null;

		int[] ecmPids = new int[val.value];
		byte[] buf = new byte[val.value * 4];
		MutableInteger bufLen = new MutableInteger();

		if (ndkGetParam(nativeHandle, RCV_GET_CAS_ECM_PID, buf, bufLen) != BRE_RET_SUCCESS) {
			return null;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);
		ByteReader reader = new ByteReader(inputStream);
		try {
			for (int i = 0; i < val.value; i++)
				ecmPids[i] = (int) reader.readInt32LE();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ecmPids;
	}

	/**
	 * Same two-step count-then-list read as getCasEcmPids, for the EMM PIDs.
	 */
	public int[] getCasEmmPids() {
		MutableInteger val = new MutableInteger();

		if (!getIntParam(RCV_GET_CAS_EMM_PID_NUMBER, val))
			return null;

		int[] emmPids = new int[val.value];
		byte[] buf = new byte[val.value * 4];
		MutableInteger bufLen = new MutableInteger();

		if (ndkGetParam(nativeHandle, RCV_GET_CAS_EMM_PID, buf, bufLen) != BRE_RET_SUCCESS) {
			return null;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);
		ByteReader reader = new ByteReader(inputStream);
		try {
			for (int i = 0; i < val.value; i++)
				emmPids[i] = (int) reader.readInt32LE();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return emmPids;
	}

	/**
	 * Returns 0 rather than -1 when the read fails.
	 */
	public int getACMediaSource() {
		MutableInteger val = new MutableInteger();
		if (!getIntParam(DEC_GET_AC_MEDIA_SOURCE, val))
			return 0;
		return val.value;
	}

	/**
	 * The object is turned into a native int handle, which is then sent as the int parameter
	 * value.
	 */
	public boolean setMainActivity(Object xmgActivity) {
		int hnd = ndkGetObjectHandle(xmgActivity);
		return setIntParam(DEC_SET_AC_MAIN_ACTIVITY, hnd);
	}

	/**
	 * Returns the native boolean directly instead of comparing against BRE_RET_SUCCESS.
	 */
	public boolean sendEngineMessage(int Msg, int d1, int d2) {
		return ndkSendMessage(nativeHandle, Msg, d1, d2);
	}

	/**
	 * Loads, in fixed order, the shared runtime library, then at most one decoder library picked
	 * by jcfgStandard, then the engine library. Called only from create's first run, so changing
	 * jcfgStandard later has no effect until destroy and create run again.
	 */
	protected void loadNativeLibraries() {
		System.loadLibrary("stlport_shared");

		if (jcfgStandard == JCFG_STANDARD.DVBT) {
			System.loadLibrary("MGFFmpegAndroid");
		} else if (jcfgStandard == JCFG_STANDARD.OneSeg_Japan) {
			System.loadLibrary("mgonesegjpnplayer");
		} else if (jcfgStandard == JCFG_STANDARD.OneSeg_Brazil) {
			System.loadLibrary("mgonesegbrzplayer");
		} else if (jcfgStandard == JCFG_STANDARD.ATSC_MH) {
			System.loadLibrary("MGFFmpegATSCAndroid");
		} else if (jcfgStandard == JCFG_STANDARD.DAB) {
			System.loadLibrary("ICMGDecoderAndroid");
		}
		System.loadLibrary("brengine");
	}

	protected native int ndkOpenLog(String logFileName, int countOldLog);

	protected native int ndkCloseLog();

	/**
	 * The handle returned here is stored in nativeHandle. ndkOpenLog, ndkCloseLog,
	 * ndkSetApplicationContext, the event parameter natives and the object-handle natives take no
	 * engine handle; the others take it as their first argument.
	 */
	protected native int ndkCreate();

	protected native int ndkDestroy(int nativeHandle);

	protected native int ndkSetApplicationContext(Object applicationContext);

	protected native int ndkInitialize(int nativeHandle, String rcvId);

	protected native int ndkFinalize(int nativeHandle);

	protected native int ndkSetVideoView(int nativeHandle, View view);

	protected native int ndkSetView(int nativeHandle, View view, int viewType, Object tag);

	protected native int ndkSubscribeMessage(int nativeHandle, long subscribeMask);

	protected native int ndkUnsubscribeMessage(int nativeHandle, long subscribeMask);

	protected native int ndkConnect(int nativeHandle, String rcvId);

	protected native int ndkTune(int nativeHandle, String rcvId);

	protected native int ndkPlay(int nativeHandle);

	protected native int ndkStop(int nativeHandle);

	protected native int ndkStartScan(int nativeHandle, String option);

	protected native int ndkStopScan(int nativeHandle, int save);

	protected native int ndkPauseScan(int nativeHandle);

	protected native int ndkResumeScan(int nativeHandle);

	protected native int ndkPrepareRecord(int nativeHandle, String rcvId);

	protected native int ndkStartRecord(int nativeHandle);

	protected native int ndkStopRecord(int nativeHandle);

	protected native int ndkGetCurrentRecordName(int nativeHandle, T1RecordName recordName);

	protected native int ndkPrepareFilePlay(int nativeHandle, String fileName);

	protected native int ndkStartFilePlay(int nativeHandle);

	protected native int ndkPauseFilePlay(int nativeHandle);

	protected native int ndkResumeFilePlay(int nativeHandle);

	protected native int ndkRestartFilePlay(int nativeHandle);

	protected native int ndkStopFilePlay(int nativeHandle);

	protected native int ndkSetPositionFilePlay(int nativeHandle, long seconds);

	protected native long ndkGetPositionFilePlay(int nativeHandle);

	protected native long ndkGetCurrentFileDuration(int nativeHandle);

	protected native String ndkGetCurrentFilePlayName(int nativeHandle);

	protected native int ndkGetFileProperty(int nativeHandle, String fileName, T1RecFileProperty recordProperty);

	protected native int ndkSwitchStreamMode(int nativeHandle, int mode);

	protected native int ndkClearDataStorage(int nativeHandle);

	protected native int ndkRollbackDataStorage(int nativeHandle);

	protected native int ndkSetChannelList(int nativeHandle, int opCode, T1ChannelListRetriever channListRetriever);

	protected native int ndkSelectAudio(int nativeHandle, int selectOption, byte[] buffer);

	protected native int ndkGetStatus(int nativeHandle, T1Status status);

	protected native int ndkGetLastError(int nativeHandle, T1Error lastError);

	protected native int ndkGetChannelListFirst(int nativeHandle, T1ChannelListRetriever channListRetriever);

	protected native int ndkGetChannelListNext(int nativeHandle, T1ChannelListRetriever channListRetriever);

	protected native int ndkGetChannelListEnd(int nativeHandle, T1ChannelListRetriever channListRetriever);

	protected native int ndkClearChannelInfo(int nativeHandle);

	protected native int ndkGetEpgListFirst(int nativeHandle, String condString, T1EpgListRetriever epgListRetriever);

	protected native int ndkGetEpgListNext(int nativeHandle, T1EpgListRetriever epgListRetriever);

	protected native int ndkGetEpgListEnd(int nativeHandle, T1EpgListRetriever epgListRetriever);

	protected native int ndkClearEpgInfo(int nativeHandle);

	protected native int ndkClearPastEpgInfo(int nativeHandle, int year, int month, int day);

	/** Set Parameter */
	protected native int ndkSetParam(int nativeHandle, int paramId, byte[] pParam, MutableBoolean complete);

	/** Get Parameter */
	protected native int ndkGetParam(int nativeHandle, int paramId, byte[] pParam, MutableInteger ParamSize);

	/** 이벤트가 수신한 파라미터를 스트링으로 같는다. */
	protected native String ndkParamToString(int nEvent);

	/** 이벤트가 수신한 파라미터를 byte 배열을 같는다. */
	protected native byte[] ndkParamToByteArray(int nEvent);

	/** 이벤트가 수신한 파라미터를 해독해 뽑아와야 한다. */
	protected native boolean ndkParseParams();

	protected native int ndkUpgradeReceiverFirmware(int nativeHandle, byte[] binImage);

	protected native long ndkGetAirTime(int nativeHandle);

	/**
	 * Sends message to Handler object.<br>
	 * If target handler is not set, returns "FALSE" value.
	 */
	protected native boolean ndkSendMessage(int nativeHandle, int eventId, int param1, int param2);

	/**
	 * Gives the int handle that setMainActivity sends as a parameter value.
	 */
	protected native int ndkGetObjectHandle(Object object);

	protected native void ndkReleaseObjectHandle(int handle);

	protected native Object ndkObjectByHandle(int handle);

	/**
	 * Out-parameter holder, because Java passes ints by value. ndkGetParam writes the reply length
	 * into it, and getIntParam uses one to return the decoded value.
	 */
	protected class MutableInteger {
		public int value;
	}

	/**
	 * Holder passed to ndkSetParam; the methods here never read its value.
	 */
	protected class MutableBoolean {
		public boolean value;
	}
}

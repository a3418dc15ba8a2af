/*
 * Runs the splash screen that brings up the shared BREngine and routes to the next screen once a
 * device connects. The constructor validates Parameter and copies its options into global Constant
 * fields. onCreate sets up record file info, creates and initializes the engine with retries,
 * installs a connection handler and then calls connect. On a connection event the handler finishes
 * the splash, clears exitApplication and starts either the main screen or the channel scan screen.
 * onStop drops the handler and the engine reference, and kills the whole application unless that
 * flag was cleared first.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenlavo.DecisionQuery;
import com.fenlavo.MessageHandler;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;

import java.io.File;

import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SplashActivityCore {
	private static final String TAG = "T1Honeycomb.core";
	private static final String LogPrefix = "SplashActivityCore-";
	
	/**
	 * Integer outcome codes 1 and 2, named for finishing the app and for a file-only mode.
	 */
	public static class QueryResult {
		public final static int FINISH_APP = 1;
		public final static int USE_FILEONLY_MODE = 2;
	}
	
	/**
	 * Host settings; the constructor checks the activity and layout id, and the rest are read in
	 * onCreate and in the engine handler.
	 */
	public static class Parameter {
		// - MANDATORY
		public Activity activity = null;
		public int splash_activity_layout = -1;

		// - OPTIONAL
		public DecisionQuery queryActionNoDevice = null;

		//- ENGINE INFO
		public BREngine.JCFG_STANDARD engineStandard;
		public String engineInitString;
		public String engineStorageFilename;
		public File engineStorageFileLocation;
		public String engineConnectString;
		public MessageHandler engineMsgPreHandler;
		public MessageHandler engineMsgPostHandler;

		// - RECORD INFO
		public File recordFileLocation;
		public String recordingMetadataFilename;
		
		//- Other
		public Class<?> MainScreenClass;

		public Class<?> ChannelScanClass;
		/**
		 * When true, a connection opens the channel scan screen if the engine has no saved
		 * channels, and the main screen otherwise.
		 */
		public boolean useScanActivityJump;
		
		//- Options
		//! 중복 채널 사용 여부
		public boolean useDuplicateChannel;
		//! 중복 채널 수
		public int dupeChannelCount;
		//! 방송 시간 시프트(ms)
		public long airTimeShiftMilli;
		//! 디바이스에서 받은 방송시간을 표시 할 것인지 결정
		public boolean displayDetectedAirTime;
		
		/**
		 * Duplicate channels start off with a count of 0; the other options keep Java defaults
		 * (false, 0, null).
		 */
		public Parameter() {
			useDuplicateChannel = false;
			dupeChannelCount = 0;
		}
	}
	
	private Parameter param;

	DataManager dataManager;
	BREngine engine;
	
	/**
	 * Starts true, so onStop kills the application unless a successful connection has cleared it
	 * through preventApplicationExit.
	 */
	private boolean exitApplication = true;
	
	
	
	/**
	 * Besides validating, writes the duplicate-channel and air-time options into static Constant
	 * fields, so the most recently constructed instance sets them for the whole app.
	 */
	public SplashActivityCore(Parameter param) throws Exception {
		UniLog.FUNCTION_START(TAG, param);
		if (param == null) {
			throw new Exception(LogPrefix + "param is null");
		}
		
		if (param.activity == null) 	
			throw new Exception(LogPrefix + "pairActivity is null");
		
		if (param.splash_activity_layout == -1)	
			throw new Exception(LogPrefix + "param.splash_activity_layout is -1");
		this.param = param;
		
		// 전역 설정값 적용
		com.fenlavo.t1data.Constant.useDuplicateChannel = param.useDuplicateChannel;
		com.fenlavo.t1data.Constant.channelDupeCount = param.dupeChannelCount;
		Constant.airTimeShiftMilli = param.airTimeShiftMilli;
		Constant.displayDetectedAirTime = param.displayDetectedAirTime;
		UniLog.FUNCTION_RETURN(TAG);
	};

	/**
	 * Returns null instead of throwing when validation fails, after logging the stack trace.
	 */
	public static SplashActivityCore newInstance(final Parameter param) {
		UniLog.FUNCTION_START(TAG, param);
		SplashActivityCore res = null;
		try {
			res = new SplashActivityCore(param);
		} catch (Exception e) {
			e.printStackTrace();
			UniLog.e(TAG, "Class init error");
		}
		UniLog.FUNCTION_RETURN(TAG, res);
		return res;
	}

	public void showNoDeviceAlert() {
		UniLog.FUNCTION_START(TAG);

		AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(param.activity);
		ResourceFinder resFinder = ResourceFinder.getInstance();

		// findResourceId gives 0 for a missing string, and any 0 selects the fallback texts below.
		int dialog_no_device_title = resFinder.findResourceId("string", "dialog_no_device_title");
		int dialog_no_device_description = resFinder.findResourceId("string", "dialog_no_device_description");
		int dialog_no_device_ok_btn = resFinder.findResourceId("string", "dialog_no_device_ok_btn");
		
		// Both the OK button and a back key release finish the splash activity, which leads to
		// onStop and, with exitApplication still true, kills the app.
		DialogInterface.OnClickListener performExit = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UniLog.i(TAG, "NoDeviceAlert Dialog - OK clicked");
				param.activity.finish();
			}
		};

		// fall back to built-in texts when any resource is missing
		if(dialog_no_device_title == 0 || dialog_no_device_description == 0 || dialog_no_device_ok_btn == 0) {
			dlgBuilder.setTitle("Accessory Error");
			dlgBuilder.setMessage("Could not connect to accessory. Application will be terminated.");
			dlgBuilder.setPositiveButton("Ok", performExit);
		} else {
			dlgBuilder.setTitle(dialog_no_device_title);
			dlgBuilder.setMessage(dialog_no_device_description);
			dlgBuilder.setPositiveButton(dialog_no_device_ok_btn, performExit);
		}

		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				UniLog.FUNCTION_START(TAG, dialog, keyCode, event);
				// Only the release of the back key is consumed; every other key event returns
				// false to the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					UniLog.i(TAG, "NoDeviceAlert Dialog - Back key pressed");
					param.activity.finish();
					UniLog.FUNCTION_RETURN(TAG, "true");
					return true;
				}
				UniLog.FUNCTION_RETURN(TAG, "false");
				return false;
			}
		});

		dlgBuilder.show();
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void preventApplicationExit() {
		UniLog.FUNCTION_CALL(TAG);
		exitApplication = false;
	}

	/**
	 * Record info and engine creation come before initialize, and the handler is installed before
	 * connect so it is in place when connect runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG, savedInstanceState);
		param.activity.setContentView(param.splash_activity_layout);
		EtcUtil.disableScreenOff(param.activity);
		param.activity.getActionBar().hide();

		// 0. Record INFO Init
		// Data Manager Init
		dataManager = DataManager.getInstance();
		dataManager.initializeRecordFileInfo(param.recordFileLocation, param.recordingMetadataFilename);
		
		// 1. Engine Init
		engine = BREngine.getInstance();
		engine.incRefCount();
		
		engine.jcfgStandard = param.engineStandard;
		engine.create(param.activity.getApplicationContext());
		// For example, engineInitString "mode=1;" with location /sdcard/app and filename engine.db
		// gives "mode=1; storage-filepath=/sdcard/app/engine.db; ".
		String initString = String.format("%s storage-filepath=%s%s%s; ", 
				param.engineInitString,
				param.engineStorageFileLocation.getAbsolutePath(),
				File.separator,
				param.engineStorageFilename);
		
		// retry engine initialize up to 10 times
		boolean initSuccess = false;
		// Up to 10 attempts 500 ms apart, blocking onCreate for about five seconds at worst.
		for (int i=0;i<10;i++) {
			UniLog.i(TAG, "BRENGINE-INIT = %s", initString);
			if (engine.initialize(initString)) {
				initSuccess = true;
				break;
			}
			UniLog.e(TAG, "!@#!@#!@#!@#!@# Engine Init failed !~#!@#!@#!@#!@#!@#");
			EtcUtil.Sleep(500);
		}
		
		// Success?
		if (!initSuccess) {
			Toast.makeText(param.activity, "Critical Error.. Engine init failed", Toast.LENGTH_SHORT).show();
			param.activity.finish();
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		engine.setEventHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UniLog.FUNCTION_START(TAG, "Engine Message Handler", msg);
				if (msg.what == T1Message.Receiver.CONNECTION) {
					// A pre-handler that returns true skips both the routing below and the
					// post-handler.
					if (SafeCall.handleMessage(param.engineMsgPreHandler, msg)) {
						UniLog.i(TAG, "Massage pre-handled. skip more handling.");
						return;
					}
					// arg1 2: connection
					if (msg.arg1 == 2 && msg.arg2 == 0) {
						UniLog.i(TAG, "CONNECTION Message received");
						// Device Connected
						param.activity.finish();
						preventApplicationExit();
						if (param.useScanActivityJump) {
							if (engine.getNumOfScanChannel() > 0) {
								UniLog.i(TAG, "Saved channel found. goto MainScreen");
								param.activity.startActivity(new Intent(param.activity, param.MainScreenClass));
							} else {
								UniLog.i(TAG, "Saved channel not exists. goto ChannelScan");
								param.activity.startActivity(new Intent(param.activity, param.ChannelScanClass));
							}
						} else {
							UniLog.i(TAG, "Not using ScanActivity Jump. directly goto MainScreen");
							param.activity.startActivity(new Intent(param.activity, param.MainScreenClass));
						}
					// arg1 1: attachment, arg2 2 or 3: device not usable
					} else if (msg.arg1 == 1
							&& (msg.arg2 == 2
									|| msg.arg2 == 3)) {
						UniLog.e(TAG, "Could not found Device");
						if (param.queryActionNoDevice == null) {
							showNoDeviceAlert();
						}
					}
				} else {
					UniLog.w(TAG, "Unexpected message " + msg.what);
				}
				// Runs for every message the pre-handler did not consume, including unexpected
				// ones.
				SafeCall.handleMessage(param.engineMsgPostHandler, msg);
				UniLog.FUNCTION_RETURN(TAG, "Engine Message Handler");
			}
		});

		// 2. Engine connect
		if (!engine.connect(param.engineConnectString)) {
			Toast.makeText(param.activity, "Engine connect failed", Toast.LENGTH_SHORT).show();
			param.activity.finish();
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		UniLog.FUNCTION_RETURN(TAG);
		return;
	}

	public void onRestart() {
		UniLog.FUNCTION_CALL(TAG);
	}

	public void onStart() {
		UniLog.FUNCTION_CALL(TAG);
	}

	public void onResume() {
		UniLog.FUNCTION_CALL(TAG);
	}

	public void onPause() {
		UniLog.FUNCTION_CALL(TAG);
	}

	public void onStop() {
		UniLog.FUNCTION_START(TAG);
		
		// Detaches this screen's handler before the engine reference is released.
		engine.setEventHandler(null);
		engine.decRefCount();
		if (exitApplication)
			EtcUtil.forceKillApplication(param.activity);
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void onDestroy() {
		UniLog.FUNCTION_CALL(TAG);
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		UniLog.FUNCTION_CALL(TAG, keyCode, event);
	}
}

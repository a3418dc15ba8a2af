/*
 * Shows the battery level as an ongoing status-bar notification and pops a one-time dialog when an
 * unplugged battery falls to a threshold. One instance is created and started by initInstance and
 * torn down by cleanupInstance. start takes a reference on the BREngine, posts the first
 * notification, then starts a Handler loop. Every five seconds that loop reads the level, picks
 * one of eleven icons (charging or not) and posts the notification again. getLevel is the shared
 * step: it stores the raw percentage in level, drives the low-battery dialog and returns a
 * ten-percent bucket used as the icon index.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class BatteryLevelValue {
	private static final String BATTERY_LEVEL_NOTIFICATION_TAG = "Battery level notification tag";
	private static final int MSG_BATTERY_LEVEL = 10000;
	private static final int NOTI_ID = 10001; 
	private static final int ICON_COUNT = 11;
	private static final int TIMER_CYCLE = 1000 * 5;
	private final static String TAG = "T1Honeycomb.core";  
	
	private static String BatteryLevel;
	private static String BatteryCharging;
	private static BatteryLevelValue instance;
	
	private BREngine engine = null;
	private Activity ownerActivity = null;
	private NotificationManager notiMgr = null;
	private Notification notification = null;
	
	private ResourceFinder resFinder;
	private boolean isRunning = false;
	private int level;
	private int currentLevel;
	private int lastLevel;
	private int lowBattValue;
	private int[] levelIconId = new int[ICON_COUNT];
	private int[] levelIconChargingId = new int[ICON_COUNT];
	private boolean isLowBattNotified = false;
	
	/**
	 * Polls only while isRunning is true and queues itself again each time, so clearing isRunning
	 * in stop ends the loop at the next message; a message of any what value triggers a poll.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning) {
				currentLevel = getLevel();
				// A -1 bucket means the engine reported a negative level. The first failure after
				// a valid read reuses that read's bucket. A second failure in a row, with
				// lastLevel already -1, falls back to bucket 0. lastLevel stays -1 until a valid
				// read comes back.
				if (currentLevel == -1) {
					if (currentLevel == lastLevel) {
						currentLevel = 0;
					}
					else {
						currentLevel = lastLevel;
					}
					lastLevel = -1;
				}
				else {
					lastLevel = currentLevel;
				}
				
				// level appears in the notification text, so a negative raw value is clamped to 0
				// here; the icon index was already guarded above.
				if (level < 0) {
					level = 0;
				}

				// notification에 배터리 충전 상태 표시
				if (engine.isBatteryCharging()) {
					notification.icon = levelIconChargingId[currentLevel];
					notification.setLatestEventInfo(ownerActivity, BatteryLevel, String.format("%s : %s", BatteryLevel, BatteryCharging), null);
				}
				else {
					// Example: a raw level of 47 gives bucket 4, so icon battery_tv_04 is shown
					// with text "<caption> : 47".
					notification.icon = levelIconId[currentLevel];
					notification.setLatestEventInfo(ownerActivity, BatteryLevel, String.format("%s : %d", BatteryLevel, level), null);
				}
				
				notiMgr.notify(BATTERY_LEVEL_NOTIFICATION_TAG, NOTI_ID, notification);
				// Next poll after TIMER_CYCLE, 5000 ms.
				handler.sendEmptyMessageDelayed(MSG_BATTERY_LEVEL, TIMER_CYCLE);
			}
		}
	};
	
	private BatteryLevelValue(Activity ownerActivity, int lowBattValue) {
		// Captions and icon ids are loaded only when the engine reports a battery.
		if (!hasBattery()) {
			UniLog.w(TAG, "This device has no battery");
		}
		else {
			resFinder = ResourceFinder.getInstance();

			this.ownerActivity = ownerActivity;
			this.lowBattValue = lowBattValue;
			BatteryLevel = resFinder.getString("caption_battery_level");
			BatteryCharging = resFinder.getString("caption_charging");
			// Icon i covers levels i*10 to i*10+9, so index 10 is reached only at 100 percent;
			// both arrays use the same 00 to 10 suffixes.
			for (int i = 0; i < ICON_COUNT; i++) {
				levelIconId[i] = resFinder.findResourceId("drawable", String.format("battery_tv_%02d", i));
				levelIconChargingId[i] = resFinder.findResourceId("drawable", String.format("battery_tv_charge_%02d", i));
			}
		}
	}

	/**
	 * Later calls are ignored while an instance exists, so the first owner activity and threshold
	 * stay in effect until cleanupInstance.
	 */
	public static void initInstance(Activity ownerActivity, int lowBattValue) {
		if (instance == null) {
			instance = new BatteryLevelValue(ownerActivity, lowBattValue);
			instance.start();
		}
	}
	
	/**
	 * stop runs before the reference is dropped, so the notification is cancelled and the engine
	 * reference count released.
	 */
	public static void cleanupInstance() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}
	
	public static BatteryLevelValue getInstance() {
		return instance;
	}
	
	public static boolean isInited() {
		return instance != null ? true : false;
	}
	
	/**
	 * Returns false both when no engine instance exists and when the engine call throws.
	 */
	public boolean hasBattery() {
		UniLog.FUNCTION_START(TAG);
		
		BREngine tmpEng = BREngine.getInstance();
		if (tmpEng == null) {
			return false;
		}

		boolean res = false;
		try {
			res = tmpEng.hasBattery();
		}
		catch (Exception ex) {
			UniLog.e(TAG, "Fail to call engine.hasBattery() - %s", ex.getMessage());
		}
		
		UniLog.FUNCTION_RETURN(TAG, "has battery %d", res);
		return res;
	}
	
	private void displayLowBattNotify() {
		AlertDialog dlg = new UniAlertDialogBuilder(ownerActivity).create();
		dlg.setCancelable(false);
		dlg.setTitle(resFinder.getString("caption_notice"));
		dlg.setMessage(resFinder.getString("message_acc_low_battery"));
		dlg.setButton(resFinder.getString("caption_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		dlg.show();
	}
	
	public boolean start() {
		UniLog.FUNCTION_START(TAG);
		
		// The reference count taken here is given back in stop, or in the catch below if setup
		// throws.
		engine = BREngine.getInstance();
		engine.incRefCount();

		boolean res = true;
		try {
			isLowBattNotified = false;
			notiMgr = (NotificationManager) ownerActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			// This first getLevel call also fills level and may already show the low-battery
			// dialog; a negative bucket falls back to icon 0.
			currentLevel = getLevel();
			if (currentLevel < 0) {
				lastLevel = 0;
			}
			else {
				lastLevel = currentLevel;
			}
			notification = new Notification(levelIconId[lastLevel], null, 0);
			if (level < 0) {
				level = 0;
			}
			// The first title is the caption followed directly by the percentage, with no
			// separator; the handler replaces it with formatted text on its first poll.
			notification.setLatestEventInfo(ownerActivity, new StringBuilder(String.valueOf(BatteryLevel)).append(level).toString(), "", null);
			// Assigning FLAG_NO_CLEAR replaces any other flags and keeps the notification from
			// being removed by clear-all.
			notification.flags = Notification.FLAG_NO_CLEAR;
			notiMgr.notify(BATTERY_LEVEL_NOTIFICATION_TAG, NOTI_ID, notification);
		}
		catch (Exception ex) {
			res = false;
			UniLog.e(TAG, "Fail to init level status - %s", ex.getMessage());
			notiMgr = null;
			engine.decRefCount();
		}

		if (res) {
			isRunning = true;
			// Message 0 starts the polling loop at once; the handler then queues itself with
			// MSG_BATTERY_LEVEL.
			handler.sendEmptyMessage(0);
		}
		
		UniLog.FUNCTION_RETURN(TAG, res);
		
		return res;
	}
	
	public void stop() {
		if (isRunning) {
			// isRunning is cleared first, so the handler's check drops the message sent below and
			// any pending delayed poll, and the notification is not posted again.
			isRunning = false;
	
			if (notiMgr != null) {
				notiMgr.cancel(BATTERY_LEVEL_NOTIFICATION_TAG, NOTI_ID);
				notiMgr = null;
			}
			
			engine.decRefCount();
			engine = null;

			handler.sendEmptyMessage(MSG_BATTERY_LEVEL);
		}
	}
	
	/**
	 * Stores the raw percentage in level and updates isLowBattNotified. While charging, the flag
	 * resets so the dialog can show again after unplugging. When unplugged with a positive
	 * lowBattValue, the dialog appears once, on the first reading at or below the threshold, and
	 * re-arms only when the level rises above it. A zero or negative threshold disables the
	 * dialog.
	 */
	private int getLevel() {
		level = engine.getBatteryLevel();

		if (engine.isBatteryCharging()) {
			isLowBattNotified = false;
		}
		else { // 충전중이 아닐 때만
			if (lowBattValue > 0) {
				if (level <= lowBattValue) {
					if(!isLowBattNotified) {
						isLowBattNotified = true;
						displayLowBattNotify();
					}
				}
				else {
					isLowBattNotified = false;
				}
			}
		}
		
		// Example: 73 gives bucket 7, 100 gives 10, and any negative value gives -1.
		return (level < 0) ? -1 : (level/10);
	}
}

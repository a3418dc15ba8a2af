/*
 * Keeps a status-bar notification that cannot be cleared by the user, with an icon and text that
 * show the TV signal strength read from the shared BREngine. A single instance is created and
 * started through initInstance and torn down through cleanupInstance. start takes an engine
 * reference, posts the first notification and starts a handler loop that re-reads the signal every
 * five seconds and re-posts the notification. getSignal both stores the raw reading in the signal
 * field and maps it to an icon level from 0 to 5. stop gives the engine reference back, cancels
 * the notification and removes pending loop messages.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SignalStrengthValue {
	private static final String TAG = "T1Honeycomb.core";
	/**
	 * Delay in milliseconds between signal polls in the handler loop.
	 */
	private static final int TIMER_CYCLE = 5000;
	private static final int NOTI_ID = 0;

	private static NotificationManager notiMgr = null;
	private static String TV_SIGNAL;
	private Activity ownerActivity = null;
	private Notification notification = null;

	private static SignalStrengthValue instance = null;
	private boolean isRunning = false;
	private int signal;
	/**
	 * currentSignal and lastSignal hold icon levels (0 to 5, or -1 for a negative reading);
	 * lastSignal lets a single negative reading keep the previous icon.
	 */
	private int currentSignal;
	private int lastSignal;
	private String[] signalIcon = { "signal_tv_00", "signal_tv_01",
			"signal_tv_02", "signal_tv_03", "signal_tv_04", "signal_tv_05" };
	private String TV_SIGNAL_NOTIFICATION_TAG = "TV signal level noficitaion";
	/**
	 * Polling loop: each message reads the signal, updates the notification and schedules the next
	 * message. It ends only when isRunning is false or stop removes the queued message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (isRunning) {
				currentSignal = getSignal();
				// A negative reading reuses the previous level once. For example, levels 3 then -1
				// show 3 and set lastSignal to -1; a second -1 in a row then matches lastSignal
				// and shows level 0.
				if (currentSignal == -1) {
					if (currentSignal == lastSignal)
						currentSignal = 0;
					else
						currentSignal = lastSignal;
					lastSignal = -1;
				} else {
					lastSignal = currentSignal;
				}
				notification.icon = ownerActivity.getResources()
						.getIdentifier(
								signalIcon[currentSignal],
								"drawable",
								ownerActivity.getPackageName());
				// The text shows the raw reading, clamped so that a negative reading displays as
				// 0.
				if (signal < 0)
					signal = 0;
				notification.setLatestEventInfo(ownerActivity, TV_SIGNAL, TV_SIGNAL + ": " +signal , null);
				notiMgr.notify(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID, notification);
				handler.sendEmptyMessageDelayed(0, TIMER_CYCLE);
			}
		}
	};

	private SignalStrengthValue(Activity activity) {
		ownerActivity = activity; 
		TV_SIGNAL = ResourceFinder.getInstance().getString("caption_signal_level");
	}
    
	/**
	 * Creates and starts the singleton only once; later calls are ignored, even with a different
	 * activity, until cleanupInstance runs.
	 */
	public static void initInstance(Activity a){
		if (instance==null){
			instance = new SignalStrengthValue(a);
			instance.start();
		}
	}
	
	public static void cleanupInstance(){
		if (instance!=null){
			instance.stop();
			instance = null;
		}
	}

	public static SignalStrengthValue getInstance() {
		return instance;
	}
	
	public static boolean isInited(){
		return instance != null;
	}

	private BREngine engine;
	
	/**
	 * The engine reference is counted before anything else and given back on failure. A failed
	 * start therefore leaves isRunning false, and stop then does nothing.
	 */
	public boolean start() {
		engine = BREngine.getInstance();
		engine.incRefCount();

		boolean result = true;

		try {
			notiMgr = (NotificationManager) ownerActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			currentSignal = getSignal();
			// A negative first reading falls back to level 0 so the icon array is indexed within
			// range.
			if (currentSignal<0) lastSignal = 0; else lastSignal = currentSignal;
			notification = new Notification(
					ownerActivity.getResources().getIdentifier(
							signalIcon[lastSignal], "drawable",
							ownerActivity.getPackageName()), null, 0);
			if (signal < 0)
				signal = 0;
			notification.setLatestEventInfo(ownerActivity, TV_SIGNAL + signal, "", null);
			notification.flags = Notification.FLAG_NO_CLEAR;
			// Cancelling first replaces any notification already posted under the same tag and id.
			notiMgr.cancel(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID);
			notiMgr.notify(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID, notification);
			result = true;
		} catch (Exception e) {
			UniLog.e(TAG, "Fail to init signal status - %s", e.getMessage());
			result = false;
			notiMgr = null;
			engine.decRefCount();
		}

		if (result) {
			isRunning = true;
			handler.sendEmptyMessage(0);
		}

		UniLog.FUNCTION_RETURN(TAG, result);
		return result;
	}

	public void stop() {
		if (isRunning) {
			isRunning = false;
			if (notiMgr != null) {
				notiMgr.cancel(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID);
				notiMgr = null;
			}

			engine.decRefCount();
			engine = null;

			handler.removeMessages(0);
		}
	}

	/**
	 * Maps the raw reading to an icon level: above 80 gives 5, 61 to 80 gives 4, 41 to 60 gives 3,
	 * 21 to 40 gives 2, 1 to 20 gives 1, exactly 0 gives 0 and any negative value gives -1. For
	 * example, 55 gives 3.
	 */
	private int getSignal() {
		signal = engine.getSignalStrength();
		return (signal > 80 ? 5
				: (signal > 60 ? 4 : (signal > 40 ? 3 : (signal > 20 ? 2
						: (signal > 0 ? 1 : (signal == 0 ? 0 : -1))))));
	}
}

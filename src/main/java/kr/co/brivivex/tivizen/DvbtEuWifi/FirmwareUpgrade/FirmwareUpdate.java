/*
 * Decides whether the receiver needs its firmware upgraded by comparing the box's version with the
 * one bundled as a string resource, and runs a 30 second watchdog that shows a failure dialog.
 * setTimeoutHandler marks an upgrade as running and arms the watchdog, and setTimeoutOff cancels
 * every pending timeout. Each setTimeoutOn queues another message, so re-arming needs
 * setTimeoutOff first.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.FirmwareUpgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public abstract class FirmwareUpdate {
	private static final String TAG = "FirmwareUpdate";

	protected static final int MSG_TIMEOUT = 30003;
	// longest wait for the next upgrade event
	private static final int TIMEOUT_MILLI = 30 * 1000;

	protected Context m_Context;
	protected ResourceFinder resFinder;
	protected BREngine engine;
	protected int m_Firmware_resId;
	protected ProgressDialog m_ProgressDlg;
	protected Handler m_Handler;
	protected Handler timeoutHandler;
	/**
	 * Static and shared by every instance; setTimeoutHandler sets it.
	 */
	protected static boolean m_bNowUpgrading = false;
	protected boolean m_bFirmwareUpgradeDone = false;

	public FirmwareUpdate(Context ctx) {
		m_Context = ctx;
		resFinder = ResourceFinder.getInstance();
		engine = BREngine.getInstance();
		// the receiver firmware image shipped in the app
		m_Firmware_resId = resFinder.findResourceId("raw", "firmware_wifi");
	}

	public static FirmwareUpdate getFirmwareUpdater(Context ctx, int type) {
		// type 1: receiver over Wi-Fi
		return type == 1 ? new WifiFirmwareUpdate(ctx) : null;
	}

	public static boolean isNowUpgradeing() {
		return m_bNowUpgrading;
	}

	// true when the box's firmware differs from the one shipped in the app
	public boolean isFirmwareUpdateAvailable() {
		// The two Constant flags override the comparison, and force wins when both are set.
		if (Constant.forceFirmwareUpdate)
			return true;
		if (Constant.skipFirmwareCheck)
			return false;
		String boxVersion = engine.getFirmwareVersion();
		String appVersion = resFinder.getString("properties_firmware_version");
		UniLog.i(TAG, "Firmware version - box : %s, app : %s", boxVersion, appVersion);
		// Any difference counts, not only an older box version; a null box version also returns
		// true.
		return !appVersion.equals(boxVersion);
	}

	// starts the upgrade
	public abstract void setFirmwareUpdateEventHandler();

	public void setTimeoutHandler() {
		UniLog.FUNCTION_CALL(TAG);
		m_bNowUpgrading = true;
		// Handler() binds to the calling thread's Looper, so setTimeoutHandler must be called on a
		// thread that has one, such as the UI thread.
		timeoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_TIMEOUT) {
					UniLog.w(TAG, "Firmware update timeout");
					showFirmwareUpdateFailedMessage();
				}
			}
		};
		setTimeoutOn();
	}

	public void setTimeoutOn() {
		timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MILLI);
	}

	public void setTimeoutOff() {
		timeoutHandler.removeMessages(MSG_TIMEOUT);
	}

	public void showFirmwareUpdateFailedMessage() {
		UniLog.FUNCTION_CALL(TAG);
		m_ProgressDlg.setTitle(resFinder.getString("caption_firmware_update_failed"));
		m_ProgressDlg.setMessage(resFinder.getString("message_firmware_update_failed"));
		m_ProgressDlg.show();
		m_ProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
	}

	public void dismissProgressDlg() {
		m_ProgressDlg.dismiss();
	}
}

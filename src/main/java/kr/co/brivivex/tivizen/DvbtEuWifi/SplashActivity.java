/*
 * Runs the startup flow that gets a Wi-Fi device joined and connected through the shared engine,
 * then opens MainScreenActivity. The flow is a state machine: a Handler re-runs operationScheduler
 * every 100 ms, and each schproc method either moves on with goNextState, stays put to be polled
 * again, or calls goAsyncWaitState to stop polling until a dialog button or an engine callback
 * moves it. The state procs, dialogs and the engine handler share pairedSSID, pairingPassword and
 * lastActionAt, which times the Wi-Fi waits. onCreate must set up resources, the engine and
 * wifiProxy before its signalScheduler call starts the loop.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.T1Honeycomb.core.SplashActivityCore;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.DvbtEuWifi.Connect.BluetoothWarningDlg;
import kr.co.brivivex.tivizen.DvbtEuWifi.Connect.SsidListDlg;
import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.TivizenPreference;
import kr.co.brivivex.tivizen.DvbtEuWifi.FirmwareUpgrade.FirmwareUpdate;
import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;
import kr.co.brivivex.tivizen.uniapp.util.WifiProxy;

@SuppressWarnings("deprecation")
public class SplashActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {

	private final String TAG = "tivizen DVB-T";

	/**
	 * Set by Back or Home in onKeyDown; onDestroy then kills the whole process instead of only
	 * closing this activity.
	 */
	private boolean needDestroyEngine = false;
	/**
	 * True only once engine.initialize succeeded; onDestroy uses it to decide whether to remove
	 * the event handler and drop the engine reference.
	 */
	private boolean bInitiated = false;

	/**
	 * An empty or null value means no device was paired before, and isPaired sends the flow to the
	 * scan and selection path.
	 */
	private String pairedSSID = "";
	/**
	 * Sent to the engine as a Base64 field only when non-empty; it is filled from preferences or
	 * from the password dialogs.
	 */
	private String pairingPassword = "";
	/**
	 * Chooses which password prompt follows a rejected password: the "existing password" prompt
	 * when nothing was ever stored, otherwise the "invalid password" prompt.
	 */
	private boolean pairingPasswordNeverTryed = true;

	//---
	//// View Objects
	private ImageView img_SpinningWheel;
	//---
	//// Resource Finder
	private ResourceFinder resFinder;
	//---
	//// Navigator Engine
	private BREngine engine;
	/**
	 * Kept so onDestroy can remove the same handler instance it registered; stays null if engine
	 * init fails.
	 */
	private Handler engineEventHandler;
	private WifiProxy wifiProxy;
	// ---
	//// Bluetooth Warning Message Dialog
	private BluetoothWarningDlg bluetoothWarningDlg;
	// ---
	//// SSID List Dialog
	private SsidListDlg selectSSIDDlg;
	// --
	//// Data Manager
	private DataManager dataManager;
	// ---
	//// Splash Main Process Controller
	private SplashActivityCore core;
	/**
	 * @return the core
	 */
	public SplashActivityCore getCore() {
		return core;
	}
	/**
	 * Lets the central activity-finish manager close this screen through the
	 * CentralizedActivityFinish interface.
	 */
	@Override
	public void finishActivity() {
		finish();
	}

	//---
	//// Main Scheduler
	private enum State {

		Start, 
		WifiOn, 
		WifiOff, 
		BluetoothWarningNotified, 
		Paired, 
		WaitConnectSSID, 
		NotPaired, 
		WaitScanSSID, 
		WaitFirmwareVerCheck, 
		WaitNewPassword, 
		WaitPrevPassword, 
		Finish, 
		ErrorOut, 
		/**
		 * Parks the scheduler: operationScheduler just pauses again, and only a dialog listener or
		 * the engine handler leaves this state by calling goNextState.
		 */
		WaitAsyncResult
	}

	/**
	 * Set on every state change, so a state that keeps being polled without changing measures its
	 * timeout from the moment it was entered.
	 */
	private long lastActionAt;
	private State opState = State.Start;
	/**
	 * When true, schedulerTimer does not re-post itself after running a state, so polling stops
	 * until signalScheduler.
	 */
	private boolean schedulerPaused = false;

	/**
	 * Runs before onCreate, so the debug flags loaded here decide logging for the whole startup.
	 */
	public SplashActivity() throws Exception {

		super();
		//// For Debug
		Constant.loadFlagFromFile();
		UniLog.setUseTraceLog(Constant.useTraceLog);
		UniLog.setUseInfoLog(Constant.useInfoLog);
		UniLog.setUseWarnLog(Constant.useWarnLog);
		UniLog.setUseErrorLog(Constant.useErrorLog);

		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#                                                                       #");
		UniLog.i(TAG, "#                           APPLICATION START                           #");
		UniLog.i(TAG, "#                                                                       #");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");
		UniLog.i(TAG, " ");

		UniLog.FUNCTION_START(TAG);

		//// For Engine
		com.fenlavo.t1data.Constant.useDuplicateChannel = Constant.useDuplicateChannel;
		com.fenlavo.t1data.Constant.channelDupeCount = Constant.channelDupeCount;
		com.fenlavo.T1Honeycomb.core.Constant.airTimeShiftMilli = Constant.airTimeShiftMilli;
		com.fenlavo.T1Honeycomb.core.Constant.displayDetectedAirTime = false;
		com.fenlavo.T1Honeycomb.core.Constant.channelRetrievingAtOnce = Constant.channelRetrievingAtOnce;
		com.fenlavo.T1Honeycomb.core.Constant.epgRetrievingAtOnce = Constant.epgRetrievingAtOnce;

		// Closes activities left registered from an earlier run so this splash starts a fresh
		// flow.
		if (ActivityToFinishListManager.getSize() > 0) {
			UniLog.i(TAG, "Clear Previous Activity");
			ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_CLEAR_PREVIOUS_ACTIVITY);
		}

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Runs once per timer tick; each case hands off to one state proc, which sets the next state
	 * or leaves it unchanged to be polled again.
	 */
	private void operationScheduler() {

		switch (opState) {
		case Start:
			schprocStart();
			break;
		case WifiOn:
			schprocWifiOn();
			break;
		case WifiOff:
			schprocWifiOff();
			break;
			////
		case BluetoothWarningNotified:
			schprocBluetoothWarningNotified();
			break;
		case Paired:
			schprocPaired();
			break;
		case WaitConnectSSID:
			schprocWaitConnectSSID();
			break;
			////
		case NotPaired:
			schprocNotPaired();
			break;
		case WaitScanSSID:
			schprocWaitScanSSID();
			break;
			////
		case WaitFirmwareVerCheck:
			schprocWaitFirmwareVerCheck();
			break;
		case WaitNewPassword:
			schprocWaitNewPassword();
			break;
		case WaitPrevPassword:
			schprocWaitPrevPassword();
			break;
			////
		case Finish:
			schprocFinish();
			break;
		case ErrorOut:
			schprocErrorOut();;
			break;
		case WaitAsyncResult:
			pauseScheduler();
			break;

		default:
			goNextState(State.ErrorOut);
			break;
		}
	}

	//---
	//// System Proc.
	private void goNextState(State nextState) {

		// Example: goNextState(WifiOn) sets the state, restarts the timeout clock and schedules a
		// tick in 100 ms, also clearing any pause.
		opState = nextState;
		lastActionAt = System.currentTimeMillis();
		signalScheduler();
	}

	private void goAsyncWaitState() {

		// Unlike goNextState this stops the tick loop, so nothing runs until a callback moves the
		// state on.
		opState = State.WaitAsyncResult;
		lastActionAt = System.currentTimeMillis();
		pauseScheduler();
	}

	private Handler schedulerTimer = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// If the state proc paused the scheduler, the loop ends here; otherwise it re-arms
			// itself, which gives the 100 ms polling.
			operationScheduler();
			if (schedulerPaused == false)
				signalScheduler();
		}
	};

	private void signalScheduler() {

		schedulerPaused = false;
		// Removing pending messages first keeps at most one tick queued, even when a state proc
		// already signalled before this handler re-signals.
		schedulerTimer.removeMessages(0);
		schedulerTimer.sendEmptyMessageDelayed(0, 100);
	}

	private void pauseScheduler() {

		UniLog.FUNCTION_CALL(TAG);

		schedulerPaused = true;
		schedulerTimer.removeMessages(0);
	}

	//
	//// Net/System Operation Proc.
	//
	private void schprocStart() {

		UniLog.FUNCTION_CALL(TAG);

		// Debug flag that halts the flow at the splash screen with no state change.
		if (Constant.pauseOnSplash) {
			goAsyncWaitState();
			return;
		}
		
		// In file mode the Wi-Fi steps are skipped and the engine is asked to connect directly;
		// the engine handler drives the rest.
		if (Constant.getUnitType() == Constant.UNIT_TYPE.DVBT_FILE) {
			UniLog.i(TAG, "FILE_MODE not changed...");
			acquireConnectDevice();
			goAsyncWaitState();
			return;
		} else {
			UniLog.i(TAG, "FILE_MODE changed to CHANNEL_MODE...");
		}

		// Wi-Fi off leads to a confirmation dialog; on shows the Bluetooth check and then the
		// pairing steps.
		if (wifiProxy.isInterfaceEnabled()) {
			goNextState(State.WifiOn);
		} else
			goNextState(State.WifiOff);
	}

	private void schprocWifiOn() {

		UniLog.FUNCTION_CALL(TAG);

		//// Device State Check.
		loadPairedSSID();
		// Warns only while the user has not chosen "no more" and Bluetooth is on; the dialog's OK
		// button resumes at BluetoothWarningNotified.
		if (TivizenPreference.isBluetoothMsgShow() && EtcUtil.isBluetoothAdapterEnabled(this)) {
			popupBluetoothWarningNottifyDialog();
			goAsyncWaitState();
			return;
		}

		if (isPaired()) {
			goNextState(State.Paired);
		} else
			goNextState(State.NotPaired);
	}

	private void loadPairedSSID() {

		UniLog.FUNCTION_CALL(TAG);

		pairedSSID = TivizenPreference.getLastDeviceSSID();
	}

	private void savePairedSSID() {

		UniLog.FUNCTION_CALL(TAG);
		
		// Debug flag: saving an empty SSID makes the next launch act as never paired.
		if (Constant.clearPairingInfo) {

			UniLog.w(TAG, "Paring ssid info will be cleared in force.");
			
			pairedSSID = "";
		}

		TivizenPreference.setLastDeviceSSID(pairedSSID);
	}

	private boolean isPaired() {

		if (pairedSSID == null || pairedSSID.length() == 0)
			return false;
		return true;
	}

	private void schprocWifiOff() {

		UniLog.FUNCTION_CALL(TAG);

		popupWifiTurnOnConfirmDialog();
		goAsyncWaitState();
	}

	private void popupBluetoothWarningNottifyDialog() {

		createBluetoothWarningDialog();
		bluetoothWarningDlg.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off the preference here stops the warning on later launches, since
				// schprocWifiOn checks it first.
				if (bluetoothWarningDlg.isNoMoreChecked()) {
					TivizenPreference.setBluethoothMsgShow(false);
				}
				bluetoothWarningDlg.dismiss();
				goNextState(State.BluetoothWarningNotified);
			}
		});

		bluetoothWarningDlg.showDialog();
	}

	private void schprocBluetoothWarningNotified() {

		UniLog.FUNCTION_CALL(TAG);

		if (isPaired()) {
			goNextState(State.Paired);
		} else
			goNextState(State.NotPaired);
	}

	private void popupWifiTurnOnConfirmDialog() {

		AlertDialog turnOnWiFiConfirmDlg;
		UniAlertDialogBuilder dlgBuilder = new UniAlertDialogBuilder(this);
		turnOnWiFiConfirmDlg = dlgBuilder.create();
		// Not cancelable, so the only exits are OK or Back through dlgBackKeyListener, which
		// finishes the activity.
		turnOnWiFiConfirmDlg.setCancelable(false);

		turnOnWiFiConfirmDlg.setTitle(resFinder.getString("caption_turnon_wifi"));
		turnOnWiFiConfirmDlg.setMessage(resFinder.getString("message_turnon_wifi"));
		turnOnWiFiConfirmDlg.setOnKeyListener(dlgBackKeyListener);
		turnOnWiFiConfirmDlg.setButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
			//// Turn on the WiFi
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				UniLog.FUNCTION_CALL(TAG, "turn on Wifi");

				dialog.dismiss();
				turnOnWifi();
				// Moves to WifiOn right after asking for the interface to turn on; WifiOn does not
				// check the interface state again.
				goNextState(State.WifiOn);
			}
		});

		turnOnWiFiConfirmDlg.show();
	}

	private void turnOnWifi() {

		UniLog.FUNCTION_CALL(TAG);

		wifiProxy.setInterfaceEnabled(true);
	}

	// Timeout of 30 seconds since the last state change
	private boolean isSSIDConnectionTimeout() {

		// True once more than Constant.wifiConnectionTimeoutMilli has passed since lastActionAt,
		// the time of the last state change.
		if (Constant.wifiConnectionTimeoutMilli < (System.currentTimeMillis() - lastActionAt)) {
			return true;
		}
		return false;
	}

	private void schprocPaired() {

		UniLog.FUNCTION_CALL(TAG);

		// While the stored SSID is not in the scan results this state stays put, asking for a scan
		// on each tick until the timeout sends it to the SSID list.
		ScanResult pairedSSIDScanResult = wifiProxy.getScanResultOfSSID(pairedSSID);
		if (pairedSSIDScanResult == null) {
			wifiProxy.startSSIDScan();

			if (isSSIDConnectionTimeout()) {
				UniLog.w(TAG, "Connect SSID Timeout - find prev ssid");
				startSSIDScan();
				goNextState(State.WaitScanSSID);
			}
		} else {
			// Already joined to the stored SSID, so the flow goes straight to the engine
			// connection and waits for its callback.
			if (wifiProxy.isConnectedSSID(pairedSSIDScanResult)) {
				//// Skip connection steps.
				UniLog.i(TAG, "SSID was already connected... skip the connection steps.");

				loadPairingPassword();
				acquireConnectDevice();
				goAsyncWaitState();
			} else if (wifiProxy.acquireConnectSSID(pairedSSIDScanResult)) {

				UniLog.i(TAG, "SSID connect acquired");
				goNextState(State.WaitConnectSSID);
			} else {
				if (isSSIDConnectionTimeout()) {
					UniLog.e(TAG, "Connect SSID - acquire failed and timeout");
					
					startSSIDScan();
					goNextState(State.WaitScanSSID);
				}
				UniLog.e(TAG, "Connect SSID - acquire failed");
			}
		}
	}

	private void loadPairingPassword() {

		UniLog.FUNCTION_CALL(TAG);

		pairingPassword = TivizenPreference.getDevicePassword();
		// A null preference means no password was ever stored, so it becomes empty and marks the
		// password as never tried; any stored value, even empty, counts as tried.
		if (pairingPassword == null) {
			pairingPassword = "";
			pairingPasswordNeverTryed = true;
		} else
			pairingPasswordNeverTryed = false;
	}

	private void savePairingPassword() {

		UniLog.FUNCTION_CALL(TAG);

		TivizenPreference.setDevicePassword(pairingPassword);
	}

	private String buildBasicEngineConnectionString() {
		String res = "ERROR ON BUILD ENGINE CONNECTION STRING";

		try {
			// Joins the engine connect prefix, a clientId from the Wi-Fi MAC address and the
			// client type string; if any part throws, the fixed error text is returned instead.
			res = Constant.getEngineConnectString(0)
				+ "clientId=" + wifiProxy.getWifiMacAddress() + "; "
				+ EtcUtil.getWifiDeviceClientTypeString(resFinder.getString("properties_app_version"));
		} catch (Exception e) {
		}
		return res;
	}

	private boolean acquireConnectDevice() {

		String connStr;
		// The password field is added only when a password is known, Base64-encoded and followed
		// by "; " like the other fields.
		if (pairingPassword.length() > 0) {
			connStr = buildBasicEngineConnectionString() + "password=" + EtcUtil.getBase64EncodedString(pairingPassword) + "; ";
		} else
			connStr = buildBasicEngineConnectionString();

		boolean res = false;
		// connect only starts the attempt; success or the failure codes come back through the
		// engine handler set in initEngine.
		if (engine.connect(connStr)) {
			res = true;
		} else {
			// On an immediate failure the connect-fail dialog offers exit or, with recordings
			// present, the record list.
			Toast.makeText(this, "Splash Engine Event Handler - Engine connect failed", Toast.LENGTH_SHORT).show();
			popupDeviceConnectFailDialog();
			UniLog.FUNCTION_RETURN(TAG, "connection failed");
		}

		return res;
	}

	//
	//// Device Connect Operation.
	//
	private void schprocWaitConnectSSID() {

		UniLog.FUNCTION_CALL(TAG);

		//// Check if the SSID is connected.
		if (wifiProxy.getCurrentSSID().equals(pairedSSID) == false) {
			if (isSSIDConnectionTimeout()) {

				UniLog.w(TAG, "Connect SSID Timeout - wait after acquire");
				startSSIDScan();
				goNextState(State.WaitScanSSID);
			}
		} else {
			loadPairingPassword();
			acquireConnectDevice();

			goAsyncWaitState();
		}

	}

	//// SSID Selection Operation.
	//
	private void schprocNotPaired() {

		UniLog.FUNCTION_CALL(TAG);

		// Waits until any running scan ends before starting a new one and showing the selection
		// dialog.
		if (wifiProxy.isScanSSIDFinished()) {
			startSSIDScan();

			goNextState(State.WaitScanSSID);
		}
	}

	private void startSSIDScan() {
		// Shows the list dialog before the scan starts, then puts it into refresh mode while the
		// new scan runs.
		popupSelectSSIDDlg(false);
		selectSSIDDlg.beginRefresh();
		wifiProxy.startSSIDScan();

	}

	private void schprocWaitScanSSID() {

		UniLog.FUNCTION_CALL(TAG);

		// Once the scan ends the dialog is filled and the scheduler parks until the user picks,
		// refreshes or leaves.
		if (wifiProxy.isScanSSIDFinished()) {

			popupSelectSSIDDlg(true);
			goAsyncWaitState();
		}
	}

	private void popupSelectSSIDDlg(boolean isScanFinished) {
		// The dialog object is built only once and reused for every refresh.
		createSelectSSIDDlg();

		CopyOnWriteArrayList<String> ssidList = wifiProxy.getSSIDList();

		// Debug flag that empties the SSID list so the empty-list handling below can be exercised.
		if (Constant.dropAllSSID && ssidList != null && ssidList.size() > 0) {
			ssidList.clear();
		}

		if (isScanFinished) {
			// With no devices found the dialog may offer recordings; then it picks between an
			// incompatibility message, the connect-fail dialog for a user who paired before, and a
			// no-device message.
			if (wifiProxy.getSSIDList().isEmpty()) {
				if (dataManager.getRecordFileList().size() > 0) {
					selectSSIDDlg.beginUsingGotoRecordFilesButton();
				}
				if (wifiProxy.isSsidSubFilterTargetExist()) {
					selectSSIDDlg.setDeviceIncompatibilityMessage();
				} else {
					if (TivizenPreference.hasEverPaired()) {

						popupDeviceConnectFailDialog();
					} else
						selectSSIDDlg.setNoDeviceMessage();
				}
			} else {
				selectSSIDDlg.updateSSID(wifiProxy.getSSIDList());
			}
		}
		selectSSIDDlg.endRefresh();
		selectSSIDDlg.show();
	}

	private void createSelectSSIDDlg() {

		if (selectSSIDDlg == null) {
			selectSSIDDlg = new SsidListDlg(this);
			selectSSIDDlg.setBackButtonListener(dlgBackKeyListener);
			selectSSIDDlg.setOKButtonListener(new View.OnClickListener() {
				// The selected SSID will be stored to show which device connected last time.
				@Override
				public void onClick(View v) {
					// Taps count only while the scheduler is parked; this keeps a tap during a
					// running scan from starting a second transition.
					if (opState == State.WaitAsyncResult) {
						UniLog.FUNCTION_CALL(TAG, "selectSSIDDlg - OK OnClick");

						selectSSIDDlg.dismiss();

						// The choice becomes pairedSSID for this run; it is stored in preferences
						// only after the engine reports a connection.
						pairedSSID = selectSSIDDlg.getSelectedSSID();
						goNextState(State.Paired);
						signalScheduler();
					}
				}

			});
			selectSSIDDlg.setRefreshButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A refresh starts only if the previous scan has ended, so repeated taps
					// cannot stack scans.
					if (opState == State.WaitAsyncResult) {
						UniLog.FUNCTION_CALL(TAG, "selectSSIDDlg - refresh ssid");

						if (wifiProxy.isScanSSIDFinished()) {
							startSSIDScan();

							goNextState(State.WaitScanSSID);
							signalScheduler();
						}
					}
				}
			});
			selectSSIDDlg.setGotoRecordFileButtonListener(new View.OnClickListener() {
				// Interact with no device Dlg when there are records
				@Override
				public void onClick(View v) {
					UniLog.FUNCTION_CALL(TAG, "showAccessarySelectDlg - goto record file");
					selectSSIDDlg.dissmissDialog();
					startRecordFileOnlyMode();
				}
			});
			selectSSIDDlg.setCanceledOnTouchOutside(false);

		}
	}

	private void startRecordFileOnlyMode() {

		// Tells the shared DataManager to open the main screen with recordings only, with no
		// device connection.
		dataManager.setRecordFileOnlyMode(true);
		Intent goIntent = new Intent(this, MainScreenActivity.class);
		startActivity(goIntent);
		finish();
	}

	//
	//// Firmware Upgrade Operation.
	private void schprocWaitFirmwareVerCheck() {
		UniLog.FUNCTION_CALL(TAG);
		// Restarts the pairing flow from WifiOn when the scheduler resumes in this state.
		goNextState(State.WifiOn);
	}

	//
	//// Device Password Operation.
	private void schprocWaitNewPassword() {
		UniLog.FUNCTION_CALL(TAG);
		// The new password was already saved by the dialog, so rerunning from WifiOn reloads it
		// and reconnects with it.
		goNextState(State.WifiOn);
	}

	private void schprocWaitPrevPassword() {
		UniLog.FUNCTION_CALL(TAG);
		goNextState(State.WifiOn);
	}

	//
	//// Normal Finish
	//
	private void schprocFinish() {

		UniLog.FUNCTION_CALL(TAG);

		// Reached only after the engine reported a connection and the firmware check found no
		// update.
		Intent goIntent = new Intent(this, MainScreenActivity.class);
		startActivity(goIntent);
		finish();

		// Stops the loop so no more ticks run against the finishing activity.
		pauseScheduler();
	}

	//
	//// Abnormal Finish
	//
	private void schprocErrorOut() {

		UniLog.FUNCTION_CALL(TAG);

		// Errors do not end the flow; it retries from the Wi-Fi check.
		goNextState(State.WifiOn);
	}

	//---
	//// GUI Handler
	private void retrieveUIObjRef() {

		img_SpinningWheel = (ImageView) findViewById(resFinder.findResourceId("id", "img_SpinningWheel"));
	}

	@Override
	protected void onStart() {
		UniLog.FUNCTION_START(TAG);

		super.onStart();
		// Both layout methods are empty, so orientation currently changes nothing on this screen.
		if (EtcUtil.isDeviceUnderLandscapeMode(this)) {
			applyLandscapeLayout();
		} else
			applyPortraitLayout();
	}

	//// Activity LifeCycle Handling
	@Override
	public void onCreate(Bundle savedInstanceState) {

		UniLog.FUNCTION_START(TAG);

		super.onCreate(savedInstanceState);
		UniLog.i(TAG, "_MODE check: onCreate started...");

		// Preferences and the resource finder must be ready first, as nearly every later step
		// reads from them.
		TivizenPreference.init(this);
		ResourceFinder.initInstance(getResources(), getPackageName());
		resFinder = ResourceFinder.getInstance();

		try {
			setContentView(resFinder.findResourceId("layout", "splash"));
			EtcUtil.disableScreenOff(this);
			// ActionBar is not used for this activity
			getActionBar().hide();
			retrieveUIObjRef();

			dataManager = DataManager.getInstance();

			// Points the DataManager at the recordings folder under external storage and its
			// metadata file, which the record-list buttons later check.
			dataManager.initializeRecordFileInfo(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
					+ File.separator + "MEDIONRecord"), "ProgramMetadata.dat");
			// Engine Open.
			engine = BREngine.getInstance();
			// Takes a reference on the shared engine; onDestroy drops it again when initialization
			// had succeeded.
			engine.incRefCount();
			engine.jcfgStandard = Constant.getEngineStandard();
			//------
			wifiProxy = new WifiProxy(this, resFinder.getStringArray("properties_ssid_filter_name"), resFinder.getStringArray("properties_ssid_sub_filter_name"));

			initEngine();
			SafeCall.startImageViewAnimation(this, img_SpinningWheel, resFinder.findResourceId("anim", "spinning_wheel_animation"));

			// Starts the state machine only after engine, proxy and views are ready; any exception
			// above finishes the activity instead.
			signalScheduler();

		} catch (Exception e) {
			UniLog.e(TAG, "Error : %s", e.getMessage());
			finish();
		}

		// Registered even when setup failed, so the central finish manager and the constructor's
		// cleanup can find this activity.
		ActivityToFinishListManager.registerActivityToFinishList(this);
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onDestroy() {

		UniLog.FUNCTION_START(TAG);

		// Dismissing the dialog before the activity goes avoids leaking its window.
		if (bluetoothWarningDlg != null) {
			bluetoothWarningDlg.dismiss();
		}
		super.onDestroy();
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
		// Stops the tick loop so no state proc runs after destroy.
		pauseScheduler();
		if (wifiProxy != null) {
			wifiProxy.release();
		}

		//// For Device unregister processing.
		if (bInitiated) {
			engine.removeEventHandler(engineEventHandler);
			engine.decRefCount();
		}

		// After Back or Home the process is killed, which also tears down the engine singleton.
		if (needDestroyEngine) {

			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		UniLog.FUNCTION_RETURN(TAG);
	}

	//// Layout Proc.
	private void applyLandscapeLayout() {}

	private void applyPortraitLayout() {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//// Checks the orientation of the screen
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			applyLandscapeLayout();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			applyPortraitLayout();
			break;
		default:
			applyPortraitLayout();
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		UniLog.FUNCTION_START(TAG);

		// During a firmware upgrade Back is not passed to super, so it neither closes the screen
		// nor marks the process for killing.
		if (FirmwareUpdate.isNowUpgradeing() && keyCode == KeyEvent.KEYCODE_BACK) {
			UniLog.FUNCTION_RETURN(TAG, false);
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			needDestroyEngine = true;
		}

		boolean res = super.onKeyDown(keyCode, event);
		UniLog.FUNCTION_RETURN(TAG, res);

		return res;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////

	//
	//// Splash Process Dialogs.
	//
	private void popupDeviceInUseDialog() {

		AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(this);
		dlgBuilder.setTitle(resFinder.getString("caption_acc_in_use"));
		dlgBuilder.setMessage(resFinder.getString("message_acc_in_use"));
		// Back on this dialog, like OK, ends the activity.
		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});

		//// OK - Finish this Activity.
		dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();

				// Detaches this screen's engine handler before finishing so later engine events
				// are not sent to it.
				engine.setEventHandler(null);
				finish();
			}
		});

		//// Goto Record Files - start MainActivity with record file only
		// mode.
		if (dataManager.getRecordFileList().size() > 0) {
			dlgBuilder.setNeutralButton(resFinder.getString("caption_record_list"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					startRecordFileOnlyMode();
				}
			});
		}

		dlgBuilder.show();
	}

	private void popupNewPasswordDialog() {

		popupPasswordDialog("caption_new_password", "message_new_password", State.WaitNewPassword);
	}

	private void popupExistPasswordDialog() {

		popupPasswordDialog("caption_exist_password", "message_exist_password", State.WaitPrevPassword);
	}

	private void popupInvalidPasswordDialog() {

		popupPasswordDialog("caption_invalid_password", "message_invalid_password", State.WaitPrevPassword);
	}

	/**
	 * Shared by the three password prompts; only the text resources and the state resumed after OK
	 * differ.
	 */
	private void popupPasswordDialog(String captionName, String messageName, final State nextState) {

		final EditText passwordEdit = new EditText(this);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(this);
		dlgBuilder.setTitle(resFinder.getString(captionName));
		dlgBuilder.setMessage(resFinder.getString(messageName));
		dlgBuilder.setView(passwordEdit);
		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});

		//// OK - Store the password and connect with it.
		dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();

				// Saving before the state change means the retry from WifiOn reloads this exact
				// password through loadPairingPassword.
				pairingPassword = passwordEdit.getText().toString();
				savePairingPassword();
				goNextState(nextState);
			}
		});

		dlgBuilder.show();
		// Opens the soft keyboard right after showing the dialog so the password field is ready
		// for typing.
		EtcUtil.popupScreenKeyboard(passwordEdit);
	}

	private void popupDeviceConnectFailDialog() {
		AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(this);
		dlgBuilder.setTitle(resFinder.getString("caption_notice"));
		dlgBuilder.setMessage(resFinder.getString("message_medion_connection_failed"));
		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});

		dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();

				// Same exit path as the in-use dialog: detach the engine handler, then finish.
				engine.setEventHandler(null);
				finish();
			}
		});

		if (dataManager.getRecordFileList().size() > 0) {
			dlgBuilder.setNeutralButton(resFinder.getString("caption_record_list"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					startRecordFileOnlyMode();
				}
			});
		}

		dlgBuilder.show();
	}

	///
	//// Back Button Handler - Finish this Activity.
	DialogInterface.OnKeyListener dlgBackKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			boolean res = false;
			// Used by the Wi-Fi, SSID list and Bluetooth dialogs; Back on any of them ends the
			// activity, and other keys pass through.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				res = true;
			}
			return res;
		}
	};

	private void createBluetoothWarningDialog() {

		// Built once; later calls reuse the instance and only reset the OK listener.
		if (bluetoothWarningDlg == null) {
			bluetoothWarningDlg = new BluetoothWarningDlg(this);
			bluetoothWarningDlg.setBackButtonListener(dlgBackKeyListener);
			bluetoothWarningDlg.setCanceledOnTouchOutside(false);
		}

	}

	// -----------------------------------------------------------------------------------
	//// Engine Handling
	private boolean isLastestFirmwareVer() {

		FirmwareUpdate firmwareUpdater = FirmwareUpdate.getFirmwareUpdater(this, 1);

		// True when the updater reports no firmware update available.
		return !firmwareUpdater.isFirmwareUpdateAvailable();
	}

	private void initEngine() throws Exception {

		engine.create(getApplicationContext());

		// The storage path is the app's private files directory plus the configured file name,
		// added to the init string as one more "; " field.
		if (engine.initialize(Constant.getEngineInitString() + "storage-filepath=" + getFilesDir().getAbsolutePath() + "/" + Constant.getStorageFilename() + "; ")) {

			// Marks success so onDestroy knows the event handler and reference need cleanup; on
			// failure only a toast is shown.
			bInitiated = true;
			//// Engine Init Options.-----

			/*
			 * Set EPG save term (in seconds) to seven days.
			 */

			engine.setEpgSaveTerm(Constant.EPG_SAVE_SECOND);

			/*
			 * Declare MPEG-H.264 decoder support
			 */
			engine.setH264Support(true);

			/*
			 * Declare MPEG-AAC audio decoder support
			 */
			engine.setAACSupport(true);

			/*
			 * Declare AC-3 audio decoder support
			 */
			engine.setAC3Support(true);

			/*
			 * Configuration for video resolution limit.
			 */
			engine.setVideoResolutionLimitConfig(2);
			// ------

			engine = BREngine.getInstance();
			// All engine results during the splash arrive through this handler on the main thread.
			engine.setEventHandler(engineEventHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					UniLog.FUNCTION_START(TAG, "Splash Engine Event Handler");

					// 1000: connection message
					if (msg.what == T1Message.Receiver.CONNECTION) {
						// On success the handler is detached first so later connection events do
						// not reach the splash again.
						if (msg.arg1 == 2 && msg.arg2 == 0) {
							// Successfully acquired a connection to the device

							UniLog.i(TAG, "Splash Engine Event Handler - CONNECTION Message received");

							engine.setEventHandler(null);

							// Pairing info is saved only here, after a confirmed connection, so a
							// failed attempt never overwrites the stored device.
							savePairedSSID();
							savePairingPassword();
							TivizenPreference.setHasEverPaired(true);

							Constant.tivizenPlatformID = engine.getPlatformId();

							// No update goes to Finish; otherwise the scheduler stays paused in
							// WaitFirmwareVerCheck while the firmware updater takes over events.
							if (isLastestFirmwareVer()) {
								goNextState(State.Finish);
								signalScheduler();
							} else {
								goNextState(State.WaitFirmwareVerCheck);
								pauseScheduler();
								FirmwareUpdate.getFirmwareUpdater(SplashActivity.this, 1).setFirmwareUpdateEventHandler();
							}
						} else if (msg.arg1 == 1) {

							// Each failure code shows its own dialog and parks the scheduler; the
							// dialog buttons decide what happens next.
							if (msg.arg2 == 2) {

								UniLog.e(TAG, "Splash Engine Event Handler - Device Not Connected Message received");

								popupDeviceConnectFailDialog();
								goAsyncWaitState();
							} else if (msg.arg2 == 3) {

								UniLog.e(TAG, "Splash Engine Event Handler - Device In-Use Message received");

								popupDeviceInUseDialog();
								goAsyncWaitState();
							} else if (msg.arg2 == 8) {

								UniLog.e(TAG, "Splash Engine Event Handler - Device need password setup");
								//// Password Setting.
								popupNewPasswordDialog();
								goAsyncWaitState();
							} else if (msg.arg2 == 9) {

								UniLog.e(TAG, "Splash Engine Event Handler - Invalid password");
								//// Password Input
								if (pairingPasswordNeverTryed)
									popupExistPasswordDialog();
								else
									popupInvalidPasswordDialog();
								goAsyncWaitState();
							}
						}
					// 1005: device detach message
					} else if (msg.what == T1Message.Receiver.DEVICE_EVENT) {

						// On a detach event the handler is removed, so later engine events are
						// ignored here and the scheduler's state is left as it is.
						if (msg.arg1 == 2) {
							UniLog.i(TAG, "Splash Engine Event Handler - Device Detached Message received");
							engine.setEventHandler(null);
						}
						
					} else {
						UniLog.w(TAG, "Splash Engine Event Handler - Unexpected message " + msg.what);
					}
				}
			});
		} else
			Toast.makeText(this, "Engine init failed", Toast.LENGTH_SHORT).show();
	}
}

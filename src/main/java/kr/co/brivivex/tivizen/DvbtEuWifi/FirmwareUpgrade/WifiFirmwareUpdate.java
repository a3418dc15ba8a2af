/*
 * Runs a receiver firmware upgrade over Wi-Fi behind a progress dialog and finishes the hosting
 * Activity when it ends. The constructor builds the dialog and a UI handler, and
 * setFirmwareUpdateEventHandler then starts the upgrade and registers an engine handler. Byte
 * progress fills the bar up to 30. After a success event, a state-2 device event starts timed
 * reboot ticks that carry the bar to 100.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.FirmwareUpgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenlavo.brengine.T1Message;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class WifiFirmwareUpdate extends FirmwareUpdate {
	private static final String TAG = "FirmwarUpdateWifiActivity";

	// 전송 바이트가 증가하지 않은 진행 이벤트를 허용하는 최대 횟수
	private static final int MAX_WIFI_PROGRESS_RETRY = 10;

	/**
	 * Cycles through 0, 1 and 2, so the reboot ticks add 3 percent over every three ticks.
	 */
	private int progressIncrement = 0;
	private static final int MSG_REBOOT_WIFI = 30001;

	/**
	 * Holds the last byte count seen, while retryCnt counts the progress events in a row that
	 * repeated it.
	 */
	private int previousReceivedByte = 0;
	private int retryCnt = 0;


	/**
	 * The Context must be an Activity, because the failure and close paths cast it in order to
	 * finish it.
	 */
	public WifiFirmwareUpdate(Context ctx) {
		super(ctx);
		UniLog.FUNCTION_START(TAG);

		// 3. Configure progressbar
		m_ProgressDlg = new ProgressDialog(m_Context);
		m_ProgressDlg.setMax(100);
		m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDlg.setCanceledOnTouchOutside(false);
		m_ProgressDlg.setTitle(resFinder.getString("caption_firmware_updating"));

		if (Constant.isIPlug() == false) {
			m_ProgressDlg.setMessage(resFinder
					.getString("message_firmware_updating"));
		} else {
			m_ProgressDlg.setMessage(resFinder
					.getString("message_firmware_updating_no_batt"));
		}

		m_ProgressDlg.setCancelable(false);
		// The button is hidden while the upgrade runs and shown again at 100. Pressing it posts
		// 30002, which closes the dialog, clears m_bNowUpgrading and finishes the Activity.
		m_ProgressDlg.setButton(ProgressDialog.BUTTON_POSITIVE,
				resFinder.getString("caption_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						UniLog.FUNCTION_CALL(TAG, "Firmware Update Failed - close");

						m_Handler.sendEmptyMessageDelayed(30002, 500);
						dialog.dismiss();
					}
				});

		// 4. 프로그레스 다이얼로그와 핸들러 주입
		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UniLog.FUNCTION_CALL(TAG, "Event handler - %d", msg.what);
				switch (msg.what) {
					case MSG_REBOOT_WIFI:
						// Ticks every 2 s. From 30, the steps 0, 1, 2 give 30, 31, 33, 33, 34, 36
						// and so on. Tick 69 reaches 99, tick 71 makes 100 and tick 72 shows the
						// done text.
						if (m_ProgressDlg.getProgress() == 100) {
							m_ProgressDlg.setTitle(resFinder
									.getString("caption_firmware_update_done"));
							m_ProgressDlg.setMessage(resFinder
									.getString("message_restart_app"));
							m_ProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
						} else {
							m_ProgressDlg.incrementProgressBy(progressIncrement++);
							progressIncrement %= 3;
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 2000);
						}
						break;

					case 30002:
						dismissProgressDlg();
						m_bNowUpgrading = false;
						// 액티비티 종료
						((Activity) m_Context).finish();
						break;
				}
			}
		};



		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public void setFirmwareUpdateEventHandler() {
		UniLog.FUNCTION_CALL(TAG, "setFirmwareUpdateEventHandler");

		// 5. 펌웨어 업데이트 수행
		try {
			// 1) 펌웨어 업데이트 수행
			boolean result = engine.upgradeReceiverFirmware(m_Firmware_resId);

			// A refused start finishes the Activity at once, without showing the dialog or arming
			// a timeout.
			if (result == false) {
				((Activity) m_Context).finish();
			} else {
				// 2) 이벤트 핸들러를 통한 펌웨어 업데이트 진행률 수신
				m_ProgressDlg.show();
				m_ProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

				engine.setEventHandler(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						UniLog.FUNCTION_CALL(TAG, "Engine handler - %d", msg.what);
						switch (msg.what) {

							case T1Message.Receiver.DEVICE_EVENT:
								// 업데이트 완료 후 상태 2 수신 시 리부트 대기 진행률 표시 시작
								if (msg.arg1 == 2 && m_bFirmwareUpgradeDone
										&& isNowUpgradeing()) {
									try {
										setTimeoutOff();
										engine.setEventHandler(null);
										m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1000);

									} catch (Exception e) {
										UniLog.e(TAG,
												"FirmwareUpdate Wifi Engine handler - %s",
												e.getMessage());
									}
								}

								else if(msg.arg1 == 2){
								    showFirmwareUpdateFailedMessage();
								}

								break;
							case T1Message.Receiver.FIRMWARE_UPGRADE:
								setTimeoutOff();
								// A result of 1 pins the bar at 30, the end of the transfer range,
								// and 0 reports failure. Any other value only re-arms the timeout.
								if (msg.arg1 == 1) {
									m_bFirmwareUpgradeDone = true;
									m_ProgressDlg.setProgress(30);
									UniLog.i(
											TAG,
											"FirmwareUpdate Wifi Engine handler - Update Succeed");
								} else {
									if (msg.arg1 == 0) {
										showFirmwareUpdateFailedMessage();
										UniLog.i(
												TAG,
												"FirmwareUpdate Wifi Engine handler - Update Failed");
									}
								}
								setTimeoutOn();
								break;
							case T1Message.Receiver.FIRMWARE_UPGRADE_PROGRESS:
								setTimeoutOff();
								// Eleven repeats in a row push retryCnt to 11, which is over the
								// limit. MSG_TIMEOUT is then sent at once and the timeout is not
								// re-armed.
								if (previousReceivedByte != msg.arg1) {
									previousReceivedByte = msg.arg1;
									retryCnt = 0;
								} else {
									retryCnt++;
								}

								if (retryCnt > MAX_WIFI_PROGRESS_RETRY) {
									// 일정시간동안 전송하고 있던 byte가 증가하지 않을 때 timeout Handler를 바로
									// bypass한다.
									timeoutHandler.sendEmptyMessage(MSG_TIMEOUT);

								} else {
									// For example, arg1 512 over arg2 1024 gives 15 of the 30
									// transfer points.
									float rate = (float) msg.arg1
											/ (float) msg.arg2;
									m_ProgressDlg.setProgress((int) (30 * rate));
									setTimeoutOn();
								}
								break;
							default:
								UniLog.i(TAG,
										"FirmwareUpdate Wifi Engine handler : default");
						}
					}
				});

				setTimeoutHandler();
			}
		}

		catch (Exception e) {
			UniLog.e(TAG, "FirmwareUpdate WiFi/USB Failed - %s", e.getMessage());
			showFirmwareUpdateFailedMessage();
		}
	}



}

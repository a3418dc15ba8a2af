/*
 * Reacts to device events from BREngine by closing the app's screens. One static Handler is added
 * to or removed from BREngine's event handlers. On DEVICE_EVENT it stops recording if the main
 * screen is on top, then either finishes all registered activities at once when the top screen is
 * not visible, or shows a notice whose OK button finishes them. Nothing happens while a firmware
 * upgrade runs or when no activity is registered.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;

import kr.co.brivivex.tivizen.DvbtEuWifi.FirmwareUpgrade.FirmwareUpdate;
import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class DeviceDetachHandler {

	
private static final String TAG = "tivizen DVB-T";
	
	/**
	 * Built with the no-argument Handler constructor when the class is initialized, so it handles
	 * messages on that thread's looper; other message codes are ignored.
	 */
	private static Handler	handler_Disconnection = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// device event from BREngine
			case T1Message.Receiver.DEVICE_EVENT:
				UniLog.i(TAG, "BRENGINE - DEVICE_EVENT on Detach Handler");
				DeviceDetachHandler.showDeviceDetachedDlg();
				break;
			default:
				break;
			}
		}
	};
	
	
	public static void registerDisconnectionHandler() {
		BREngine brengine = BREngine.getInstance();
		brengine.addEventHandler(handler_Disconnection);
	}
	
	public static void unregisterDisconnectionHandler() {
		BREngine brengine = BREngine.getInstance();
		brengine.removeEventHandler(handler_Disconnection);
	}
	
	public static Handler getDisconnectionHandler() {
		return handler_Disconnection;
	}

	private static void showDeviceDetachedDlg() {
		UniLog.FUNCTION_START(TAG);
		final ResourceFinder resFinder = ResourceFinder.getInstance();
		
		int size = ActivityToFinishListManager.getSize();
		if (size == 0 ||FirmwareUpdate.isNowUpgradeing()) {
			UniLog.FUNCTION_RETURN(TAG,"Firmware upgrade on-going");
			return;
		}
		
		UniLog.i(TAG, "Number of Activities to finish %d",size);
		Activity curActivity = ActivityToFinishListManager.getCurrentTopActivity();
		
		if(curActivity == null ) {
			UniLog.FUNCTION_RETURN(TAG,"current Top Activity is null");
			return;
		}

		if(curActivity.getClass() == MainScreenActivity.class){
			((MainScreenActivity)curActivity).StopRecording();
		}

		// The top activity must also implement NotVisibleSensingActivity for this cast to hold.
		if ( ((NotVisibleSensingActivity) curActivity).isScreenNotVisible() ) {
			UniLog.i(TAG, 
					"Device is detached and top screen activity is not visual.Will automatically terminate App!");
			ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);	
		} else 
		{	
			try 
			{
				AlertDialog.Builder bld = new UniAlertDialogBuilder(curActivity);
					bld.setTitle(resFinder.getString("caption_notice"));
					bld.setMessage(resFinder.getString("message_turnon_acc_again"));
					bld.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							UniLog.FUNCTION_CALL(TAG, "Disconnection Receiver - OnClick");
							dialog.dismiss();
							ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
						}
					});
					
				AlertDialog detachDlg = bld.create();
				// Because the dialog cannot be cancelled, the back key does not close it, and the
				// only way out is OK, which finishes every registered activity.
				detachDlg.setCancelable(false);
				detachDlg.show();
				UniLog.i(TAG, "Device Detached Dlg shown ");
			} catch (Exception e ) {
				UniLog.e(TAG, 	"Device Detached - error : %s", e.getMessage());
				// If the dialog cannot be built or shown, the activities are still finished, so
				// the detach still ends the session.
				ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
			}
			
			UniLog.FUNCTION_RETURN(TAG);	
		}
	}	
	
}

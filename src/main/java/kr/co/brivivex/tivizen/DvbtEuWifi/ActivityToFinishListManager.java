/*
 * Static registry of screens that implement CentralizedActivityFinish, kept in registration order
 * so the last entry counts as the top activity. Each access locks the list itself, so a size check
 * and the get that follows see the same contents. CentralizedActivityFinish(type) walks from
 * newest to oldest, posting finishActivity() to each activity's UI thread, and for
 * TYPE_CLEAR_PREVIOUS_ACTIVITY it also shuts down BREngine.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;

import com.fenlavo.brengine.BREngine;

import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * Keeps the registered activities so that they can all be finished centrally.
 * 
 * {@linkplain CentralizedActivityFinish}	That defines Interface for activities to be finished centrally
 */
public class ActivityToFinishListManager {
	private static final String TAG = "ActivityToFinishListManager";
	
	public static final int TYPE_CLEAR_PREVIOUS_ACTIVITY = 0;
	public static final int TYPE_KILLPROCESS = 1;
	
	/**
	 * Entries are cast to Activity by getCurrentTopActivity and CentralizedActivityFinish, so
	 * every registrant must be an Activity.
	 */
	private static final CopyOnWriteArrayList<CentralizedActivityFinish> activityToFinishList = new CopyOnWriteArrayList<CentralizedActivityFinish>();
	
	public static void registerActivityToFinishList(CentralizedActivityFinish activity) {
		synchronized (activityToFinishList) {
			UniLog.FUNCTION_CALL(TAG, "registerActivityToFinishList");
			activityToFinishList.add(activity);
		}
	}

	public static void unregisterActivityFromFinishList(Activity activity) {
		synchronized (activityToFinishList) {
			UniLog.FUNCTION_CALL(TAG, "unregisterActivityFromFinishList");
			String className = activity.getClass().getName();
			if(className != null) { 
				int count = activityToFinishList.size();
				for(int i = 0; i < count; i++) {
					CentralizedActivityFinish act = activityToFinishList.get(i);
					// Entries match by identity and only the first match is removed, so a
					// duplicate registration leaves its other entry in place.
					if(act == activity) {
						activityToFinishList.remove(i);
						UniLog.FUNCTION_CALL(TAG, "unregisterActivity : %s",activity.getClass().getName());
						break;
					}
				}
			}
		}
	}
	
	public static CentralizedActivityFinish getActivity(int i) {
		synchronized (activityToFinishList) {
			UniLog.FUNCTION_CALL(TAG, "getActivity");
			return activityToFinishList.get(i);
		}
	}
	
	public static int getSize() {
		synchronized (activityToFinishList) {
			UniLog.FUNCTION_CALL(TAG, "getSize");
			return activityToFinishList.size();
		}
	}
	
	public static Activity getCurrentTopActivity() {
		synchronized (activityToFinishList) {
			UniLog.FUNCTION_CALL(TAG, "getCurrentTopActivity");
			int size = activityToFinishList.size();
			if (size == 0) return null;
			
			Activity curActivity = (Activity)activityToFinishList.get(size - 1);
			return curActivity;
		}
	}
	
	public static void CentralizedActivityFinish(int type)
	{
		synchronized (activityToFinishList) {
			UniLog.FUNCTION_CALL(TAG, "CentralizedActivityFinish");
			// getSize and getActivity take the same lock again, which Java allows because monitors
			// are reentrant.
			int size = getSize();


			for(int i = size -1; i >= 0 ; i--){
				final CentralizedActivityFinish actFinish = getActivity(i);

				Activity act = (Activity) actFinish;

				// Finishing is only posted, so the activities close after this method returns, and
				// they are not removed from the list here.
				if(!act.isFinishing()) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UniLog.FUNCTION_CALL(TAG, ">>>>>>>>delete Activity - %s", actFinish.getClass().getName());
							actFinish.finishActivity();
						}
					});
				}
			}
			
			// Any other type, TYPE_KILLPROCESS included, only finishes the activities in this
			// method.
			if(type == TYPE_CLEAR_PREVIOUS_ACTIVITY)
			{
				try {					
					BREngine brengine = BREngine.getInstance();
					brengine._finalize();
					brengine.destroy();
				} catch (Exception e) {
					UniLog.e(TAG, "error : %s", e.getMessage());
				}
			}
			
		}
		
	}
}

/*
 * Base activity that records whether it is currently paused. The flag is set true after the
 * superclass onPause and cleared after the superclass onResume, and isScreenNotVisible() reads it.
 * Before the first onPause it reads false.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class NotVisibleSensingActivity extends Activity 
{

	public static final String TAG = "ScreenOffReceivinActivity";
	private boolean bScreenNotVisible = false;
	
	@Override
	protected void onPause() 
	{
        UniLog.FUNCTION_START(TAG);

		super.onPause();
		setScreenNotVisible(true);
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onResume() 
	{
        UniLog.FUNCTION_START(TAG);

		super.onResume();
		setScreenNotVisible(false);
        UniLog.FUNCTION_RETURN(TAG);
	}

	private void setScreenNotVisible(boolean value) {
		bScreenNotVisible = value;
	}

	/**
	 * 화면이 사라지면서 일시정지된 상태이면  true
	 * 화면이 보이면서 실행중인 상태이면 false
	 */
	public boolean isScreenNotVisible() {
		return bScreenNotVisible;
	}
}

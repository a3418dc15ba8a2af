/*
 * Player fragment that forwards lifecycle callbacks to a core built in the constructor with this
 * fragment. After the core has inflated the view, it styles the recording-time caption and the two
 * notification text views from the core's view holder. onStop calls the core before the
 * superclass, while the other forwarding callbacks call the superclass first. onSaveInstanceState
 * is overridden with an empty body.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

import kr.co.brivivex.tivizen.DvbtEuWifi.skin.CustomStyleManager;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class PlayerFragment extends Fragment
{
	private static final String TAG = "T1Honeycomb.core";

	private PlayerFragmentCore core;

	public PlayerFragmentCore getCore() {
		return core;
	}

	public PlayerFragment() throws Exception
	{
		UniLog.FUNCTION_CALL(TAG);

		PlayerFragmentCore.Parameter param = new PlayerFragmentCore.Parameter();

		param.fragment = this;

		core = new PlayerFragmentCore(param);

	}

	@Override
	public void onAttach(Activity activity)
	{
		UniLog.FUNCTION_CALL(TAG, activity);

		super.onAttach(activity);

		core.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UniLog.FUNCTION_CALL(TAG, savedInstanceState);

		super.onCreate(savedInstanceState);

		core.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UniLog.FUNCTION_CALL(TAG, inflater, container, savedInstanceState);

		View res = core.onCreateView(inflater, container, savedInstanceState);

		// The view holder is read only after core.onCreateView has run. Its three fields are
		// styled for recording time, notification channel name and notification programme-or-other
		// text.
		CustomStyleManager.ApplyPlayerRecordingTimeCaption(core.getViewHolder().text_RecordingTime);
		CustomStyleManager.ApplyPlayerNotificationChannelName(core.getViewHolder().text_PlayerNotiChannelName);
		CustomStyleManager.ApplyPlayerNotificationEtc(core.getViewHolder().text_PlayerNotiProgramNameOrEtc);

		return res;

	}

	@Override
	public void onPause()
	{
		UniLog.FUNCTION_CALL(TAG);

		super.onPause();

		core.onPause();

	}

	@Override
	public void onStop()
	{
		UniLog.FUNCTION_CALL(TAG);

		// The core stops before super.onStop, the opposite of onPause, where the superclass runs
		// first.
		core.onStop();

		super.onStop();
	}

	@Override
	public void onDestroyView() {

		UniLog.FUNCTION_START(TAG);

		super.onDestroyView();

		core.onDestroyView();

		UniLog.FUNCTION_RETURN(TAG);

	}

	@Override
	public void onDestroy() {

		UniLog.FUNCTION_START(TAG);

		super.onDestroy();

		core.onDestroy();

		UniLog.FUNCTION_RETURN(TAG);

	}

	/**
	 * Because the body does not call super.onSaveInstanceState, the framework's own fragment state
	 * is not written into outState either.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 상태를 저장하지 않음
	}
}

/*
 * Forwards lifecycle callbacks to a core created in the constructor with this fragment. Once the
 * core has inflated the view, five text views it exposes are styled: start and end time share one
 * time style, then channel name, programme and synopsis each get their own. onPause calls the core
 * before the superclass. onAttach, onCreate, onDestroyView and onDestroy call the superclass
 * first.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.IPlateFragmentCore;

import kr.co.brivivex.tivizen.DvbtEuWifi.skin.CustomStyleManager;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * IPlateFragment는 현재 재생 중인(=선택된) 채널의 정보를 담고 있다.
 */

public class IPlateFragment extends Fragment
{
    private static final String TAG = "T1Honeycomb.core";


    private IPlateFragmentCore core;

    public IPlateFragmentCore getCore() {
        return core;
    }

    public IPlateFragment() throws Exception
    {
        UniLog.FUNCTION_CALL(TAG);

        IPlateFragmentCore.Parameter param = new IPlateFragmentCore.Parameter();

        param.fragment = this;

        core = new IPlateFragmentCore(param);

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

        // These getters are called only after core.onCreateView has returned. The same
        // ApplyIPlateTime style is applied to both the start and end time views.
        CustomStyleManager.ApplyIPlateTime(core.getStartTimeTextView());
        CustomStyleManager.ApplyIPlateTime(core.getEndTimeTextView());
        CustomStyleManager.ApplyIPlateChName(core.getChNameTextView());
        CustomStyleManager.ApplyIPlateProgram(core.getProgramTextView());
        CustomStyleManager.ApplyIPlateSynopsis(core.getSynopsisTextView());

        return res;
    }

    @Override
    public void onPause()
    {
        UniLog.FUNCTION_CALL(TAG);

        // Here the core pauses before super.onPause, the reverse of the order used in the other
        // forwarding callbacks.
        core.onPause();

        super.onPause();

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


}

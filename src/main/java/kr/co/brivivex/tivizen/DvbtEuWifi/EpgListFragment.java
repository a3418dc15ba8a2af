/*
 * Hosts the programme guide list by forwarding each lifecycle callback to a core object built in
 * the constructor with this fragment and a "now" formatter. Each forwarding callback calls the
 * superclass method before the core's. In onCreateView the core inflates the layout first. Only
 * then is a new EpgListAdapter over an empty list handed to the core, and the channel name and
 * date text views the core exposes are styled.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.EpgListFragmentCore;

import java.util.ArrayList;

import kr.co.brivivex.tivizen.DvbtEuWifi.skin.CustomStyleManager;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.DvbTNowFormatter;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class EpgListFragment extends Fragment
{
    private static final String TAG = "tivizen DVB-T";
    private EpgListFragmentCore core;

    public EpgListFragmentCore getCore() {
        return core;
    }

    public EpgListFragment() throws Exception
    {
        UniLog.FUNCTION_START(TAG);

        EpgListFragmentCore.Parameter param = new EpgListFragmentCore.Parameter();

        param.fragment = this;
        param.NowFormatter = DvbTNowFormatter.newInstance();

        core = new EpgListFragmentCore(param);

        UniLog.FUNCTION_RETURN(TAG);

    }


    private void buildEpgListView()
    {
        UniLog.FUNCTION_START(TAG);

        // getActivity() is used as the adapter context, and this runs only from onCreateView, when
        // the fragment is attached. The list starts empty, so rows appear only once entries are
        // added to it.
        EpgListAdapter adapter = new EpgListAdapter(getActivity(), new ArrayList<>());

        core.buildEpgList(adapter);

        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    public void onAttach(Activity activity)
    {
        UniLog.FUNCTION_START(TAG);

        super.onAttach(activity);

        core.onAttach(activity);

        UniLog.FUNCTION_RETURN(TAG);

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        UniLog.FUNCTION_START(TAG);

        super.onCreate(savedInstanceState);

        core.onCreate(savedInstanceState);

        UniLog.FUNCTION_RETURN(TAG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UniLog.FUNCTION_START(TAG);

        View res = core.onCreateView(inflater, container, savedInstanceState);

        // Runs after core.onCreateView has returned. The two styling calls that follow also read
        // text views from the core after that point.
        buildEpgListView();

        CustomStyleManager.ApplyEpgChannelName(core.getChannelNameTextView());
        CustomStyleManager.ApplyEpgDate(core.getDateTextView());

        UniLog.FUNCTION_RETURN(TAG, res);

        return res;
    }

    @Override
    public void onPause() {

        UniLog.FUNCTION_START(TAG);

        super.onPause();

        core.onPause();

        UniLog.FUNCTION_RETURN(TAG);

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

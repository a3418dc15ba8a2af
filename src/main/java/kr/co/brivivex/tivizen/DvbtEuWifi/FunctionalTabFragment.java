/*
 * Hosts the TV, radio and recorded-file tabs through a core object. Unlike the other fragments
 * here, the core is built in onAttach rather than in the constructor, from a parameter holding
 * this fragment, tab captions read through the resource finder, and the tab switches. The
 * remaining callbacks forward to the core after the superclass call. In onCreateView the core
 * inflates the layout. Afterwards, one adapter per tab is created and handed to the core in the
 * order TV channels, radio channels, recorded files.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.T1Honeycomb.core.FunctionalTabFragmentCore;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * 기능 탭(TV/라디오/녹화물)을 처리한다.
 */

public class FunctionalTabFragment extends Fragment
{
    private static final String TAG = "T1Honeycomb.core";

    private FunctionalTabFragmentCore core;

    public FunctionalTabFragmentCore getCore() {
        return core;
    }

    /**
     * Only logs. The core field stays null until onAttach runs.
     */
    public FunctionalTabFragment() throws Exception
    {
        UniLog.FUNCTION_START(TAG);

        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    public void onAttach(Activity activity)
    {
        UniLog.FUNCTION_START(TAG);

        try {
            ResourceFinder resFinder = ResourceFinder.getInstance();

            FunctionalTabFragmentCore.Parameter param = new FunctionalTabFragmentCore.Parameter();

            param.fragment = this;
            // Captions are padded on both sides with four spaces for TV and file and three for
            // radio. A caption "TV" becomes "    TV    ".
            param.tabNameTV = "    " + resFinder.getString("caption_tv") + "    ";

            // Both optional tabs, radio and file, are switched on here through their flags.
            param.useRadioTab = true;
            param.tabNameRadio = "   " + resFinder.getString("caption_radio") + "   ";
            param.tabNameFile = "    " + resFinder.getString("caption_file") + "    ";

            param.useFileTab = true;

            core = new FunctionalTabFragmentCore(param);

        } catch(Exception e) {
            // If building the parameter or the core throws, only the exception message is logged,
            // and the method continues to the superclass and core calls.
            UniLog.e(TAG, "%s", e.getMessage());
        }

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

    private void buildChannelListView()
    {
        UniLog.FUNCTION_START(TAG);


        // Each adapter reads its list handle or list from the data manager in its own constructor.
        // The adapters therefore reflect the data as it stands when the view is created.
        TVChannelListAdapter tvChannelListAdapter = new TVChannelListAdapter(getActivity());

        core.buildTVChannelList(tvChannelListAdapter);


        RadioChannelListAdapter radioChannelListAdapter = new RadioChannelListAdapter(getActivity());

        core.buildRadioChannelList(radioChannelListAdapter);


        FileListAdapter fileListAdapter = new FileListAdapter(getActivity());

        core.buildFileList(fileListAdapter);

        UniLog.FUNCTION_RETURN(TAG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UniLog.FUNCTION_START(TAG);

        View res = core.onCreateView(inflater, container, savedInstanceState);

        // Runs after core.onCreateView, and uses getActivity() as the context for all three
        // adapters.
        buildChannelListView();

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

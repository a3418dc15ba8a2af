/*
 * Runs a fragment screen that shows one channel's program guide, with the fragment forwarding its
 * lifecycle calls here. onCreate registers this object in InstanceBowl under a fixed key, and
 * onDestroy removes it. onCreateView resolves and inflates the layout, finds the header and list
 * views, wires the listeners and gets the DataManager. buildEpgList must then receive an adapter
 * whose core is an EpgListAdapterCore before displayChannel runs. displayChannel loads the
 * channel's programs, sets the header texts and hands the programs to that adapter core. Scrolling
 * keeps the header date and the "now" button current, and back clicks post CLOSE_EPG_DETAIL to the
 * handler given through setCoreMessageHandler.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ProgramList;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class EpgListFragmentCore {

    private final String TAG       = "T1Honeycomb.core";
    /**
     * Prefixed to the constructor's exception messages.
     */
    private final String LogPrefix = "EpgListFragmentCore-";

    private Parameter param = null;
    
    private Activity  parentActivity;
    private Handler coreMessageHandler;
    
    
    ///////////////////////// UI 관련 참조 //////////////////////
    private View      fragmentView;
    
    // header
    private ImageButton btn_EpgListBack;
    private TextView    text_EpgListChName;
    private TextView    text_EpgListDate;
    private ImageButton btn_EpgListNow;
    
    // body
    private ListView    list_Epg;
    
    
    /////////////// Data Related ///////////////
    public  Channel     channelToDisplay;             // 사용자에게 보여지는 채널 객체
    /**
     * Starts non-null and is cleared and refilled by displayChannel. onScroll indexes it by
     * visible row, and its getList contents are copied into the adapter core.
     */
    public  ProgramList programsToDisplay = new ProgramList();
    private DataManager dataManager;
    private EpgListAdapterCore  adapterCore;
    /**
     * Holds the day of month (1 to 31) that onScroll last wrote to the header. Because -1 never
     * matches a day, the first onScroll with data always writes the header.
     */
    private int         lastDate = -1;                    // -1 => 초기화 안된 상태
    
    /**
     * Throws when arg or arg.fragment is null. No views exist until onCreateView.
     */
    public EpgListFragmentCore(Parameter arg) throws Exception {
        UniLog.FUNCTION_CALL(TAG, arg);
        
        if (arg == null) {
            throw new Exception(LogPrefix + "resHolder is null");
        }

        if( arg.fragment == null ) {
            throw new Exception(LogPrefix + "pairFragment is null");
        }
        
        param = arg;
        
    }
    
    public TextView getChannelNameTextView() {
        return text_EpgListChName;
    }
    
    public TextView getDateTextView() {
        return text_EpgListDate;
    }
    
    public Channel getChannel() {
        return channelToDisplay;
    }
    
    /**
     * Must be set before a back click, because returnListener sends to this handler directly.
     */
    public void setCoreMessageHandler(Handler arg) {
        coreMessageHandler = arg;
    }

    private static class ResourceId {
        public static int frag_epg_list = 0;
    }

    // /////////////////////////////////// For Resource ID////////////////////////
    private void retrieveResourceId() {
        UniLog.FUNCTION_START(TAG);

        ResourceFinder resFinder = ResourceFinder.getInstance();
        // Runs in onCreateView before inflate, which uses this value.
        ResourceId.frag_epg_list = resFinder.findResourceId("layout", "frag_epg_list");

        UniLog.FUNCTION_RETURN(TAG);
    }

    
    // /////////////////////////////////// Find Object Reference////////////////////////
    private void retrieveUIObjRefs() {
        UniLog.FUNCTION_CALL(TAG);

        ResourceFinder resFinder = ResourceFinder.getInstance();
        // Looks views up by name inside fragmentView, so it must run after inflation and before
        // registerHandler.
        list_Epg = (ListView)resFinder.findView(fragmentView, "list_Epg");

        btn_EpgListBack = (ImageButton)resFinder.findView(fragmentView, "btn_EpgListBack");
        text_EpgListChName = (TextView)resFinder.findView(fragmentView, "text_EpgListChName");
        text_EpgListDate = (TextView)resFinder.findView(fragmentView, "text_EpgListDate");
        btn_EpgListNow = (ImageButton)resFinder.findView(fragmentView, "btn_EpgListNow");

    }

    // / 채널 목록으로 돌아가기 리스너
    private View.OnClickListener returnListener = new View.OnClickListener() {
        public void onClick(View v) {
            UniLog.FUNCTION_CALL(TAG, "returnListener");
            
            coreMessageHandler.sendEmptyMessage(CoreMessage.CLOSE_EPG_DETAIL);
        }
    };
    
    
    private void registerHandler() {
        UniLog.FUNCTION_CALL(TAG);
        
        btn_EpgListBack.setOnClickListener(returnListener);
        text_EpgListChName.setOnClickListener(returnListener);
        
        btn_EpgListNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniLog.FUNCTION_CALL(TAG, "btn_EpgListNow");
                // The "now" button jumps back to the first program.
                scrollToTop();
            }
        });
        
        list_Epg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
                if( programsToDisplay == null || programsToDisplay.size() == 0 ) {
                    return ;
                }
                
                // firstVisibleItem is used as an index into programsToDisplay, whose contents were
                // copied into the adapter core by displayChannel. Example: with lastDate 13, if
                // the first visible row starts on the 14th, the header text is reformatted with
                // NowFormatter and lastDate becomes 14.
                Date date = programsToDisplay.get(firstVisibleItem).getStartTime();
                if( date.getDate() != lastDate ) {
                    SafeCall.setText(text_EpgListDate, param.NowFormatter.format(date));
                    lastDate = date.getDate();
                }
                
                // The button is disabled at the top, where there is nothing to jump back to, and
                // enabled once the list has scrolled.
                if( firstVisibleItem == 0 ) {
                    SafeCall.setEnabled(btn_EpgListNow, false);
                }
                else {
                    SafeCall.setEnabled(btn_EpgListNow, true);
                }
                    

            }
            
        });
    }

    private void scrollToTop() {
        // Places item 0 at the top edge with no offset.
        list_Epg.setSelectionFromTop(0, 0);
    }

    // /************************** Fragment LifeCycle Callbacks *******************************/
    public void onAttach(Activity activity) {
        UniLog.FUNCTION_CALL(TAG, activity);
        
        parentActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        UniLog.FUNCTION_CALL(TAG, savedInstanceState);

        // Lets other code find this object by key. onDestroy removes the same key.
        InstanceBowl.getInstance().put("core.EpgListFragmentCore", this);

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        UniLog.FUNCTION_CALL(TAG, inflater, container, savedInstanceState);

        // The order matters. The layout ID must exist before inflate, and the views before the
        // listeners. Because attachToRoot is false, the fragment framework adds the returned view
        // to its container.
        retrieveResourceId();
        fragmentView = inflater.inflate(ResourceId.frag_epg_list, container, false);

        retrieveUIObjRefs();
        registerHandler();
        
        // displayChannel reads from dataManager, so it can only run after onCreateView.
        dataManager = DataManager.getInstance();

        return fragmentView;
    }

    public void onPause() {
        UniLog.FUNCTION_CALL(TAG);

    }

    public void onDestroyView() {
        UniLog.FUNCTION_CALL(TAG);
    }

    public void onDestroy() {
        UniLog.FUNCTION_CALL(TAG);
        InstanceBowl.getInstance().remove("core.EpgListFragmentCore");
    }

// Constructor Parameter -----------------------------------------------
    
    public static class Parameter {
        /**
         * fragment is required by the constructor. NowFormatter formats every header date and is
         * not checked.
         */
        public Fragment          fragment = null;
        public DateTimeFormatter NowFormatter = null;
    }

    public void buildEpgList(ArrayAdapter<?> arg) { 

        UniLog.FUNCTION_START(TAG, arg);

        // arg must implement CoreAccessible, and its getCore must return an EpgListAdapterCore, or
        // the cast throws. displayChannel and notifyDataChanged both use the stored core.
        adapterCore = (EpgListAdapterCore)((CoreAccessible)arg).getCore();
        
        list_Epg.setAdapter(arg);
        list_Epg.setItemsCanFocus(true);
        // Setting the divider height to 0 removes the list dividers between rows.
        list_Epg.setDividerHeight(0);
    }
    
    
    public void displayChannel(Channel ch) {
        // Does nothing when ch is null.
        if( ch != null ) {
            SafeCall.setText(text_EpgListChName, ch.getName());
            
            if( programsToDisplay == null ) {
                programsToDisplay = new ProgramList();
            }
            
            programsToDisplay.clear();
            // Empties the list first, so programs from the previous channel never remain.
            programsToDisplay.copyFrom(dataManager.retrieveProgramList(ch));
            
            // Without programs, the header shows DataManager's current air time. Otherwise it
            // shows the first program's start time.
            if(programsToDisplay == null || programsToDisplay.size() == 0) {
                SafeCall.setText(text_EpgListDate, param.NowFormatter.format(dataManager.getAirTimeMilli()));
            }
            else {
                SafeCall.setText(text_EpgListDate, param.NowFormatter.format(programsToDisplay.get(0).getStartTime()));
            }
            
            // replaceProgramList copies the programs into the adapter's list and notifies it.
            // Scrolling to the top afterwards starts the new channel at its first program.
            adapterCore.replaceProgramList(programsToDisplay.getList());
            scrollToTop();
        }
    }
    
    public void hide() {
        UniLog.FUNCTION_START(TAG);

        // GONE also drops the view from layout, so it takes no space until show() sets it back to
        // VISIBLE.
        SafeCall.setVisibility(fragmentView, View.GONE);

        UniLog.FUNCTION_RETURN(TAG);
    }

    public void show() {
        UniLog.FUNCTION_START(TAG);

        SafeCall.setVisibility(fragmentView, View.VISIBLE);

        UniLog.FUNCTION_RETURN(TAG);
    }
    
    
    public void notifyDataChanged() {
        UniLog.FUNCTION_CALL(TAG);
        // Forwards to the adapter that buildEpgList registered, which redraws the rows.
        adapterCore.getParentAdapter().notifyDataSetChanged();
    }
}

/*
 * Builds the rows of a program-guide list for an ArrayAdapter that the caller passes in through
 * Parameter. The constructor looks up the row layout and child view IDs and stores them in static
 * ResourceId fields. getView then inflates a row or reuses a recycled one, and keeps its child
 * views in a ViewHolder stored as the view tag. It fills in the start time, name and description,
 * and shows a date separator when a program starts a new day. replaceProgramList refills the same
 * param.programList that getView reads and then tells the parent adapter to redraw.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.t1data.Program;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class EpgListAdapterCore {

    private final String TAG  = "T1Honeycomb.core";
    
    private Parameter param = null;

    /**
     * Resolves the IDs here, so every later getView can inflate and find views. The IDs live in
     * static fields that all instances share, and each construction looks up the same names again.
     */
    public EpgListAdapterCore(Parameter arg) {
        UniLog.FUNCTION_CALL(TAG, arg);

        this.param = arg;
        getResourceId();
    }

    // /////////////////////////////////// For Resource ID////////////////////////
    private void getResourceId() {
        // Each lookup passes a resource type ("layout" or "id") and a resource name. The results
        // are the values that getView passes to inflate and findViewById.
        ResourceFinder resFinder = ResourceFinder.getInstance();

        ResourceId.epg_list_item = resFinder.findResourceId("layout", "epg_list_item");

        ResourceId.layLIN_EpgListDateSeparator = resFinder.findResourceId("id",
                "layLIN_EpgListDateSeparator");
        ResourceId.text_EpgListDateSeparator = resFinder
                .findResourceId("id", "text_EpgListDateSeparator");
        ResourceId.layLIN_EpgListInfo = resFinder.findResourceId("id", "layLIN_EpgListInfo");
        ResourceId.text_EpgListStart = resFinder.findResourceId("id", "text_EpgListStart");
        ResourceId.text_EpgListEvent = resFinder.findResourceId("id", "text_EpgListEvent");
        ResourceId.text_EpgListSynopsis = resFinder.findResourceId("id", "text_EpgListSynopsis");
    }

    // 현재 프로그램 배열에 새로운 배열로 대체 한다.
    public void replaceProgramList(List<Program> aimingPrograms)
    {
        UniLog.FUNCTION_CALL(TAG, aimingPrograms);
        
        // Clears and refills the existing list object instead of assigning a new one, so any
        // holder of this reference sees the new contents. param.programList must be non-null. An
        // empty argument leaves the list empty.
        param.programList.clear();
        
        for(Program pg : aimingPrograms) {
            param.programList.add(pg);
        }
        
        // Makes the list ask for its rows again, so getView runs over the new contents.
        param.parentAdapter.notifyDataSetChanged();
    }
    
    public ArrayAdapter<?> getParentAdapter() {
        return param.parentAdapter;
    }
    
    /**
     * Returns null when the list is null or empty, or when the item at this position is null, so
     * callers must handle null. Otherwise it returns the row view together with its holder.
     */
    public GetViewRes getView(int position, View convertView, ViewGroup parent) {
        GetViewRes res = null;
        
        if (param.programList == null || param.programList.size() == 0) {
            UniLog.w(TAG, "EpgListAdapterCore - programList is empty (%d)",position);
            return res;
        }
        
        View v = convertView;
        ViewHolder views = null;

        if (v == null) {
            UniLog.i(TAG, "EpgListAdapterCore - create new viewholder (current Position: %d)",
                    position);
            LayoutInflater li = (LayoutInflater)param.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent here; the list attaches the returned view
            // itself.
            v = li.inflate(ResourceId.epg_list_item, null);

            views = new ViewHolder();

            views.layLIN_EpgListDateSeparator = (LinearLayout)v
                    .findViewById(ResourceId.layLIN_EpgListDateSeparator);
            views.text_EpgListDateSeparator = (TextView)v
                    .findViewById(ResourceId.text_EpgListDateSeparator);

            views.layLIN_EpgListInfo = (LinearLayout)v.findViewById(ResourceId.layLIN_EpgListInfo);
            views.text_EpgListStart = (TextView)v.findViewById(ResourceId.text_EpgListStart);
            views.text_EpgListEvent = (TextView)v.findViewById(ResourceId.text_EpgListEvent);
            views.text_EpgListSynopsis = (TextView)v.findViewById(ResourceId.text_EpgListSynopsis);

            // Stores the holder in the view tag, so a recycled convertView skips the findViewById
            // calls.
            v.setTag(views);
        }
        else {
            views = (ViewHolder)v.getTag();
        }

        // position must be below programList.size().
        Program pgm = param.programList.get(position);
        if (pgm != null) {
            // 날짜가 바뀌는 아이템의 경우 날짜 표시 하기
            if( position != 0 && pgm.isFirstOfDay() ) {
                SafeCall.setText(views.text_EpgListDateSeparator,
                        param.dateSeparatorFormatter.format(pgm.getStartTime()));
                SafeCall.setVisibility(views.layLIN_EpgListDateSeparator, View.VISIBLE);
            }
            else {
                SafeCall.setVisibility(views.layLIN_EpgListDateSeparator, View.GONE);
            }
            
            SafeCall.setText(views.text_EpgListStart, pgm.getStartTimeHHMMStr());
            SafeCall.setText(views.text_EpgListEvent, pgm.getName());
            SafeCall.setText(views.text_EpgListSynopsis, pgm.getDescription());
            
            res = new GetViewRes();
            res.viewListItem = v;
            res.holder = views;
        }
        
        return res;
    }

    
    /**
     * The caller fills these fields before construction. context supplies the inflater service,
     * parentAdapter is notified on replace, dateSeparatorFormatter formats separator text and
     * programList is the bound data.
     */
    public static class Parameter {
        public Context context;
        public ArrayAdapter<?> parentAdapter;
        
        public DateTimeFormatter dateSeparatorFormatter = null;
        public List<Program>    programList;
    }
    

    public static class GetViewRes {
        public View                  viewListItem;
        public EpgListAdapterCore.ViewHolder holder;
    }
    
    
    /**
     * Child views of one inflated row, looked up once and reused each time the row is recycled.
     */
    public static class ViewHolder {
        public LinearLayout layLIN_EpgListDateSeparator;
        public TextView     text_EpgListDateSeparator;

        public LinearLayout layLIN_EpgListInfo;
        public TextView     text_EpgListStart;
        public TextView     text_EpgListEvent;
        public TextView     text_EpgListSynopsis;
    }

 // for resource ID -----------------------------------------------
    private static class ResourceId {
        /**
         * Zero until the constructor's lookup runs.
         */
        public static int          epg_list_item                = 0;

        public static int               layLIN_EpgListDateSeparator  = 0;
        public static int               text_EpgListDateSeparator    = 0;
                                                                     
        public static int               layLIN_EpgListInfo           = 0;
        public static int               text_EpgListStart            = 0;
        public static int               text_EpgListEvent            = 0;
        public static int               text_EpgListSynopsis         = 0;
    }

}

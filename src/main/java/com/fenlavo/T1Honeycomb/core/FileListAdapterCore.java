/*
 * Builds the rows of a recorded-file list. The constructor stores Parameter, gets the DataManager,
 * resolves the layout and view IDs into static fields, and fetches the core message handler from
 * InstanceBowl. getView inflates or reuses a row and fills in channel name, program name and
 * formatted time info. It shows the delete button only in edit mode, with the row position stored
 * as its tag. It returns the row along with playback and watch flags so the caller can style it. A
 * delete click reads that tag and sends DELETE_RECORDED_FILE with the position in arg1.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.IsolateSelectedLayout;
import com.fenlavo.NonFocusableImageButton;
import com.fenlavo.t1data.FileProgram;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class FileListAdapterCore {
    
    private final String TAG  = "T1Honeycomb.core";

    private Parameter param = null;
    
    /**
     * Read only while a row binds. Changing it alone does not redraw; notifyDataSetChanged must
     * follow for visible rows to change.
     */
    private boolean    editMode = false;

    protected DataManager dataMgr;
    private Handler coreMessageHandler;
    
    
    
    public FileListAdapterCore(Parameter arg) {
        UniLog.FUNCTION_START(TAG, arg);
        
        param = arg;
        dataMgr = DataManager.getInstance();
        getResourceId();
        // Fixed at construction: whatever the lookup returns here is kept, and a handler
        // registered under this key later is not picked up.
        coreMessageHandler = (Handler) InstanceBowl.getInstance().find("core.CoreMessageHandler");
        
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    public void setEditMode(boolean arg) {
        editMode = arg;
    }
    
    public ArrayAdapter<?> getParentAdapter() {
        return param.adapter;
    }
    
 // for constructor parameter ------------------------------------------------------------------
    public static class Parameter {
        /**
         * context supplies the inflater service, adapter receives notifications, fileList is the
         * bound data and also bounds-checks delete positions, and timeInfoFormatter builds the
         * time text.
         */
        public Context     context;
        public ArrayAdapter<?> adapter;
        public List<FileProgram> fileList;
        public FileTimeInfoFomatter  timeInfoFormatter;
    }
    
// for resource ID -----------------------------------------------
    private static class ResourceId {
        /**
         * Zero until getResourceId fills it during construction.
         */
        public static int      file_list_item            = 0;

        public static int            img_FileListItemType      = 0;
        public static int           text_FileListProgramName  = 0;
        public static int           text_FileListChannelName  = 0;
        public static int           text_FileListTimeInfo     = 0;
        public static int            img_FileListStatus        = 0;
        public static int       layFRM_FileListPadding1   = 0;
        public static int       layFRM_FileListPadding2   = 0;
        public static int       layISO_FileListDeleteBtn  = 0;
        public static int     btn_FileListDelete        = 0;
    }
 
    private void getResourceId() {
        ResourceFinder resFinder = ResourceFinder.getInstance();

        // Looks up each name with its resource type. getView passes these values to inflate and
        // findViewById.
        ResourceId.file_list_item = resFinder.findResourceId(
                "layout", 
                "file_list_item");
        
        ResourceId.img_FileListItemType = resFinder.findResourceId(
                "id", 
                "img_FileListItemType");
        ResourceId.text_FileListProgramName = resFinder.findResourceId(
                "id", 
                "text_FileListProgramName");
        ResourceId.text_FileListChannelName = resFinder.findResourceId(
                "id", 
                "text_FileListChannelName");
        ResourceId.text_FileListTimeInfo = resFinder.findResourceId(
                "id", 
                "text_FileListTimeInfo");
        ResourceId.img_FileListStatus = resFinder.findResourceId(
                "id", 
                "img_FileListStatus");
        ResourceId.layFRM_FileListPadding1 = resFinder.findResourceId(
                "id", 
                "layFRM_FileListPadding1");
        ResourceId.layFRM_FileListPadding2 = resFinder.findResourceId(
                "id", 
                "layFRM_FileListPadding2");
        ResourceId.layISO_FileListDeleteBtn = resFinder.findResourceId(
                "id", 
                "layISO_FileListDeleteBtn");
        ResourceId.btn_FileListDelete = resFinder.findResourceId(
                "id", 
                "btn_FileListDelete");
    }
    
    /**
     * Child views of one inflated row, kept in the view tag for reuse.
     */
    public class ViewHolder {
        public ImageView          img_FileListItemType;
        public TextView           text_FileListProgramName;
        public TextView           text_FileListChannelName;
        public TextView           text_FileListTimeInfo;
        public ImageView          img_FileListStatus;
        public FrameLayout        layFRM_FileListPadding1;
        public FrameLayout        layFRM_FileListPadding2;

        public IsolateSelectedLayout        layISO_FileListDeleteBtn;
        public NonFocusableImageButton btn_FileListDelete;
    }
    
    /**
     * The flags are copied from the FileProgram at bind time so the caller can style the row. No
     * instance is returned for an empty list or a null item.
     */
    public static class GetViewRes {
        public View              viewListItem;
        public FileListAdapterCore.ViewHolder holder;
        
        public boolean isAudioFile            = false;
        public boolean isSelected             = false;
        public boolean isPlaying              = false;
        public boolean isPaused               = false;
        public boolean isWatched              = false;
        public boolean isWatchCompleted       = false;
        public boolean isCurrentlyEditMode    = false;
    }

    /**
     * Returns null when fileList is null or empty, or when the item is null. Even then, a row may
     * have been inflated and tagged first.
     */
    public FileListAdapterCore.GetViewRes getView(int position, View convertView, ViewGroup parent) {
        FileListAdapterCore.GetViewRes res = null;
        
        View v = convertView;
        FileListAdapterCore.ViewHolder views = null;
        
        if (v == null) {
            UniLog.i(TAG, "FileListAdapterCore - create new viewholder (current Position: %d)",
                    position);
            LayoutInflater li = (LayoutInflater)param.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(ResourceId.file_list_item, null);
            views = new FileListAdapterCore.ViewHolder();
            
            views.img_FileListItemType = (ImageView)v.findViewById(ResourceId.img_FileListItemType);
            views.text_FileListProgramName = (TextView)v.findViewById(ResourceId.text_FileListProgramName);
            views.text_FileListChannelName = (TextView)v.findViewById(ResourceId.text_FileListChannelName);
            views.text_FileListTimeInfo = (TextView)v.findViewById(ResourceId.text_FileListTimeInfo);
            views.img_FileListStatus = (ImageView)v.findViewById(ResourceId.img_FileListStatus);
            views.layFRM_FileListPadding1 = (FrameLayout)v.findViewById(ResourceId.layFRM_FileListPadding1);
            views.layFRM_FileListPadding2 = (FrameLayout)v.findViewById(ResourceId.layFRM_FileListPadding2);
            
            views.layISO_FileListDeleteBtn = (IsolateSelectedLayout)v.findViewById(ResourceId.layISO_FileListDeleteBtn);
            views.btn_FileListDelete = (NonFocusableImageButton)v.findViewById(ResourceId.btn_FileListDelete);
            
            // The listener is attached once per inflated row. Because rows are recycled, it reads
            // the position from the button's tag, which each bind refreshes, instead of capturing
            // a position.
            views.btn_FileListDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View viewBtn) {
                    UniLog.FUNCTION_START(TAG, "btn_FileListDelete Button Click");
                    
                    Integer position = (Integer)SafeCall.getTag(viewBtn);
                    // Rejects a null tag, which is never set while edit mode is off, a negative
                    // position, or one at or past the list size, and sends nothing. Example: with
                    // 3 files, tag 3 is rejected and tag 2 is sent.
                    if (position == null || position < 0 || param.fileList.size() <= position ) {
                        UniLog.e(TAG, "Fail to get valid list position from btn_FileListDelete's Tag");
                        UniLog.FUNCTION_RETURN(TAG, "btn_FileListDelete Button Click");
                        return;
                    }
                    
                    UniLog.i(TAG, "File List btn_FileListDelete Button Clicked - Pos:%d", position);
                    
                    // What the deletion does is decided by the receiving handler. This side only
                    // reports which row was clicked.
                    Message msg = new Message();
                    msg.what = CoreMessage.DELETE_RECORDED_FILE;
                    msg.arg1 = position;
                    
                    coreMessageHandler.sendMessage(msg);
                    
                    UniLog.FUNCTION_RETURN(TAG, "btn_FileListDelete Button Click");
                }
            });
            
            v.setTag(views);
        } else {
            views = (FileListAdapterCore.ViewHolder)v.getTag();
        }
        
        if ( param.fileList != null && param.fileList.size() > 0 ) {
            // position must be below fileList.size().
            FileProgram pg = param.fileList.get(position);
            
            if( pg == null ) {
                UniLog.w(TAG, "Could not find file match with position %d", position);
            } else {
                SafeCall.setText(views.text_FileListChannelName, pg.getChannelName());
                SafeCall.setText(views.text_FileListProgramName, pg.getProgramName());
                
                // 프로그램 시작 시간, 재생 시간 설정하기 
                SafeCall.setText(views.text_FileListTimeInfo, param.timeInfoFormatter.format(pg));
     
                // 편집 모드가 아닐 경우에는 Delete 버튼 감추기 
                    if( editMode == true ) {
                        // The tag is rewritten on every bind in edit mode, so a recycled row's
                        // button reports the row it now shows. Example: a view reused from
                        // position 2 for position 7 gets tag 7.
                        SafeCall.setVisibility(views.layISO_FileListDeleteBtn, View.VISIBLE);
                        
                        // delete button에 position 값을 tag로 설정한다. ( btn_FileListDelete )
                        SafeCall.setTag(views.btn_FileListDelete, Integer.valueOf(position));
                    }
                    else {
                        // GONE also removes the delete area from layout space.
                        SafeCall.setVisibility(views.layISO_FileListDeleteBtn, View.GONE);
                    }
                 
                // Built only for a non-null item, so every flag reflects the program bound to this
                // row.
                res = new FileListAdapterCore.GetViewRes();
                res.isAudioFile = pg.isAudioChannel();
                res.isSelected = pg.isSelected();
                res.isPlaying = pg.isPlaying();
                res.isPaused = pg.isPaused();
                res.isWatched = pg.isWatched();
                res.isWatchCompleted = pg.isWatchCompleted();
                res.isCurrentlyEditMode = editMode;
                res.viewListItem = v;
                res.holder = views;
            }
        }
        else {
            UniLog.w(TAG, "file list is empty. %d", position);
        }
        
        return res;
    }
    
    /**
     * Makes the list rebind every visible row, for example after setEditMode.
     */
    public void notifyDataSetChanged() {
        param.adapter.notifyDataSetChanged();
    }
}

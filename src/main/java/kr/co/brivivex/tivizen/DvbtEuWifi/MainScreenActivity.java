/*
 * Runs the main TV screen: it resolves menu, item and drawable ids by name, builds a
 * MainScreenActivityCore from a Parameter of layout fragments, settings and callbacks, and hands
 * each lifecycle, key and configuration event to that core. The core reports back through the
 * NotifyEvent and DecisionQuery fields, which show notices or yes/no dialogs. Dialogs shown
 * through showAlertDlg replace one another, and a query's answer reaches the core later through
 * its result listener. The options menu is built from the core's stream mode and Constant.isIPlug,
 * and each choice goes to the core or to BREngine. Channel scan opens
 * SelectCountryTypeDlgActivity, and its result sets channelScanCanceled, which decides whether
 * onResume opens it again.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlavo.DecisionQuery;
import com.fenlavo.NotifyEvent;
import com.fenlavo.T1Honeycomb.core.BatteryLevelValue;
import com.fenlavo.T1Honeycomb.core.ChracterSetManager;
import com.fenlavo.T1Honeycomb.core.MainScreenActivityCore;
import com.fenlavo.T1Honeycomb.core.SignalStrengthValue;
import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan.SelectCountryTypeDlgActivity;
import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.IPlateLandscapeFullScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.IPlateLandscapeSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.IPlatePortraitFullScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.IPlatePortraitSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.LeftSideShieldLandscapeSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.LeftSideShieldPortraitSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.PlayerFragmentLandscapeFullScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.PlayerFragmentLandscapeSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.PlayerFragmentPortraitFullScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.PlayerFragmentPortraitSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.RightSideLandscapeFullScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.RightSideLandscapeSplitScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.RightSidePortraitFullScreenLayout;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.RightSidePortraitSplitScreenLayout;
import kr.co.brivivex.tivizen.dvbt.wifi.tablet.medion.R;
import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 *  Controls an view of each layout for change/sensing screen orientation.
 */
public class MainScreenActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish
{
    /**
     * Log tag passed to every UniLog call in this activity.
     */
    private final String TAG = "tivizen DVB-T";
    /**
     * Set once in onCreate; later lifecycle, menu and key methods call it without a null check, so
     * they depend on onCreate having stored an instance.
     */
    private MainScreenActivityCore core = null;
    
    /**
     * The int fields from here to icon_rotate_auto are resource ids looked up by name in onCreate;
     * they stay 0 until then.
     */
    private int overflow_menu = 0;
    private int channel_edit_menu = 0;
    private int file_edit_menu = 0;
    private int screenmode_menu = 0;
    /**
     * Item ids compared against MenuItem.getItemId() in onOptionsItemSelected and passed to
     * findItem in the menu callbacks.
     */
    private int menuitem_scan = 0;
    private int menuitem_auto_sleep = 0;
    private int menuitem_auto_sleep_5 = 0;
    private int menuitem_auto_sleep_10 = 0;
    private int menuitem_auto_sleep_30 = 0;
    private int menuitem_auto_sleep_60 = 0;
    private int menuitem_auto_sleep_never = 0;
    private int menuitem_main_usb_mode = 0;
    private int menuitem_power_off = 0;
    private int menuitem_about = 0;
    private int menu_screenmode = 0;
    private int menuitem_screenmode_landscape = 0;
    private int menuitem_screenmode_portrait = 0;
    private int menuitem_screenmode_auto = 0;
    private int menuitem_channel_edit = 0;
    private int menuitem_file_edit = 0;
    /**
     * Drawable ids for the screen-mode submenu icon, picked by the current orientation mode in
     * onPrepareOptionsMenu.
     */
    private int icon_rotate_landscape = 0;
    private int icon_rotate_portrait = 0;
    private int icon_rotate_auto = 0;
    /**
     * Obtained first thing in onCreate; every dialog callback reads captions and messages through
     * it, so none of them may run before onCreate.
     */
    private ResourceFinder resFinder = null;
    /**
     * Written only by onActivityResult; while true, onResume no longer opens the country selection
     * on its own. Starts false, so the first resume with no playable channel opens it.
     */
    private boolean channelScanCanceled = false;
    /**
     * The dialog most recently shown through showAlertDlg; closed when another is shown and in
     * onDestroy.
     */
    private AlertDialog lastAlertDlg = null;
    /**
     * Created in onCreate and reused for every About request.
     */
    private AboutDlg aboutDlg = null;
    
    /**
     * Returns null before onCreate has run.
     */
    public MainScreenActivityCore getCore()
    {
        return core;
    }
    
    /**
     * Does nothing when no tracked dialog is open, so it can be called at any time.
     */
    private void closeLastAlertDlg()
    {
        if(lastAlertDlg != null) {
            lastAlertDlg.dismiss();
            lastAlertDlg = null;
        }
    }
    /**
     * Closing the previous dialog first makes each new notice or query replace the older one
     * instead of stacking. A replaced query dialog sends nothing to its listener, since dismiss()
     * does not fire its button handlers.
     */
    private void showAlertDlg(AlertDialog.Builder builder)
    {
        closeLastAlertDlg();
        lastAlertDlg = builder.create();
        lastAlertDlg.show();
    }
    
    /**
     * Creates new fragment instances for each orientation and split/full combination, copies
     * timing and location settings from Constant, and attaches the callback fields. Any exception
     * is logged and null is returned in place of the partly filled object.
     */
    public MainScreenActivityCore.Parameter buildParameter()
    {
        UniLog.FUNCTION_START(TAG);
        MainScreenActivityCore.Parameter param = new MainScreenActivityCore.Parameter();
        try{
            param.activity = this;
            param.playerFragmentLandscapeSplitScreenLayout = PlayerFragmentLandscapeSplitScreenLayout.newInstance();
            param.playerFragmentLandscapeFullScreenLayout = PlayerFragmentLandscapeFullScreenLayout.newInstance();
            param.playerFragmentPortraitSplitScreenLayout = PlayerFragmentPortraitSplitScreenLayout.newInstance();
            param.playerFragmentPortraitFullScreenLayout = PlayerFragmentPortraitFullScreenLayout.newInstance();
            
            param.iPlateLandscapeSplitScreenLayout = IPlateLandscapeSplitScreenLayout.newInstance();
            param.iPlateLandscapeFullScreenLayout = IPlateLandscapeFullScreenLayout.newInstance();
            param.iPlatePortraitSplitScreenLayout = IPlatePortraitSplitScreenLayout.newInstance();
            param.iPlatePortraitFullScreenLayout = IPlatePortraitFullScreenLayout.newInstance();
            
            param.leftSideShieldLandscapeSplitScreenLayout = LeftSideShieldLandscapeSplitScreenLayout.newInstance();
            param.leftSideShieldPortraitSplitScreenLayout = LeftSideShieldPortraitSplitScreenLayout.newInstance();
            
            param.rightSideLandscapeSplitScreenLayout = RightSideLandscapeSplitScreenLayout.newInstance();
            param.rightSideLandscapeFullScreenLayout = RightSideLandscapeFullScreenLayout.newInstance();
            param.rightSidePortraitSplitScreenLayout = RightSidePortraitSplitScreenLayout.newInstance();
            param.rightSidePortraitFullScreenLayout = RightSidePortraitFullScreenLayout.newInstance();
            
            param.debugFileLocation = Constant.getDebugFileLocation();
            param.channListStandard = Constant.getChannelListStandard();
            // The callback fields are initialized when the activity object is constructed, so they
            // are already non-null here even though they are declared further down.
            param.onNeedMenuChange = onNeedMenuChange;
            param.onQueryStopRecord = onQueryStopRecord;
            param.onQueryAppExit = onQueryAppExit;
            param.onRecordFailedTooShort = onNotifyRecordFailedTooShort;
            param.onRecordStoppedWeakSignal = onNotifyRecordStoppedWeakSignal;
            param.onRecordFailedWeakSignalTooShort = onNotifyRecordFailedWeakSignalTooShort;
            param.onRecordStoppedOutOfStorage = onNotifyRecordStoppedOutOfStorage;
            param.onRecordFailedOutOfStorageTooShort = onNotifyRecordFailedOutOfStorageTooShort;
            param.onRecordFailedOutOfStorage = onNotifyRecordFailedOutOfStorage;
            param.onRecordStoppedFilesizeOverrun = onRecordStoppedFilesizeOverrun;
            param.tuneTimeoutMilli = Constant.tuneTimeoutMilli;
            param.epgUpdateCheckInterval = Constant.epgUpdateCheckInterval;
            param.engineEITUpdateCheckInterval = Constant.engineEITUpdateCheckInterval;
            // 5 * 60 * 1000 evaluates to 300000.
            param.automation_tune_random_max = 5 * 60 * 1000;
        }catch (Exception e) {
            e.printStackTrace();
            UniLog.e(TAG, "Param build error -", e.getMessage());
            param = null;
        }
        UniLog.FUNCTION_RETURN(TAG);
        return param;
    }
    
    public void finishActivity()
    {
        finish();
    }
    
    /**
     * Returns RESULT_ACQUIRED_ASYNC at once and delivers the answer later: OK gives
     * RESULT_STOP_RECORD, and Cancel or Back gives RESULT_KEEP_RECORDING. A null listener returns
     * RESULT_ACQUIRE_FAILED and shows nothing. The core calls it through the Parameter, and the
     * menu handlers call it with the scan and channel-edit listeners below.
     */
    private DecisionQuery.AcquireQuery onQueryStopRecord = new DecisionQuery.AcquireQuery() {
        public int onQuery(final DecisionQuery.OnResultListener resListener)
        {
            int res = DecisionQuery.RESULT_ACQUIRED_ASYNC;
            UniLog.FUNCTION_START(TAG, "onQueryStopRecord.onQuery", resListener);
            if(resListener == null) {
                UniLog.e(TAG, "onResult listener must be presented.");
                res = DecisionQuery.RESULT_ACQUIRE_FAILED;
            } else {
                final AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
                dlgBuilder.setTitle(resFinder.getString("caption_record"));
                dlgBuilder.setMessage(resFinder.getString("message_stop_record"));
                dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            UniLog.FUNCTION_CALL(TAG, "onQueryStopRecord.onClick - OK", arg0, arg1);
                            resListener.onResult(MainScreenActivityCore.RESULT_STOP_RECORD);
                        }
                    }
                );
                dlgBuilder.setNegativeButton(resFinder.getString("caption_cancel"), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            UniLog.FUNCTION_CALL(TAG, "onQueryStopRecord.onClick - CANCEL", arg0, arg1);
                            resListener.onResult(MainScreenActivityCore.RESULT_KEEP_RECORDING);
                        }
                    }
                );
                // Without this handler, Back would cancel the dialog by default and the listener
                // would never get an answer. Returning true consumes the key, so the handler
                // dismisses the dialog itself. Only ACTION_DOWN is matched, so one press reports
                // once.
                dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        boolean result = false;
                        UniLog.FUNCTION_CALL(TAG, "onQueryStopRecord.onKey", dialog, keyCode, event);
                        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            UniLog.i(TAG, "onQueryStopRecord.onKey - BACK");
                            resListener.onResult(MainScreenActivityCore.RESULT_KEEP_RECORDING);
                            dialog.dismiss();
                            result = true;
                        }
                        return result;
                    }    
                });
                showAlertDlg(dlgBuilder);
                UniLog.FUNCTION_RETURN(TAG, "onQueryStopRecord");
            }
            return res;
        }
    };
    
    /**
     * Acts only on RESULT_STOP_RECORD: it stops the recording first and then opens channel scan.
     * On RESULT_KEEP_RECORDING the menu choice is dropped.
     */
    private DecisionQuery.OnResultListener onResultChannelScanStart = new DecisionQuery.OnResultListener() {
        public void onResult(int resCode)
        {
            UniLog.FUNCTION_CALL(TAG, "onResultChannelScanStart %d", resCode);
            if(resCode == MainScreenActivityCore.RESULT_STOP_RECORD) {
                core.stopRecord();
                jumpToChannelScan();
            }
        }
    };
    /**
     * Same pattern as the scan listener, but after stopping the recording it enters channel edit
     * mode.
     */
    private DecisionQuery.OnResultListener onResultChannelEditStart = new DecisionQuery.OnResultListener() {
        public void onResult(int resCode)
        {
            UniLog.FUNCTION_CALL(TAG, "onResultEditChannelStart %d", resCode);
            if(resCode == MainScreenActivityCore.RESULT_STOP_RECORD) {
                core.stopRecord();
                core.beginChannelEditMode();
            }
        }
    };
    
    /**
     * Called by the core when the menu content must change. invalidateOptionsMenu makes the
     * framework run onCreateOptionsMenu and onPrepareOptionsMenu again.
     */
    private NotifyEvent onNeedMenuChange = new NotifyEvent() {
        public Object onEvent(Object arg)
        {
            invalidateOptionsMenu();
            return null;
        }
    };
    
    /**
     * The argument is not read. A null positive-button listener makes OK simply close the dialog.
     */
    private NotifyEvent onNotifyRecordFailedTooShort = new NotifyEvent() {
        public Object onEvent(Object ignore)
        {
            UniLog.FUNCTION_START(TAG, "onNotifyRecordFailedTooShort", ignore);
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_record_failed"));
            dlgBuilder.setMessage(resFinder.getString("message_record_over_10sec"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onNotifyRecordFailedTooShort");
            return null;
        }
    };
    
    /**
     * recordDuration must be a Long when present, because it is cast before formatting. A null
     * value picks the message that shows no duration.
     */
    private NotifyEvent onNotifyRecordStoppedWeakSignal = new NotifyEvent() {
        public Object onEvent(Object recordDuration)
        {
            UniLog.FUNCTION_START(TAG, "onNotifyRecordStoppedWeakSignal", recordDuration);
            String msg;
            
            if (recordDuration == null) {
                UniLog.w(TAG, "onNotifyRecordStoppedWeakSignal - recordDuration is null");
                msg = resFinder.getString("message_record_stopped_signal_2");
            } else {
                msg = resFinder.getString("message_record_stopped_signal_disp_dur_2", EtcUtil.getDurationHMSString((Long) recordDuration));
            }

            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_stop_record"));
            dlgBuilder.setMessage(msg);
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onNotifyRecordStoppedWeakSignal");
            return null;
        }
    };

    /**
     * Plain notice with OK only; the argument is not read.
     */
    private NotifyEvent onNotifyRecordFailedWeakSignalTooShort = new NotifyEvent() {
        public Object onEvent(Object ignore)
        {
            UniLog.FUNCTION_START(TAG, "onNotifyRecordFailedWeakSignalTooShort", ignore);
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_record_failed"));
            dlgBuilder.setMessage(resFinder.getString("message_record_failed_signal_min_dur_2"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onNotifyRecordFailedWeakSignalTooShort");
            return null;
        }
    };
    
    /**
     * Plain notice with OK only; the argument is not read.
     */
    private NotifyEvent onNotifyRecordStoppedOutOfStorage = new NotifyEvent() {
        public Object onEvent(Object ignore)
        {
            UniLog.FUNCTION_START(TAG, "onNotifyRecordStoppedOutOfStorage", ignore);
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_insufficient_storage"));
            dlgBuilder.setMessage(resFinder.getString("message_record_stopped_storage"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onNotifyRecordStoppedOutOfStorage");
            return null;
        }
    };
    
    /**
     * Plain notice with OK only; the argument is not read.
     */
    private NotifyEvent onNotifyRecordFailedOutOfStorageTooShort = new NotifyEvent() {
        public Object onEvent(Object ignore)
        {
            UniLog.FUNCTION_START(TAG, "onNotifyRecordFailedOutOfStorageTooShort", ignore);
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_record_failed"));
            dlgBuilder.setMessage(resFinder.getString("message_record_failed_storage_min_dur"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onNotifyRecordFailedOutOfStorageTooShort");
            return null;
        }
    };
    /**
     * Plain notice with OK only; the argument is not read.
     */
    private NotifyEvent onNotifyRecordFailedOutOfStorage = new NotifyEvent() {
        public Object onEvent(Object ignore)
        {
            UniLog.FUNCTION_START(TAG, "onNotifyRecordFailedOutOfStorage", ignore);
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_record_failed"));
            dlgBuilder.setMessage(resFinder.getString("message_record_failed_storage"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onNotifyRecordFailedOutOfStorage");
            return null;
        }
    };
    /**
     * Same asynchronous pattern as onQueryStopRecord: OK gives RESULT_APP_EXIT, and Cancel or Back
     * gives RESULT_APP_KEEP_RUNNING. A null listener gives RESULT_ACQUIRE_FAILED with no dialog.
     */
    private DecisionQuery.AcquireQuery onQueryAppExit = new DecisionQuery.AcquireQuery() {
        public int onQuery(final DecisionQuery.OnResultListener resListener)
        {
            int res = DecisionQuery.RESULT_ACQUIRED_ASYNC;
            UniLog.FUNCTION_START(TAG, "onQueryAppExit", resListener);
            if(resListener == null) {
                UniLog.e(TAG, "onQueryAppExit - onResult listener must be presented.");
                res = DecisionQuery.RESULT_ACQUIRE_FAILED;
            } else {
                AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
                dlgBuilder.setTitle(resFinder.getString("caption_exit_app"));
                dlgBuilder.setMessage(resFinder.getString("message_query_exit_app"));
                dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            UniLog.i(TAG, "onQueryAppExit Dialog - OK clicked");
                            resListener.onResult(MainScreenActivityCore.RESULT_APP_EXIT);
                        }
                    }
                );
                dlgBuilder.setNegativeButton(resFinder.getString("caption_cancel"), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            UniLog.i(TAG, "onQueryAppExit Dialog - cancel clicked");
                            resListener.onResult(MainScreenActivityCore.RESULT_APP_KEEP_RUNNING);
                        }
                    }
                );
                // Handles Back for the same reason as the stop-record dialog, so the core always
                // receives an answer.
                dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        boolean result = false;
                        UniLog.FUNCTION_CALL(TAG, "onQueryAppExit.onKey", dialog, keyCode, event);
                        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            UniLog.i(TAG, "onQueryAppExit.onKey - BACK");
                            resListener.onResult(MainScreenActivityCore.RESULT_APP_KEEP_RUNNING);
                            dialog.dismiss();
                            result = true;
                        }
                        return result;
                    }    
                });
                showAlertDlg(dlgBuilder);
                UniLog.FUNCTION_RETURN(TAG, "onQueryAppExit");
            }
            return res;
        }
    };
    /**
     * Plain notice with OK only; the argument is not read.
     */
    private NotifyEvent onRecordStoppedFilesizeOverrun = new NotifyEvent() {
        public Object onEvent(Object ignore)
        {
            UniLog.FUNCTION_START(TAG, "onRecordStoppedFilesizeOverrun", ignore);
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(MainScreenActivity.this);
            dlgBuilder.setTitle(resFinder.getString("caption_stop_record"));
            dlgBuilder.setMessage(resFinder.getString("message_record_stopped_filesize"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_ok"), null);
            showAlertDlg(dlgBuilder);
            UniLog.FUNCTION_RETURN(TAG, "onRecordStoppedFilesizeOverrun");
            return null;
        }
    };
    
    /**
     * The ids are resolved before the core is built, and the core is built before anything that
     * can reach the menu or the dialogs. The registrations made here are undone in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        UniLog.FUNCTION_START(TAG);
        resFinder = ResourceFinder.getInstance();
        
        super.onCreate(savedInstanceState);
        
        // Menu resource ids, inflated in onCreateOptionsMenu.
        overflow_menu = resFinder.findResourceId("menu", "overflow_menu");
        channel_edit_menu = resFinder.findResourceId("menu", "channel_edit_menu");
        file_edit_menu = resFinder.findResourceId("menu", "file_edit_menu");
        screenmode_menu = resFinder.findResourceId("menu", "screenmode_menu");
        
        menuitem_scan = resFinder.findResourceId("id", "menuitem_scan");
        menuitem_auto_sleep = resFinder.findResourceId("id", "menuitem_auto_sleep");
        menuitem_auto_sleep_5 = resFinder.findResourceId("id", "menuitem_auto_sleep_5");
        menuitem_auto_sleep_10 = resFinder.findResourceId("id", "menuitem_auto_sleep_10");
        menuitem_auto_sleep_30 = resFinder.findResourceId("id", "menuitem_auto_sleep_30");
        menuitem_auto_sleep_60 = resFinder.findResourceId("id", "menuitem_auto_sleep_60");
        menuitem_auto_sleep_never = resFinder.findResourceId("id", "menuitem_auto_sleep_never");
        menuitem_main_usb_mode = resFinder.findResourceId("id", "menuitem_main_usb_mode");
        menuitem_power_off = resFinder.findResourceId("id", "menuitem_power_off");
        menuitem_about = resFinder.findResourceId("id", "menuitem_about");
        menu_screenmode = resFinder.findResourceId("id", "menu_screenmode");
        menuitem_screenmode_landscape = resFinder.findResourceId("id", "menuitem_screenmode_landscape");
        menuitem_screenmode_portrait = resFinder.findResourceId("id", "menuitem_screenmode_portrait");
        menuitem_screenmode_auto = resFinder.findResourceId("id", "menuitem_screenmode_auto");
        menuitem_channel_edit = resFinder.findResourceId("id", "menuitem_channel_edit");
        menuitem_file_edit = resFinder.findResourceId("id", "menuitem_file_edit");
        
        icon_rotate_landscape = resFinder.findResourceId("drawable", "icon_rotate_landscape");
        icon_rotate_portrait = resFinder.findResourceId("drawable", "icon_rotate_portrait");
        icon_rotate_auto = resFinder.findResourceId("drawable", "icon_rotate_auto");

        // buildParameter may return null. The next lines call core directly, so this code depends
        // on newInstance returning an object.
        core = MainScreenActivityCore.newInstance(buildParameter());
        if(core == null) {
        }
        core.onCreate(savedInstanceState);
        // Paired with unregisterDisconnectionHandler in onDestroy.
        DeviceDetachHandler.registerDisconnectionHandler();
        
        // The instance must be initialized with the EU region before getInstance is used to apply
        // the default character set.
        ChracterSetManager.initInstance(this, ChracterSetManager.Region.EU);
        ChracterSetManager.getInstance().setCharacterSetByDefault();
        
        aboutDlg = new AboutDlg(this);
        // Lets a shared finish list close this activity through finishActivity; removed again in
        // onDestroy.
        ActivityToFinishListManager.registerActivityToFinishList(this);
        UniLog.FUNCTION_RETURN(TAG);
        
        // Hardware volume keys then change the music stream, which is also the stream the
        // volume-bar menu item shows.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Signal and battery value instances are created only for units other than DVBT_FILE. onStop
     * cleans both up for every unit type.
     */
    protected void onStart()
    {
        UniLog.FUNCTION_START(TAG);
        super.onStart();
        core.onStart();
        if(Constant.unitType != Constant.UNIT_TYPE.DVBT_FILE) {
            SignalStrengthValue.initInstance(this);
            BatteryLevelValue.initInstance(this, 0);
        }
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Opens the country selection on its own when no scan was cancelled, the engine has no
     * playable channel, the stream mode is not file playback, and the unit type is in the list
     * below. Example: on first start with an empty channel list, mode 1 and DVBT_WIFI_PORT8081, it
     * starts SelectCountryTypeDlgActivity. If the user backs out, onActivityResult runs before the
     * next onResume and sets channelScanCanceled, so the dialog is not opened again.
     */
    protected void onResume()
    {
        UniLog.FUNCTION_START(TAG);
        super.onResume();
        core.onResume();
        
        boolean isChannelScanPossible = false;

        if(!channelScanCanceled) {
            // stream mode 2 is file playback
            if((!core.engineHasValidChannelToPlay()) && core.getStreamMode() != 2) {
                // Same unit list as jumpToChannelScan; any other unit type never triggers the
                // automatic scan.
                switch(Constant.unitType)
                {
                    case DVBT_FILE:
                    case DVBT_WIFI_PORT8081:
                    case DVBT_WIFI_PORT9931:
                    case DVBT_WIFI_PORT9961:
                    case DVBT_USB_SIANO:
                        isChannelScanPossible = true;
                        break;
                    default:
                        break;
                }
            }
            
            if(isChannelScanPossible) {
                startActivityForResult(new Intent(this, SelectCountryTypeDlgActivity.class), 0);
            }
        }
        UniLog.FUNCTION_RETURN(TAG);
    }

    /**
     * The core handles the layout change; its boolean result is not used.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        UniLog.FUNCTION_START(TAG, newConfig);
        super.onConfigurationChanged(newConfig);
        if(!core.onConfigurationChanged(newConfig)) {
            ;
        }
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Whatever the core returns is kept by the framework across a configuration restart and given
     * back to the new instance.
     */
    public Object onRetainNonConfigurationInstance()
    {
        UniLog.FUNCTION_START(TAG);
        /** 데이터가 초기화되는 것을 방지하기 위해 저장된다! */
        Object res = core.onRetainNonConfigurationInstance();
        UniLog.FUNCTION_RETURN(TAG, res);
        return res;
    }

    /**
     * Inflates the menus in order: overflow, volume bar, one mode-specific menu, and screen mode.
     * It then sets visibility, so iPlug units show power off and hide auto sleep and USB mode, and
     * other units do the reverse.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        UniLog.FUNCTION_START(TAG);
        /** 전달만 시켜주면 menu가 만들어진다. onPrepareMenu가 실행될 때 없고 있는 메뉴를 조정한다. */

    	getMenuInflater().inflate(overflow_menu, menu);
    	// Referenced through the generated R class instead of being looked up by name.
    	getMenuInflater().inflate(R.menu.volume_bar_menu, menu);
    	
    	// stream mode 1: live TV, 2: file playback
    	int streamMode = core.getStreamMode();
    	// Mode 1 adds channel editing and mode 2 adds file editing; any other mode adds neither,
    	// so later lookups of those items depend on the mode.
    	switch(streamMode) {
            case 1:
                /** 스트림 mode에 따라 / 인스턴스 값에 따라 */
                getMenuInflater().inflate(channel_edit_menu, menu);
                break;
            case 2:
                getMenuInflater().inflate(file_edit_menu, menu);
                break;
            default:
                break;
        }
    	getMenuInflater().inflate(screenmode_menu, menu);
    	
    	
    	if(!Constant.isIPlug()) {
    	    menu.findItem(menuitem_auto_sleep).setVisible(true);
            menu.findItem(menuitem_main_usb_mode).setVisible(true);
            menu.findItem(menuitem_power_off).setVisible(false);
    	} else {
    	    menu.findItem(menuitem_auto_sleep).setVisible(false);
            menu.findItem(menuitem_main_usb_mode).setVisible(false);
            menu.findItem(menuitem_power_off).setVisible(true);
    	}
    	
        
    	UniLog.FUNCTION_RETURN(TAG, true);
    	return true;
    }
    

    /**
     * Refreshes enabled and checked states each time the menu is shown. Mode 1 enables scan (as
     * the core allows), about, auto sleep or power off, and USB mode, and disables channel edit
     * while the EPG is shown. Mode 2 disables the same items, and other modes leave enabled states
     * alone.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	UniLog.FUNCTION_START(TAG);
        MenuItem itm = null;

        int streamMode = core.getStreamMode();
        switch(streamMode) {
            case 1:
                itm = menu.findItem(menuitem_scan);
                itm.setEnabled(core.isChannelScanEnabled());
                
                itm = menu.findItem(menuitem_about);
                itm.setEnabled(true);
                
                if(!Constant.isIPlug()) {
                    itm = menu.findItem(menuitem_auto_sleep);
                    itm.setEnabled(true);
                } else {
                    itm = menu.findItem(menuitem_power_off);
                    itm.setEnabled(true);
                }
                
                if(!Constant.isIPlug()) {
                    itm = menu.findItem(menuitem_main_usb_mode);
                    itm.setEnabled(true);
                }

                // Present only in mode 1, because channel_edit_menu is inflated only for that
                // mode.
                MenuItem menuStrip = menu.findItem(menuitem_channel_edit);
                menuStrip.setEnabled(!core.isEpgDisplaying());
                break;
            case 2:
                itm = menu.findItem(menuitem_scan);
                itm.setEnabled(false);
                
                itm = menu.findItem(menuitem_about);
                itm.setEnabled(false);
                
                if(!Constant.isIPlug()) {
                    itm = menu.findItem(menuitem_auto_sleep);
                    itm.setEnabled(false);
                } else {
                    itm = menu.findItem(menuitem_power_off);
                    itm.setEnabled(false);
                }

                if(!Constant.isIPlug()) {
                    itm = menu.findItem(menuitem_main_usb_mode);
                    itm.setEnabled(false);
                }
                break;
            default:
                break;
        }
        
        { /** 화면 오리엔테이션에 따라 */
            // Each of the three orientation modes selects its radio item to check and the icon
            // shown on the screen-mode submenu.
            MenuItem menuStrip = menu.findItem(menu_screenmode);

            int iconId = 0;
            switch(core.getScreenOrientationMode())
            {
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    itm = menu.findItem(menuitem_screenmode_auto);
                    iconId = icon_rotate_auto;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    itm = menu.findItem(menuitem_screenmode_landscape);
                    iconId = icon_rotate_landscape;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    itm = menu.findItem(menuitem_screenmode_portrait);
                    iconId = icon_rotate_portrait;
                    break;
                default:
                    break;
            }
            itm.setChecked(true);
            menuStrip.setIcon(iconId);
        }
        
        // An engine value of 5, 10, 30 or 60 checks the matching item; anything else checks the
        // never item. Example: 525600, which the never item writes, matches no case and lands in
        // default.
        if(!Constant.isIPlug()) {
            /** 유닛에 따라 다름. */
            switch(BREngine.getInstance().getAutoShutdownTime())
            {
                case 5:
                    itm = menu.findItem(menuitem_auto_sleep_5);
                    break;
                case 10:
                    itm = menu.findItem(menuitem_auto_sleep_10);
                    break;
                case 30:
                    itm = menu.findItem(menuitem_auto_sleep_30);
                    break;
                case 60:
                    itm = menu.findItem(menuitem_auto_sleep_60);
                    break;
                default: /** none 또는 안정권 밖의 값 */
                    itm = menu.findItem(menuitem_auto_sleep_never);
                    break;
            }
            itm.setChecked(true);
        }
        
        // The checkbox mirrors the engine: 1 is checked and any other value is unchecked.
        // onOptionsItemSelected toggles from this checked state.
        if(!Constant.isIPlug()) {
            MenuItem menuStrip = menu.findItem(menuitem_main_usb_mode);
            if(BREngine.getInstance().getUsbMode() == 1) {
                UniLog.i(TAG, "Device currently USB MODE ON");
                menuStrip.setChecked(true);
            } else {
                UniLog.i(TAG, "Device currently USB MODE OFF");
                menuStrip.setChecked(false);
            }
        }
    	boolean res = super.onPrepareOptionsMenu(menu);
    	UniLog.FUNCTION_RETURN(TAG, res);
    	return res;
    }
    
    /**
     * Opens the country selection with request code 0 for the listed unit types and does nothing
     * for others. onActivityResult handles its result without checking the request code.
     */
    private void jumpToChannelScan()
    {
        boolean isChannelScanPossible = false;
        switch(Constant.unitType)
        {
            case DVBT_FILE:
                isChannelScanPossible = true;
                break;
                
            case DVBT_WIFI_PORT8081:
            case DVBT_WIFI_PORT9931:
            case DVBT_WIFI_PORT9961:
            case DVBT_USB_SIANO:
                isChannelScanPossible = true;
                break;
            default:
                break;
        }
        
        if(isChannelScanPossible) {
            startActivityForResult(new Intent(this, SelectCountryTypeDlgActivity.class), 0);
        } 
    }
    
    /**
     * Uses an if chain because the item ids are non-final fields resolved at run time, and a Java
     * switch needs constant case labels. Every branch except the last consumes the event by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        UniLog.FUNCTION_START(TAG);
        
        // 선택될 때 실제로 실행할 것들
        boolean res;
        
        int itemId = item.getItemId();
        if(itemId == R.id.menuitem_volume_bar) {
            /** Volume Bar */
            AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the
            // level.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            res = true;
        } else if(itemId == menuitem_scan) {
            UniLog.i(TAG, "User Choose Channel Scan");
            // While recording, the user is asked first, and onResultChannelScanStart stops the
            // recording and continues only on OK.
            if(core.isCurrentlyRecording()) {
                onQueryStopRecord.onQuery(onResultChannelScanStart);
                res = true;
            } else {
                // When the core disallows scanning, the choice is consumed with no action.
                if(!core.isChannelScanEnabled()) {
                    res = true;
                } else {
                    jumpToChannelScan();
                    res = true;
                }
            }
        } else if(itemId == menuitem_channel_edit) {
            // Same ask-first rule as scanning, continued by onResultChannelEditStart.
            if(core.isCurrentlyRecording()) {
                onQueryStopRecord.onQuery(onResultChannelEditStart);
                res = true;
            } else {
                core.beginChannelEditMode();
                res = true;
            }
        } else if(itemId == menuitem_file_edit) {
            core.fileEditModeOn();
            res = true;
        } else if(itemId == menuitem_screenmode_landscape) {
            /** 화면 모드를 선택할 때./ 강제로 전환시킨다! */
            core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            invalidateOptionsMenu();
            res = true;
        } else if(itemId == menuitem_screenmode_portrait) {
            /** 화면 모드를 선택할 때./ 강제로 전환시킨다! */
            core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            invalidateOptionsMenu();
            res = true;
        } else if(itemId == menuitem_screenmode_auto) {
            /** 화면 모드를 선택할 때./ 강제로 전환시킨다! */
            core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            invalidateOptionsMenu();
            res = true;
        } else if(itemId == menuitem_main_usb_mode) {
            
            /** 메인 USB모드 바꾸기 */
            if(item.isChecked()) {
                UniLog.i(TAG, "Device will be set USB MODE OFF");
                BREngine.getInstance().setUsbMode(0);
                item.setChecked(false);
            } else {
                UniLog.i(TAG, "Device will be set USB MODE ON");
                BREngine.getInstance().setUsbMode(1);
                item.setChecked(true);
            }
            res = true;
        } else if(itemId == menuitem_about) {
            // Closes an open About dialog before showing it again, so a second request does not
            // stack.
            if(aboutDlg.isDlgShowing()){
                aboutDlg.dissmissAboutDlg();
            }
            aboutDlg.showDialog();
            res = true;
        } else if(itemId == menuitem_auto_sleep_5){
            // Engine exceptions are discarded; the next onPrepareOptionsMenu shows whatever value
            // the engine holds.
            try {
                BREngine.getInstance().setAutoShutdownTime(5);
            } catch (Exception e) {
                
            }
            res = true;
        } else if(itemId == menuitem_auto_sleep_10){
            try {
                BREngine.getInstance().setAutoShutdownTime(10);
            } catch (Exception e) {
                
            }
            res = true;
        } else if(itemId == menuitem_auto_sleep_30){
            try {
                BREngine.getInstance().setAutoShutdownTime(30);
            } catch (Exception e) {
                
            }
            res = true;
        } else if(itemId == menuitem_auto_sleep_60){
            try {
                BREngine.getInstance().setAutoShutdownTime(60);
            } catch (Exception e) {
                
            }
            res = true;
        } else if(itemId == menuitem_auto_sleep_never){
            try {
                // 525600 is written for never; onPrepareOptionsMenu shows any value other than 5,
                // 10, 30 or 60 as never.
                BREngine.getInstance().setAutoShutdownTime(525600);
            } catch (Exception e) {
                
            }
            res = true;
        } else if(itemId == menuitem_power_off){
            // This item is visible only on iPlug units; the popup itself checks the unit again.
            popupTurnOffAccessoryDialog();
            
            res = true;
        } else {
            UniLog.w(TAG, "menuitem selected with default");
            // Unhandled items go to the superclass, and only this branch logs the function return.
            res = super.onOptionsItemSelected(item);
            UniLog.FUNCTION_RETURN(TAG, res);
        }
        
        return res;
    }
    
    /**
     * RESULT_OK with extra data == 1 means a new channel list: the core discards the current
     * channel saving and marks channel info as updated. channelScanCanceled ends up false only for
     * RESULT_OK, data == 1 and a playable channel. Example: RESULT_OK with data 0 sets it true,
     * and so does a cancelled dialog. On RESULT_OK the intent must carry extras, because they are
     * read without a check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        UniLog.FUNCTION_START(TAG);
        super.onActivityResult(requestCode, resultCode, intent);
        
        /** 여기가 실행됨은 Channel Scan requester로 뛰었다는 얘기이다.  */
        if(resultCode == Activity.RESULT_OK) {
            if(intent.getExtras().getInt("data") == 1) {
                UniLog.i(TAG, "Brand new channel list detected by Channel Scan.");
                core.cleanupCurrentChannelSaving();
                core.setChannelInfoUpdatedOn();
            }
        
            /** 채널 유무와 관련된 분석 */
            if(core.engineHasValidChannelToPlay() && intent.getExtras().getInt("data") == 1) {
                channelScanCanceled = false;
            } else {
                channelScanCanceled = true;
            }

        } else {
            channelScanCanceled = true;
        }
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * The core pauses after the framework's own pause handling.
     */
    protected void onPause()
    {
        UniLog.FUNCTION_START(TAG);
        super.onPause();
        core.onPause();
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * The signal and battery instances are released before the superclass and the core stop, even
     * for file units where onStart did not create them.
     */
    protected void onStop()
    {
        UniLog.FUNCTION_START(TAG);
        SignalStrengthValue.cleanupInstance();
        BatteryLevelValue.cleanupInstance();
        super.onStop();
        core.onStop();
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Open dialogs are closed while the window still exists, and registrations are undone. The
     * core is destroyed last, after the superclass.
     */
    protected void onDestroy()
    {
        UniLog.FUNCTION_START(TAG);
        closeLastAlertDlg();
        if(aboutDlg.isDlgShowing()){
            aboutDlg.dissmissAboutDlg();
        }
        ActivityToFinishListManager.unregisterActivityFromFinishList(this);
        DeviceDetachHandler.unregisterDisconnectionHandler();
        super.onDestroy();
        core.onDestroy();
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * The core gets the key first; the superclass sees it only if the core did not consume it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        UniLog.FUNCTION_START(TAG);
        boolean res = core.onKeyDown(keyCode, event);
        if(!res) {
            res = super.onKeyDown(keyCode, event);
        }
        UniLog.FUNCTION_RETURN(TAG, res);
        return res;
    }
    
    /**
     * Does nothing when no recording is running.
     */
    public void StopRecording()
    {
        UniLog.FUNCTION_START(TAG);
        if(core.isCurrentlyRecording()) {
            core.stopRecord();
        }
        UniLog.FUNCTION_RETURN(TAG);
    }
    
    /**
     * Logs an error and shows nothing on units other than iPlug. On iPlug, confirming asks the
     * engine to power off the accessory and then has the core finish the application. The dialog
     * is shown directly, not through showAlertDlg, so it is not kept in lastAlertDlg and
     * closeLastAlertDlg does not close it.
     */
    private void popupTurnOffAccessoryDialog()
    {
        UniLog.FUNCTION_START(TAG, "popupTurnOffAccessoryDialog");
        if(!Constant.isIPlug()) {
            UniLog.e(TAG, "popupTurnOffAccessoryDialog called but device is not iPlug.");
        } else {
            AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(this);
            dlgBuilder.setTitle(resFinder.getString("caption_acc_poweroff"));
            dlgBuilder.setMessage(resFinder.getString("message_acc_poweroff"));
            dlgBuilder.setPositiveButton(resFinder.getString("caption_poweroff"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        UniLog.i(TAG, "User clicked power off of accessory");
                        BREngine.getInstance().setRemotePowerOff();
                        core.applicationFinish();
                    }
                }
            );
            dlgBuilder.setNegativeButton(resFinder.getString("caption_cancel"), null);
            dlgBuilder.show();
            UniLog.FUNCTION_RETURN(TAG, "popupTurnOffAccessoryDialog");
        }
    }

    
}

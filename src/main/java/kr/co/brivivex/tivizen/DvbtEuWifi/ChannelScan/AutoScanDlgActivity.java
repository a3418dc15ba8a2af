/*
 * Runs a full automatic channel scan as a dialog, driving BREngine band group by band group and
 * showing live progress and the channels found. onCreate takes an engine reference, waits for
 * playback to stop, registers handler_channelScan and starts group 1. The engine's SCAN_PROGRESS
 * messages then fill the list and progress bar, and its SCAN_DONE messages move on to the next
 * group until group 2, the final one, completes. Stop, cancel and back pause the scan behind
 * confirmation dialogs. Their flags decide what the next SCAN_DONE does: restart, or finish with
 * the result extra "data" set to 1 (keep) or 0 (discard).
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuWifi.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuWifi.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.Constant;
import kr.co.brivivex.tivizen.DvbtEuWifi.NotVisibleSensingActivity;
import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * Implements CentralizedActivityFinish so ActivityToFinishListManager can close it through
 * finishActivity, which discards the scan.
 */
public class AutoScanDlgActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish {
    private static final String TAG = "tivizen DVB-T";

    /**
     * Extra progress steps added after the last real band, one per one-second tick of the closing
     * animation in the SCAN_DONE handler.
     */
    private static final int bandCountToScanExtDummy = 3;

    private ResourceFinder resFinder;

    private ProgressBar prograssScan;
    private TextView isScanTextView;
    private TextView scannedChannelTextView;

    private Button stopBtn;
    private Button cancelBtn;
    private Button okBtn;

    private AlertDialog.Builder alt_bld;
    private AlertDialog alert;

    private BREngine engine;
    private Bundle extra;
    private Intent intent;

    private ListView channelInfolist;
    private AutoScanChannelListAdapter channelAdapter;

    private ArrayList<MyChannelInfo> channelInfoArray;

    /**
     * Denominator of the progress percentage, taken from CountryFrequencyInfo.getTotalBandCount()
     * in initScanVariables.
     */
    public int nTotalChannelCount;
    /**
     * Channels already copied into channelInfoArray; it is also the start index used to read new
     * entries from the engine's channel list.
     */
    private int totalFoundedChannelCount;
    /**
     * Group being scanned; group 2 is always the last, so its SCAN_DONE ends the scan.
     */
    public int nCurrentScanGroup = 1; //bandGroup
    /**
     * Sum of the finished groups' channel counts, added to the in-group position so progress keeps
     * rising across groups.
     */
    public int nScanFinished = 0;
    /**
     * Channel count of the current group as last reported by SCAN_PROGRESS; it is added to
     * nScanFinished when the group ends.
     */
    public int nGroupChannel = 0;

    /**
     * Chooses the result when a user-confirmed stop completes: true returns data 0, false returns
     * data 1.
     */
    private boolean isStopScan=false;
    /**
     * Set once the user confirms a stop or cancel, so the next SCAN_DONE finishes or restarts
     * instead of advancing to another group.
     */
    private boolean isJustDone=false;
    /**
     * Set when Stop is pressed with nothing found; the matching SCAN_DONE then restarts the scan
     * from group 1.
     */
    private boolean isJustDoneNAgain=false;

    /**
     * Passed to Constant.getEngineScanString; initScanVariables sets it true for a fresh scan and
     * scanNextGroup sets it false for follow-on groups.
     */
    private boolean isClearStorage=true;
    /**
     * Set by finishActivity so the SCAN_DONE caused by that stop is ignored rather than acted on
     * after finish.
     */
    private boolean cancelExternal=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UniLog.FUNCTION_START(TAG);
        super.onCreate(savedInstanceState);
        resFinder = ResourceFinder.getInstance();

        // The title feature has to be requested before setContentView, or the window call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        this.setFinishOnTouchOutside(false);
        setContentView(resFinder.findResourceId("layout", "auto_scan_dlg"));

        EtcUtil.disableScreenOff(this);

        UniLog.w(TAG, "SCAN - BRENGINE - getInstance + incRefCount");
        engine = BREngine.getInstance();
        // Paired with decRefCount in onDestroy; each created dialog holds one engine reference.
        engine.incRefCount();

        //component initialize
        initMyComponent();

        // Button event initialize
        initMyComponentAction();

        // wait until playback has stopped
        T1Status st = new T1Status();
        // Polls in 50 ms steps on the UI thread until the engine reports no playback; there is no
        // timeout, so a stuck player keeps onCreate here.
        do {
            engine.getStatus(st);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        } while (st.isPlaying);

        ActivityToFinishListManager.registerActivityToFinishList(this);

        if (handler_channelScan != null) {
            UniLog.w(TAG, "SCAN - BRENGINE - removeEventHandler()");
            engine.removeEventHandler(handler_channelScan);
        }
        UniLog.w(TAG, "SCAN - BRENGINE - addEventHandler()");
        // The handler is registered before the first startScan, so the earliest progress messages
        // are not lost.
        engine.addEventHandler(handler_channelScan);

        //set the results to  UI
        initScanVariables();
        // Runs after initMyComponent, because initScanVariables and doAutoScanRoutine use the
        // views and list it creates.
        doAutoScanRoutine();
        UniLog.FUNCTION_RETURN(TAG);
    }

    @Override
    protected void onDestroy() {
        UniLog.FUNCTION_START(TAG);
        super.onDestroy();

        UniLog.w(TAG, "SCAN - BRENGINE - removeEventHandler() + decRefCount()");
        engine.removeEventHandler(handler_channelScan);
        // Releases the reference taken in onCreate, after the handler is removed so no scan
        // messages arrive for a destroyed activity.
        engine.decRefCount();

        //finish activity list에서 자신을 삭제한다.
        ActivityToFinishListManager.unregisterActivityFromFinishList(AutoScanDlgActivity.this);
        UniLog.FUNCTION_RETURN(TAG);
    }

    /**
     * Resets the UI and counters for a scan from group 1; called from onCreate, from the SCAN_DONE
     * restart path and from the no-channel dialog's OK.
     */
    private void initScanVariables() {
        isClearStorage = true;
        totalFoundedChannelCount = 0;

        // Starts at 1, not 0; the progress handler itself only writes values from 1 to 99, and 100
        // is set on completion.
        prograssScan.setProgress(1);
        channelInfolist.setAdapter(null);
        channelInfoArray.clear();
        scannedChannelTextView.setText(resFinder.getString("caption_channel_found") + " : " + "0");

        nCurrentScanGroup = 1;
        nScanFinished = 0;
        nTotalChannelCount = CountryFrequencyInfo.getTotalBandCount();
    }

    /**
     * Advances to the next band group and starts it. Example: outside Australia the order is 1
     * then 2; in Australia it is 1, 3, 4, then 2.
     */
    public void scanNextGroup() {
        // Follow-on groups must not clear the engine's storage, or channels found in earlier
        // groups would be lost.
        isClearStorage = false;

        switch (nCurrentScanGroup) {
            case 1:
                if (CountryFrequencyInfo.isScanningAustralia())
                    // Australia scans groups 3 and 4 before the last group 2
                    nCurrentScanGroup = 3;

                else
                    nCurrentScanGroup = 2;

                break;
            case 2:
                // Group 2 is final, so nothing further is started.
                return;

            case 3:
                nCurrentScanGroup = 4;
                break;

            case 4:
                nCurrentScanGroup = 2;
                break;

        }
        doAutoScanRoutine();
    }

    /**
     * Re-enables the buttons, which the closing animation disables, then builds the engine scan
     * string from isClearStorage and the current group and starts the scan. A failure is only
     * logged: no retry, and the dialog stays open.
     */
    private void doAutoScanRoutine() {

        UniLog.FUNCTION_START(TAG, "try to scan");
        SafeCall.setEnabled(cancelBtn, true);
        SafeCall.setEnabled(okBtn, true);
        SafeCall.setEnabled(stopBtn, true);

        try {
            String ret = Constant.getEngineScanString(isClearStorage, nCurrentScanGroup);
            UniLog.w(TAG, "SCAN - BRENGINE - startScan() : %s", ret);
            engine.startScan(ret);
        } catch (Exception e) {
            UniLog.e(TAG, "doAutoScanRoutine fail - %s", e.getMessage());
        }
    }


    /**
     * Looks up every view by resource name; it must run before initMyComponentAction and
     * initScanVariables, which dereference these fields.
     */
    private void initMyComponent() {
        prograssScan = (ProgressBar) findViewById(resFinder.findResourceId("id", "progressScan"));
        // extra and intent are shared by every path that sets a result, so each path overwrites
        // the same "data" key before finish.
        extra = new Bundle();
        intent = new Intent();
        isScanTextView = (TextView) findViewById(resFinder.findResourceId("id", "isScan"));
        scannedChannelTextView = (TextView) findViewById(resFinder.findResourceId("id", "scannedChannel"));

        stopBtn = (Button) findViewById(resFinder.findResourceId("id", "btn_stop"));
        cancelBtn = (Button) findViewById(resFinder.findResourceId("id", "btn_cancel"));
        okBtn = (Button) findViewById(resFinder.findResourceId("id", "btn_ok"));

        alt_bld = new UniAlertDialogBuilder(this);

        channelInfolist = (ListView) findViewById(resFinder.findResourceId("id", "list"));
        channelInfoArray = new ArrayList<>();
    }

    private void initMyComponentAction() {
        // Stop pauses the engine first, so the scan waits while the type 1 dialog is shown.
        stopBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                UniLog.w(TAG, "SCAN - BRENGINE - pauseScan()");
                engine.pauseScan();
                showAlertMsg(1);
            }
        });

        // OK keeps the scanned channels: result data 1.
        okBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                extra.putInt("data", 1);
                intent.putExtras(extra);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Cancel also pauses first; the type 2 dialog then discards or resumes.
        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                UniLog.w(TAG, "SCAN - BRENGINE - pauseScan()");
                engine.pauseScan();
                showAlertMsg(2);
            }
        });
    }

    /**
     * Back key: it returns data 1 when scanning is done (OK visible), opens the cancel dialog
     * while scanning, and is swallowed otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        UniLog.FUNCTION_START(TAG);
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //back key
            if (okBtn.getVisibility() == View.VISIBLE) {
                //ok btn visible - return the result
                extra.putInt("data", 1);
                intent.putExtras(extra);
                setResult(RESULT_OK, intent);
                finish();
                res = true;
            } else if (cancelBtn.getVisibility() != View.GONE && cancelBtn.isEnabled()) {
                //ok btn disappear
                UniLog.w(TAG, "SCAN - BRENGINE - pauseScan()");
                engine.pauseScan();
                // res stays false here, unlike the other two branches.
                showAlertMsg(2);
            } else {
                // Reached when Cancel is disabled during the closing animation, so back cannot
                // interrupt it.
                UniLog.i(TAG, "cancel but ignore. dummy scan area or finished");
                res = true;
            }
        }
        UniLog.FUNCTION_RETURN(TAG, res);
        return res;
    }

    /**
     * Rebuilds the adapter over the shared channelInfoArray on each call and scrolls to the newest
     * entry. Example: with 5 channels, item 4 is selected.
     */
    private void updateChannelList() {
        UniLog.FUNCTION_START(TAG);
        if (channelAdapter != null) {
            channelAdapter = null;
        }
        channelAdapter = new AutoScanChannelListAdapter(this, resFinder.findResourceId("layout", "auto_scan_channel_list_item"), channelInfoArray);
        channelInfolist.setAdapter(channelAdapter);
        channelInfolist.setSelection(channelAdapter.getCount() - 1);
        UniLog.FUNCTION_RETURN(TAG);
    }

    /**
     * Shows the confirmation for a paused scan: type 1 is stop (keep), type 2 is cancel (discard).
     * The shared builder is reused, so each branch sets the message, both buttons and the key
     * listener before create.
     */
    private void showAlertMsg(int type) {
        UniLog.FUNCTION_START(TAG);
        UniLog.i(TAG, "showAlertMsg type, found - %d : %d", type, totalFoundedChannelCount);
        if (type == 1) {
            // With nothing found, stopping has nothing to keep, so the no-channel dialog is shown
            // instead, flagged as coming from Stop.
            if (totalFoundedChannelCount == 0) {
                isJustDoneNAgain = true;
                showAlertMsgS();
                UniLog.FUNCTION_RETURN(TAG);
                return;
            }

            alt_bld.setMessage(resFinder.getString("message_stopscan"));
            alt_bld.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Action for 'OK' Button
                    isJustDone = true;
                    // The stop is only requested here; the activity finishes, with data 1, when
                    // the engine's SCAN_DONE arrives.
                    isStopScan =false;
                    UniLog.w(TAG, "SCAN - BRENGINE - stopScan(false)");
                    engine.stopScan(false);

                    dialog.dismiss();
                }
            });
            alt_bld.setNegativeButton(resFinder.getString("caption_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Action for 'Cancel' Button
                    UniLog.w(TAG, "SCAN - BRENGINE - resumeScan()");
                    // Cancelling the dialog resumes the scan paused by the Stop button.
                    engine.resumeScan();

                    dialog.dismiss();
                }
            });
            alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean res = false;
                    // Back on the dialog acts like its Cancel button and resumes the scan.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                        UniLog.w(TAG, "SCAN - BRENGINE - resumtScan()");
                        engine.resumeScan();
                        dialog.dismiss();
                        res = true;
                    }
                    return res;
                }
            });
        } else if (type == 2) {
            alt_bld.setMessage(resFinder.getString("message_cancel_scan"));
            alt_bld.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Action for 'OK' Button
                    isJustDone = true;
                    isStopScan =true;
                    UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
                    // Stops with true and rolls back the engine's storage so nothing is kept;
                    // SCAN_DONE then finishes with data 0.
                    engine.stopScan(true);

                    UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
                    engine.rollbackDataStorage();

                    dialog.dismiss();
                }
            });
            alt_bld.setNegativeButton(resFinder.getString("caption_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Action for 'Cancel' Button
                    UniLog.w(TAG, "SCAN - BRENGINE - resumeScan");
                    engine.resumeScan();
                    dialog.dismiss();
                }
            });

            alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean res = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        UniLog.w(TAG, "SCAN - BRENGINE - resumeScan()");
                        engine.resumeScan();
                        dialog.dismiss();
                        res = true;
                    }
                    return res;
                }
            });
        }
        alert = alt_bld.create();
        alert.setTitle(resFinder.getString("caption_channel_scan"));
        alert.show();

        UniLog.FUNCTION_RETURN(TAG);
    }

    /**
     * No-channel dialog, reached in two cases: after Stop with zero channels (isJustDoneNAgain
     * true, scan paused) or after the last group finished with zero (both flags false). OK means
     * scan again, Cancel or back means give up.
     */
    private void showAlertMsgS() {
        UniLog.FUNCTION_START(TAG);
        alt_bld.setMessage(resFinder.getString("message_no_channel_scaned"));
        alt_bld.setPositiveButton(resFinder.getString("caption_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Action for 'OK' Button
                isClearStorage = false;
                UniLog.i(TAG, "isJustDoneNAgain Status - %b", isJustDoneNAgain);
                // Scan already finished: roll back and start over right away, since no engine scan
                // is running to wait for.
                if (!isJustDoneNAgain) {
                    UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
                    engine.rollbackDataStorage();
                    initScanVariables();
                    doAutoScanRoutine();
                    dialog.dismiss();
                } //this check comes from the clicking 'stop' button
                else {
                    // Scan only paused: stop it now; the SCAN_DONE handler sees isJustDoneNAgain
                    // and restarts from group 1.
                    isJustDone = true;
                    isStopScan =true;
                    UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
                    engine.stopScan(true);

                    UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
                    engine.rollbackDataStorage();
                    dialog.dismiss();
                }
            }
        });
        alt_bld.setNegativeButton(resFinder.getString("caption_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Action for 'Cancel' Button
                //scan already finished without channels - return without saving
                if (!isJustDone && !isJustDoneNAgain) {
                    UniLog.i(TAG, "showAlertMsgS Cancel Btn Click - AlreadyStopped");
                    UniLog.w(TAG, "SCAN - BRENGINE - rollbackStorage()");
                    engine.rollbackDataStorage();

                    extra.putInt("data", 0);
                    intent.putExtras(extra);
                    setResult(RESULT_OK, intent);
                    dialog.dismiss();
                    finish();
                } else {
                    UniLog.i(TAG, "showAlertMsgS Cancel Btn Click");
                    // Clearing isJustDoneNAgain makes SCAN_DONE take the finish path, and
                    // isStopScan true gives data 0.
                    isJustDone = true;
                    isJustDoneNAgain = false;
                    isStopScan=true;
                    UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
                    engine.stopScan(true);

                    UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
                    engine.rollbackDataStorage();
                    dialog.dismiss();
                }
            }
        });

        alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean res = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //scan already finished without channels - return without saving
                    if (!isJustDone && !isJustDoneNAgain) {
                        UniLog.i(TAG, "showAlertMsgS Cancel Btn Click - AlreadyStopped");
                        UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
                        engine.rollbackDataStorage();

                        extra.putInt("data", 0);
                        intent.putExtras(extra);
                        setResult(RESULT_OK, intent);
                        dialog.dismiss();
                        finish();
                    } else {
                        UniLog.i(TAG, "showAlertMsgS back key Click");
                        isJustDone = true;
                        isJustDoneNAgain = false;
                        isStopScan =true;
                        UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
                        engine.stopScan(true);

                        UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
                        engine.rollbackDataStorage();
                        dialog.dismiss();
                    }
                    res= true;
                }
                return res;
            }
        });

        alert = alt_bld.create();
        alert.setTitle(resFinder.getString("caption_channel_scan"));
        alert.show();

        UniLog.FUNCTION_RETURN(TAG);
    }

    /**
     * Called from outside to close the dialog: it stops, discards the results and finishes without
     * setting a result.
     */
    @Override
    public void finishActivity() {
        UniLog.FUNCTION_CALL(TAG);

        // Set before stopScan, so the SCAN_DONE this stop produces is ignored.
        cancelExternal = true;
        UniLog.w(TAG, "SCAN - BRENGINE - stopScan(true)");
        engine.stopScan(true);

        UniLog.w(TAG, "SCAN - BRENGINE - rollbackDataStorage()");
        engine.rollbackDataStorage();
        finish();
    }

    /*BRENGINE Message handler*/
    /* BR Engine에서 보내는 Message를 받게 된다. */
    private Handler handler_channelScan = new Handler() {
        // Runs engine messages on the main thread, where it touches views and the shared counters
        // directly.
        public void handleMessage(Message msg) {
            UniLog.FUNCTION_CALL(TAG, "SCAN - BRENGINE MESSAGE");

            switch (msg.what) {

                case T1Message.Engine.SCAN_PROGRESS: // Scan progress돌고있을때..
                {

                    // arg1: lower 16 bits channel count of the group, upper 16 bits scan position in the group
                    nGroupChannel = msg.arg1 & 0xFFFF ;
                    int nCurrScanPos = (msg.arg1 & 0xFFFF0000) >> 16;
                    nCurrScanPos += nScanFinished;

                    int nCurrScanFounded = 0;
                    // If the upper half of arg2 is zero, nothing new is counted even if the lower
                    // half is non-zero.
                    if ((msg.arg2 & 0xFFFF0000) > 0)
                        // arg2: lower 16 bits hold the channels found, used only when the upper 16 bits are set
                        nCurrScanFounded = (msg.arg2 & 0x0000FFFF);

                    UniLog.i(TAG, "BRENGINE MSG - SCAN_PROGRESS : %d/%d - %d Found", nCurrScanPos, nTotalChannelCount,
                            nCurrScanFounded);

                    List<T1ChannelInfo> chList = null;
                    if (nCurrScanFounded > 0) {
                        UniLog.i(TAG, "SCAN - BRENGINE - getDVBTChannelList");
                        chList = engine.getDVBTChannelList();
                        // Copies only the new entries, assuming the engine list holds earlier
                        // channels first in order. Example: 4 already shown and 2 found reads
                        // indices 4 and 5.
                        for (int i = totalFoundedChannelCount; i < totalFoundedChannelCount + nCurrScanFounded; i++) {
                            Thread.yield();
                            T1ChannelInfo newData = chList.get(i);
                            MyChannelInfo channelInfoData = new MyChannelInfo();
                            channelInfoData.channelName = newData.name;
                            if (newData.isAudioOnly) {
                                channelInfoData.channelType = "Radio";
                            } else {
                                channelInfoData.channelType = "   TV";
                            }
                            channelInfoArray.add(channelInfoData);
                        }
                        updateChannelList();
                        // The count is raised after the loop, because the loop bounds use the old
                        // value as the start index.
                        totalFoundedChannelCount += nCurrScanFounded;
                    }

                    scannedChannelTextView.setText(resFinder.getString("caption_channel_found") + " : " + Integer.toString(totalFoundedChannelCount));
                    {
                        // Example: position 23 of 50 gives 46%. Values of 0 or 100 are not
                        // applied, so the bar never reaches 100 from progress messages alone.
                        int nPercent = (int) (100.0f * nCurrScanPos / nTotalChannelCount);
                        if (nPercent > 0 && nPercent < 100)
                            prograssScan.setProgress(nPercent);
                    }
                }
                break;

                case T1Message.Engine.SCAN_DONE: 
                {
                    UniLog.i(TAG, "BRENGINE MSG - SCAN DONE");

                    // SCAN_DONE after an external finish is dropped; the activity is already
                    // finishing.
                    if(!cancelExternal) {
                        //Scanning Complete
                        if (isJustDone) {			//ok/cancel(시나리오)상황.

                            UniLog.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!2");
                            if (msg.arg1 == 1 && msg.arg2 == 0) {
                                // Stop with zero channels and OK on the no-channel dialog: reset
                                // and scan again from group 1.
                                if (isJustDoneNAgain) {		//STOP
                                    isJustDoneNAgain = false;
                                    isJustDone = false ;
                                    initScanVariables();
                                    doAutoScanRoutine();
                                } else {
                                    if (isStopScan)
                                        extra.putInt("data", 0);
                                    else
                                        extra.putInt("data", 1);
                                    intent.putExtras(extra);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        } else {
                            // Only the last group ends the scan; other groups fall to the else
                            // branch to advance.
                            if (nCurrentScanGroup == 2) {
                                // Only arg1 0 with arg2 0 is handled; other outcomes for group 2
                                // leave the dialog as it is.
                                if (msg.arg1 == 0 && msg.arg2 == 0) {		//성공
                                    if (totalFoundedChannelCount == 0) {
                                        //no channel list
                                        prograssScan.setProgress(100);
                                        showAlertMsgS();
                                    } else {
                                        //has channel list
                                        SafeCall.setEnabled(cancelBtn, false);
                                        SafeCall.setEnabled(okBtn, false);
                                        SafeCall.setEnabled(stopBtn, false);

                                        // Closing animation: one tick per second. Example: with
                                        // nTotalChannelCount 50 it shows 96, 98 and 100 (of 53
                                        // steps), and on the fourth tick (count -1) it swaps
                                        // Stop/Cancel for OK.
                                        Handler h = new Handler() {
                                            public int count = 3;

                                            public void handleMessage(Message msg) {
                                                count--;
                                                if (count >= 0) {
                                                    prograssScan.setProgress(Integer.valueOf((int) ((nTotalChannelCount + bandCountToScanExtDummy - count) * 100.0f / (nTotalChannelCount + bandCountToScanExtDummy))));
                                                    sendEmptyMessageDelayed(0, 1000);
                                                } else {
                                                    SafeCall.setEnabled(cancelBtn, true);
                                                    SafeCall.setEnabled(okBtn, true);
                                                    SafeCall.setEnabled(stopBtn, true);

                                                    prograssScan.setProgress(100);
                                                    isScanTextView.setText(resFinder.getString("caption_scan_done"));
                                                    stopBtn.setVisibility(View.GONE);
                                                    cancelBtn.setVisibility(View.GONE);
                                                    okBtn.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        };
                                        h.sendEmptyMessageDelayed(0, 1000);
                                    }
                                }
                            }
                            else {
                                // Adds the finished group's channel count to the offset so the
                                // next group's positions continue from it. Example: 10 after a
                                // first group of 10.
                                nScanFinished += nGroupChannel ;
                                // Sleeps one second on the UI thread before starting the next
                                // group, blocking the dialog for that time.
                                EtcUtil.Sleep(1000);
                                //go to the next scan group
                                {
                                    scanNextGroup();
                                }
                            }
                        }
                    }
                }   // case
                break;

            } // switch
        } // handle
    };
}

/*
 * Runs a broadcast TV and radio screen for an activity that forwards its lifecycle and key events
 * here: onCreate wires the layout, engine and fragment cores, onResume registers for engine
 * messages and starts tuning, and onPause stops recording, timers and the engine. Fragment
 * requests arrive on handler_CoreMessage and engine notifications on handler_BREngingMessage. A
 * tune sets a pending index, then stops or tunes the engine, and a decoder start message ends the
 * busy state. Stream mode 1 is on-air play with recording and a one-second periodic timer for EPG
 * and progress; mode 2 plays recorded files. Channel indices and orientation persist in activity
 * preferences.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenlavo.DecisionQuery;
import com.fenlavo.InstanceBowl;
import com.fenlavo.MessageHandler;
import com.fenlavo.NotifyEvent;
import com.fenlavo.TouchBlockingLayout;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.brengine.T1RecFileProperty;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.FileProgram;

import java.util.Date;
import java.util.List;

import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * Every Handler field below is built with the no-argument constructor during field initialisation,
 * so it binds to the Looper of the thread that constructs this object. Construct it on the UI
 * thread, where the activity also calls the lifecycle methods, so handler callbacks and those
 * calls run one after another and can share the plain boolean and int fields without locking.
 */
public class MainScreenActivityCore {
	private static final String TAG = "T1Honeycomb.core";

	/**
	 * Keys into the activity's own preferences from getPreferences. The channel values stored
	 * under them are list positions, not channel identities, so after a reload they are clamped
	 * against the current list sizes in loadLastTVChannel, loadLastRadioChannel and
	 * resumeOnAirPlay.
	 */
	private static final String SAVED_SCREEN_ORIENTATION_MODE_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_ORIENTATION_KEY";
	private static final String SAVED_CURRENT_TV_CHANNEL_NO_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_TV_CHANNEL_NO_KEY";
	private static final String SAVED_CURRENT_RADIO_CHANNEL_NO_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_RADIO_CHANNEL_NO_KEY";
	private static final String SAVED_LAST_TV_CHANNEL_NO_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_LAST_TV_CHANNEL_NO_KEY";
	private static final String SAVED_LAST_RADIO_CHANNEL_NO_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_LAST_RADIO_CHANNEL_NO_KEY";

	// event param
	private boolean exitApplication = false;

	// runtime variables
	private int streamMode = 1;
	private int audioMode = 0;
	/**
	 * Holds one of the three SCREEN_ORIENTATION_ constants; it is loaded from preferences in
	 * onCreate before the first setRequestedOrientation call.
	 */
	private int screenOrientationMode;
	private boolean fileEditMode = false;
	private boolean channelEditMode = false;
	/**
	 * Reset by every engine TUNE message, so onFoundHdChannel fires at most once per tune, on the
	 * first resolution change whose second value is at least 720 while no file is playing.
	 */
	private boolean hdMsgDisplayedForThisChannel = false;

	private boolean filePlaying = false; // need only in file mode;
	/**
	 * Set by the decoder start handlers and cleared on decoder stop and before each tune; the
	 * periodic timer enables the record button only while it is true.
	 */
	private boolean AVStarted = false;
	private boolean changingChannel;
	/**
	 * Both deadlines are absolute broadcast air times in milliseconds from
	 * dataManager.getAirTimeMilli, not device clock times. Setting a deadline to 0 makes the next
	 * air-mode tick treat it as due.
	 */
	private long nextIPlatePeriod = 0;
	private long nextEpgCheckPeriod = 0;
	/**
	 * Reloaded from param.retuneRetryCount whenever a tune is reserved or on-air play resumes, and
	 * decremented on each failed TUNE message; once it reaches 0 the next failure gives up and
	 * shows the weak-signal notice.
	 */
	private int retuneRetryCount;

	private ViewFlipper flip_ChannelAndEpg;

	private Fragment frag_IPlate;
	private Fragment frag_Player;
	private Fragment frag_ChannelList;
	private Fragment frag_EpgList;
	/**
	 * Either shield may be absent from the layout, so every use is null-checked. The full-screen
	 * shield blocks touches from the start of a tune until processPlayStarted, a timeout or a
	 * final tune failure; the left-side shield covers the list during channel or file edit modes.
	 */
	private TouchBlockingLayout layBLT_FullScreenShield;
	private TouchBlockingLayout layBLT_LeftSideShield;

	private IPlateFragmentCore coreIPlateFragment;
	private PlayerFragmentCore corePlayerFragment;
	private FunctionalTabFragmentCore coreTabListFragment;
	private EpgListFragmentCore coreEpgListFragment;

	/**
	 * Process-wide singletons fetched in onCreate; the engine's reference count taken there is
	 * released in onDestroy.
	 */
	public BREngine engine;
	public DataManager dataManager;

	// static final
	public static final int SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	/**
	 * Values are passed straight to Activity.setRequestedOrientation and stored in preferences as
	 * is.
	 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	public static final int SCREEN_ORIENTATION_AUTO = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

	/**
	 * Codes compared with DecisionQuery results. Besides these, queryStopRecord yields -1 when no
	 * stop-record query is configured, and in onKeyDown a result of 0 means the answer will come
	 * later through the listener.
	 */
	public static final int RESULT_STOP_RECORD = 20;
	public static final int RESULT_KEEP_RECORDING = 21;
	public static final int RESULT_APP_EXIT = 10;
	public static final int RESULT_APP_KEEP_RUNNING = 11;

	// caption, audio selection data
	private boolean captionDisplaying = true;

	// recording
	private boolean recording = false;
	/**
	 * Air time in milliseconds when recording began; subtracted from the current air time to
	 * report how long a recording ran before a weak-signal stop.
	 */
	private long recordStartAt = 0;
	private FileProgram currentRecordProgram;

	// full screen
	private boolean fullScreenMode = false;
	private boolean fullScreenToggleEnable = true;
	/**
	 * A pending index marks the channel a tune is heading for; clearPendingChannels copies it into
	 * the current index and resets it to -1. Keeping -1 in the other type's current index is how
	 * the rest of the class tells whether TV or radio is playing.
	 */
	private int pendingTVChannel = -1;
	private int pendingRadioChannel = -1;
	private int currentTVChannel = -1;// saved
	private int currentRadioChannel = -1;// saved

	/**
	 * Remembered separately per type so that switching between the TV and radio modes returns to
	 * the last channel of that type; both are saved to preferences alongside the current channel.
	 */
	private int lastTVChannel = -1;// saved
	private int lastRadioChannel = -1;// saved

	// temporary tune pause
	private int tunePausedTVChannel = -1;
	/**
	 * A tune request parked while the user is asked whether to stop recording;
	 * onResultChannelTunning replays it through continueTuneChannelReserve or drops it.
	 */
	private int tunePausedRadioChannel = -1;

	/**
	 * Air time seen on the previous periodic tick; 0 means no valid air time yet. Because the tick
	 * checks it before overwriting, the record button is enabled only after two consecutive ticks
	 * with a non-zero air time and started audio or video.
	 */
	private long lastAirTimeMilli = 0;
	private boolean epgDisplaying = false;
	/**
	 * Set by stopEngine before it stops a playing engine, so the engine's resulting stopped
	 * notification is swallowed instead of starting a new tune; cleared when that notification is
	 * swallowed or a tune succeeds.
	 */
	private boolean needEngineStopIgnoring = false;
	private boolean duringCasError = false;
	
	/**
	 * When true, a tune request for the channel that is already current is carried out instead of
	 * skipped; it is set after tune timeouts, final tune failures and PSI updates so the same
	 * channel can be retuned.
	 */
	private boolean disableSkipSameChannel = false; // re-tune by error or resume recording etc. 
	/**
	 * True from resetPlayStartNSuccessState until processPlayStarted, a timeout, a final tune
	 * failure or a PSI update clears it; while true, tuneTVChannelReserve and
	 * tuneRadioChannelReserve drop new requests.
	 */
	private boolean busyStartPlay = false; 
	/**
	 * Both must be true for isPlayStarted; receive-data and surface-change messages each set one,
	 * while the decoder start handlers set both at once.
	 */
	private boolean streamingStarted = false;
	private boolean videoDrawingStarted = false;
	
	/**
	 * When set, decoder start messages are ignored, so each tune runs into the app-level timeout
	 * handler; enabled by a marker file checked in onCreate.
	 */
	private boolean forceTuneTimeoutEnabled = false;
	/**
	 * Enables a test generator that repeatedly injects a CAS stop-video message into the engine
	 * handler, and makes real CAS start-video messages be ignored.
	 */
	private boolean useDummyCasErrMsg = false;
	private boolean dummyCasErrMsgStarted = false;

	// Automation Configuration variables
	private boolean automationRandomInterval = false;
	/**
	 * Each automation flag comes from the presence of a marker file; when set, the matching
	 * handler repeats tune, full-screen or orientation changes at fixed or random intervals.
	 */
	private boolean automationTune = false;
	private boolean automationFullScreen = false;
	private boolean automationOrientation = false;

	// flags
	private boolean channelInfoUpdated = false;
	/**
	 * Raised by the engine's EIT update message or a refresh request and consumed by the periodic
	 * timer at the next EPG check deadline, which then reloads current and next programs for all
	 * channels.
	 */
	public boolean epgUpdated = false;

	/**
	 * One-shot latch so the periodic timer enables the record button once after a resume or zero
	 * air time, without overriding a later disable on every tick.
	 */
	private boolean handleRecordButtonEnablingInPeriodicTimer = true;

	// preferences
	private SharedPreferences prefs;

	// last Config for configuration change handling.
	private Configuration lastConfig;

	// Parameters
	public static class Parameter {
		/**
		 * Required; the constructor rejects a Parameter without it. The remaining fields are
		 * optional hooks and tuning values, and null layout coordinators or events are skipped
		 * where they are used.
		 */
		public Activity activity; // activity related to this Core
		public int channListStandard;
		public String debugFileLocation;
		public TuneStringFormatter customTuneStringFormatter;

		/**
		 * Milliseconds before an unanswered tune is abandoned. The two check intervals are added
		 * to air time in milliseconds to set the next EPG refresh deadline.
		 */
		public int tuneTimeoutMilli = 10000;
		public int epgUpdateCheckInterval = 10000;
		public int engineEITUpdateCheckInterval = 10000;

		public int automation_tune_random_min = 30000;
		public int automation_tune_random_max = 300000;
		public int automation_fullscreen_random_min = 10000;
		public int automation_fullscreen_random_max = 60000;
		public int automation_orientation_random_min = 10000;
		public int automation_orientation_random_max = 60000;

		/**
		 * SafeCall.handleMessage runs a pre-handler first, and a true result makes the core skip
		 * its own handling and the post-handler; post-handlers see each message the core
		 * processed, after its switch.
		 */
		public MessageHandler engineMsgPreHandler = null;
		public MessageHandler engineMsgPostHandler = null;
		public MessageHandler coreMsgPreHandler = null;
		public MessageHandler coreMsgPostHandler = null;

		/**
		 * Each screen region has a coordinator for every combination of orientation and full or
		 * split screen; the left-side shield has split-screen coordinators only, since it is not
		 * laid out in full screen.
		 */
		public LayoutCoordinator iPlateLandscapeFullScreenLayout;
		public LayoutCoordinator iPlateLandscapeSplitScreenLayout;
		public LayoutCoordinator iPlatePortraitFullScreenLayout;
		public LayoutCoordinator iPlatePortraitSplitScreenLayout;
		public LayoutCoordinator playerFragmentLandscapeFullScreenLayout;
		public LayoutCoordinator playerFragmentLandscapeSplitScreenLayout;
		public LayoutCoordinator playerFragmentPortraitFullScreenLayout;
		public LayoutCoordinator playerFragmentPortraitSplitScreenLayout;
		public LayoutCoordinator rightSideLandscapeFullScreenLayout;
		public LayoutCoordinator rightSideLandscapeSplitScreenLayout;
		public LayoutCoordinator rightSidePortraitFullScreenLayout;
		public LayoutCoordinator rightSidePortraitSplitScreenLayout;
		public LayoutCoordinator leftSideShieldLandscapeSplitScreenLayout;
		public LayoutCoordinator leftSideShieldPortraitSplitScreenLayout;

		/**
		 * With the default 9, failures one to nine each retune the current channel and the tenth
		 * gives up.
		 */
		public int retuneRetryCount = 9;
		// event param
		public NotifyEvent onFoundHdChannel;
		/**
		 * Each query may answer at once through its return value or later through the listener it
		 * is given.
		 */
		public DecisionQuery.AcquireQuery onQueryStopRecord;
		public DecisionQuery.AcquireQuery onQueryAppExit;

		public NotifyEvent onPSIUpdated;
		public NotifyEvent onChannelLoad;
		public NotifyEvent onNeedMenuChange;

		public NotifyEvent onRecordFailedOutOfStorage;
		public NotifyEvent onRecordFailedOutOfStorageTooShort;
		public NotifyEvent onRecordFailedWeakSignalTooShort;
		public NotifyEvent onRecordFailedTooShort;
		public NotifyEvent onRecordStoppedOutOfStorage;
		public NotifyEvent onRecordStoppedWeakSignal;
		public NotifyEvent onRecordStoppedFilesizeOverrun;

		public NotifyEvent onFullScreenToggle;
	}

	private Parameter param;

	/**
	 * Fails fast on a missing parameter or activity; newInstance turns that failure into a null
	 * result.
	 */
	public MainScreenActivityCore(Parameter param) throws Exception {
		UniLog.FUNCTION_START(TAG, param);

		if (param == null) {
			throw new Exception(
					"MainScreenActivityCore Constructor - param is null");
		}

		if (param.activity == null) {
			throw new Exception(
					"MainScreenActivityCore Constructor - pairActivity is null");
		}
		this.param = param;
	}

	// accessor
	public int getStreamMode() {
		return streamMode;
	}

	public int getAudioMode() {
		return audioMode;
	}

	public boolean isCaptionDisplaying() {
		return captionDisplaying;
	}

	public int getScreenOrientationMode() {
		return screenOrientationMode;
	}

	public boolean isCurrentlyRecording() {
		return recording;
	}

	private boolean isTVChannelCurrent() {
		return currentTVChannel != -1;
	}

	public boolean isEpgDisplaying() {
		return epgDisplaying;
	}

	public boolean isDuringCasError() {
		return duringCasError;
	}

	// static builder
	public static MainScreenActivityCore newInstance(Parameter param) {
		// Returns null instead of throwing when the constructor rejects param, so callers must
		// check the result.
		UniLog.FUNCTION_START(TAG, param);
		MainScreenActivityCore res = null;

		try {
			res = new MainScreenActivityCore(param);
		} catch (Exception e) {
			e.printStackTrace();
			UniLog.e(TAG, "Class init error");
		}

		UniLog.FUNCTION_RETURN(TAG, res);

		return res;
	}

	/**
	 * Reads dataManager, which is assigned in onCreate, so this must not be called earlier.
	 */
	public boolean engineHasValidChannelToPlay() {
		return dataManager.getChannelList().size() > 0 ? true
				: false;
	}

	/**
	 * The mode is stored for getAudioMode and applied to the engine at once.
	 */
	public void setAudioMode(int mode) {
		this.audioMode = mode;
		engine.selectAudio(mode, null);
	}

	/**
	 * The flag is stored and applied to the player fragment at once, so the two stay in step.
	 */
	public void setCaptionDisplay(boolean display) {
		this.captionDisplaying = display;
		corePlayerFragment.setCaptionVisibility(display);
	}

	/**
	 * Blocks touches on the list side while a channel or file edit mode is active.
	 */
	private void startLeftSideShiledBlocking() {
		if (layBLT_LeftSideShield != null) {
			layBLT_LeftSideShield.startBloking();
		}
	}

	private void stopLeftSideShiledBlocking() {
		if (layBLT_LeftSideShield != null) {
			layBLT_LeftSideShield.stopBloking();
		}
	}

	/**
	 * Lets the activity rebuild its menu after mode, list or EPG display changes.
	 */
	private void notifyNeedMenuChangeEvent() {
		if (param.onNeedMenuChange != null) {
			param.onNeedMenuChange.onEvent(null);
		}
	}

	/**
	 * Allowed only in on-air mode and when not already editing. The channel list enters filter
	 * editing, full-screen toggling is disabled, and the periodic timer's air-mode work returns
	 * early while this mode lasts.
	 */
	public void beginChannelEditMode() {
		if (channelEditMode == false && streamMode == 1) {
			dataManager.getChannelList().beginFilterEditMode();
			coreTabListFragment.changeToChannelEditMode();
			channelEditMode = true;
			fullScreenToggleEnable = false;

			startLeftSideShiledBlocking();

			notifyNeedMenuChangeEvent();
		}
	}

	/**
	 * Re-derives the channel indices after the channel list changed, from the channel the data
	 * manager reports as current. A hidden channel triggers a tune to position 0 of its type;
	 * otherwise its new position becomes current and last, the other type's current is set to -1
	 * and its last to 0, and all three are saved. Example: a TV channel now at position 3 gives
	 * currentTV 3, lastTV 3, currentRadio -1, lastRadio 0.
	 */
	private void updateCurrentAirPlayingStatus() {
		Channel curCh = dataManager.getCurrentChannel();

		if (curCh.isHidden()) {
			if (curCh.isAudioChannel() == false) {
				// TV
				tuneTVChannelReserve(0);
			} else {
				// Radio
				tuneRadioChannelReserve(0);
			}
		} else {
			if (curCh.isAudioChannel() == false) {
				// TV
				currentTVChannel = dataManager.getChannelList()
						.getTVListHandle().indexOf(curCh);
				// The position is found by object identity in the filtered list; List.indexOf
				// gives -1 when the channel object is not in it.
				lastTVChannel = currentTVChannel;
				currentRadioChannel = -1;
				lastRadioChannel = 0;
			} else {
				// Radio
				currentRadioChannel = dataManager.getChannelList()
						.getRadioListHandle().indexOf(curCh);
				lastRadioChannel = currentRadioChannel;
				currentTVChannel = -1;
				lastTVChannel = 0;
			}

			saveCurrentChannel();
			saveLastTVChannel();
			saveLastRadioChannel();
		}
	}

	/**
	 * Applying commits the filter, pushes the list to the engine and only then recomputes the
	 * current positions against the new list; cancelling discards the edits and leaves the
	 * positions untouched.
	 */
	public void endChannelEditMode(boolean apply) {
		if (channelEditMode == true && streamMode == 1) {
			if (apply) {
				dataManager.getChannelList().endFilterEditMode(true);
				dataManager.saveChannelListToEngine();

				updateCurrentAirPlayingStatus();
			} else {
				dataManager.getChannelList().endFilterEditMode(false);
			}

			coreTabListFragment.changeToTabListMode();
			channelEditMode = false;
			fullScreenToggleEnable = true;

			stopLeftSideShiledBlocking();

			notifyNeedMenuChangeEvent();
		}
	}

	/**
	 * Allowed only in file mode; the mode ends when a FILE_EDIT_DONE core message arrives.
	 */
	public void fileEditModeOn() {
		if (fileEditMode == false && streamMode == 2) {
			fileEditMode = true;
			fullScreenToggleEnable = false;

			coreTabListFragment.changeToFileEditMode();
			startLeftSideShiledBlocking();
		}
	}

	// core UI handling
	private void displayChannelList() {
		// Flipper child 0 holds the channel tabs and child 1 the EPG list; epgDisplaying mirrors
		// which one is shown.
		coreEpgListFragment.hide();
		flip_ChannelAndEpg.setDisplayedChild(0);
		coreTabListFragment.show();
		epgDisplaying = false;

		notifyNeedMenuChangeEvent();
	}

	/**
	 * Shows the EPG list; displayChannelList switches back.
	 */
	private void displayEpgList() {
		coreTabListFragment.hide();
		flip_ChannelAndEpg.setDisplayedChild(1);
		coreEpgListFragment.show();
		epgDisplaying = true;

		notifyNeedMenuChangeEvent();
	}

	// Tune Timeout Timer
	private Handler handler_TuneTimeout = new Handler() {
		// Runs when no decoder start message arrived within tuneTimeoutMilli of a tune. It stops
		// the engine, commits the pending channel as current so the selection shows the attempted
		// channel, clears the busy state and allows retuning the same channel, then shows the
		// weak-signal notice and releases the shield.
		public void handleMessage(android.os.Message msg) {
			// time-out
			UniLog.e(TAG,
					"#@#@#@#@#@#@#@#@#@# Tune timeout by app level timer @#@#@#@#@#@#@#@#@#@#@#@#@#");

			stopEngine();

			busyStartPlay = false;
			disableSkipSameChannel = true;
			// Must run before clearPendingChannels, which resets the pending indices this step
			// reads.
			updateChannelTuneSelection();
			clearPendingChannels();

			updateCurrentAirPlayingStatus();
			corePlayerFragment.showWeakSignalNotification();
			coreIPlateFragment.setChannel(null, 0L);
			coreTabListFragment.notifyDataChangedAll();

			if (layBLT_FullScreenShield != null) {
				layBLT_FullScreenShield.stopBloking();
			}
		};
	};

	/**
	 * Removing first keeps at most one timeout queued, so each tune restarts the full
	 * tuneTimeoutMilli countdown.
	 */
	private void postTuneTimeoutTimerStart() {
		handler_TuneTimeout.removeMessages(0);
		handler_TuneTimeout.sendEmptyMessageDelayed(0,
				param.tuneTimeoutMilli);
	}

	private void cancelTuneTimeoutTimer() {
		handler_TuneTimeout.removeMessages(0);
	}

	// handle Recording WeakSignal
	private Handler handler_RecordWeakSignalTimeout = new Handler() {
		// Stops a recording that has had no audio or video for 10 seconds and reports the recorded
		// span as air-time milliseconds.
		public void handleMessage(android.os.Message msg) {
			if (recording == true) {
				UniLog.e(TAG,
						"#@#@#@#@#@#@#@#@#@# Recording Weak-Signal timeout by app level timer @#@#@#@#@#@#@#@#@#@#@#@#@#");

				stopRecord();
				if (param.onRecordStoppedWeakSignal != null) {
					param.onRecordStoppedWeakSignal
							.onEvent(dataManager.getAirTimeMilli()
									- recordStartAt);
				}
			}
		};
	};

	private void postRecordWeakSignalTimeoutTimerStart() {
		// Repeated stop messages do not push the deadline back, so the 10 seconds count from the
		// first stop; a decoder start cancels it.
		if (handler_RecordWeakSignalTimeout.hasMessages(0) == false) { // keep an already running timer
			handler_RecordWeakSignalTimeout.sendEmptyMessageDelayed(
					0, 10000L);
		}
	}

	private void cancelRecordWeakSignalTimeoutTimer() {
		handler_RecordWeakSignalTimeout.removeMessages(0);
	}

	// mode handling
	private void changeModeOnAirTV() {
		// Acts only when leaving file mode: file playback is stopped with its position saved, the
		// engine is switched to mode 1, and the last TV channel is retuned.
		if (streamMode != 1) {
			stopCurrentRecordedFilePlay();
			dataManager.getRecordFileList().clearSelected();

			changeEngineMode(1);
			coreIPlateFragment.changeToAirPlayMode();

			resumeLastTVOnAirPlay();

			startNotificationIcons();
		}
	}

	/**
	 * Same as changeModeOnAirTV but resumes the last radio channel.
	 */
	private void changeModeOnAirRadio() {
		if (streamMode != 1) {
			stopCurrentRecordedFilePlay();
			dataManager.getRecordFileList().clearSelected();

			changeEngineMode(1);
			coreIPlateFragment.changeToAirPlayMode();

			resumeLastRadioOnAirPlay();

			startNotificationIcons();
		}
	}

	/**
	 * Runs without a mode check. The periodic tick is removed first so no air-mode tick runs
	 * during the engine switch, and the signal and battery indicators are stopped for file mode.
	 */
	private void changeModeFile() {
		cleanupPeriodicTimerTick();

		changeEngineMode(2);
		corePlayerFragment.changeToFileMode();
		coreIPlateFragment.changeToFielPlayMode();
		dataManager.getRecordFileList().clearSelected();
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

		stopNotificationIcons();
	}

	/**
	 * Stops only indicator singletons that have been initialised; startNotificationIcons mirrors
	 * this on the way back to on-air mode.
	 */
	private void stopNotificationIcons() {
		if (SignalStrengthValue.isInited()) {
			SignalStrengthValue.getInstance().stop();
		}

		if (BatteryLevelValue.isInited()) {
			BatteryLevelValue.getInstance().stop();
		}
	}

	private void startNotificationIcons() {
		if (SignalStrengthValue.isInited()) {

			SignalStrengthValue.getInstance().start();
		}

		if (BatteryLevelValue.isInited()) {
			BatteryLevelValue.getInstance().start();
		}
	}

	/**
	 * Must run before any load or save below, which all use prefs.
	 */
	private void initSharedPreferences() {
		prefs = param.activity.getPreferences(Context.MODE_PRIVATE);
	}

	// cleanup var for NextAir
	public void cleanupCurrentChannelSaving() {
		// Makes the next loadCurrentChannel start from the first TV channel.
		UniLog.i(TAG,
				"cleanupCurrentChannelSaving() TV:%d, Radio:%d will be saved",
				currentTVChannel, currentRadioChannel);

		currentTVChannel = 0;
		currentRadioChannel = -1;
		saveCurrentChannel();
	}

	// save current channel
	private void saveCurrentChannel() {
		// The editor's apply writes asynchronously, so the values are in memory at once and on
		// disk later.
		UniLog.FUNCTION_START(TAG);

		UniLog.i(TAG, "Current Channel - TV:%d, Radio:%d", currentTVChannel,
				currentRadioChannel);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(SAVED_CURRENT_TV_CHANNEL_NO_KEY, currentTVChannel);
		edit.putInt(SAVED_CURRENT_RADIO_CHANNEL_NO_KEY, currentRadioChannel);
		edit.apply();

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Normalises the saved pair so at most one type is current. Example: saved TV 4 and radio 2
	 * become TV 4 and radio -1; saved TV -1 and radio 2 stay as is; both -1 become TV 0. Positions
	 * are bounds-checked later in resumeOnAirPlay.
	 */
	private void loadCurrentChannel() {
		currentTVChannel = prefs.getInt(SAVED_CURRENT_TV_CHANNEL_NO_KEY,
				-1);
		currentRadioChannel = prefs.getInt(SAVED_CURRENT_RADIO_CHANNEL_NO_KEY,
				-1);

		if (currentTVChannel < 0) {
			if (currentRadioChannel < 0) {
				currentTVChannel = 0;
			}
		} else {
			currentRadioChannel = -1;
		}
		UniLog.i(TAG, "loadCurrentChannel() loaded - TV:%d, Radio:%d",
				currentTVChannel, currentRadioChannel);
	}

	// save last TV channel
	private void saveLastTVChannel() {
		UniLog.FUNCTION_START(TAG);

		UniLog.i(TAG, "saveLastTVChannel - %d", lastTVChannel);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(SAVED_LAST_TV_CHANNEL_NO_KEY, lastTVChannel);
		edit.apply();

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Clamps the saved position against the current TV list. Example: with 5 TV channels a saved 7
	 * becomes 0, and with no TV channels the value is -1. onResume calls this after
	 * initializeDataManager so the list is loaded.
	 */
	private void loadLastTVChannel() {
		lastTVChannel = prefs.getInt(SAVED_LAST_TV_CHANNEL_NO_KEY, 0);

		int listSize = dataManager.getChannelList().getTVListHandle().size();
		if (listSize == 0) {
			lastTVChannel = -1;
		} else if (listSize <= lastTVChannel) {
			lastTVChannel = 0;
		}

		UniLog.i(TAG, "loadLastTVChannel - %d", lastTVChannel);
	}

	// save last radio channel
	private void saveLastRadioChannel() {
		UniLog.FUNCTION_START(TAG);

		UniLog.i(TAG, "saveLastRadioChannel - %d", lastRadioChannel);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(SAVED_LAST_RADIO_CHANNEL_NO_KEY, lastRadioChannel);
		edit.apply();

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Same clamping as loadLastTVChannel, against the radio list.
	 */
	private void loadLastRadioChannel() {
		lastRadioChannel = prefs.getInt(SAVED_LAST_RADIO_CHANNEL_NO_KEY, 0);

		int listSize = dataManager.getChannelList().getRadioListHandle().size();
		if (listSize == 0) {
			lastRadioChannel = -1;
		} else if (listSize <= lastRadioChannel) {
			lastRadioChannel = 0;
		}

		UniLog.i(TAG, "loadLastRadioChannel - %d", lastRadioChannel);
	}

	// Recording related
	private void clearRecordVariables() {
		// Resets recording state after a failed start.
		recordStartAt = 0;
		currentRecordProgram = null;
		recording = false;
	}

	/**
	 * Builds a file program stamped with the current air time, then prepares and starts the engine
	 * recording in two stages. A storage shortage reported after a failed prepare raises
	 * onRecordFailedOutOfStorage; any failure clears the record fields so recording stays false.
	 * Only a full start switches the player and IPlate to recording mode.
	 */
	private void startRecord() {
		recordStartAt = dataManager.getAirTimeMilli();
		currentRecordProgram = dataManager.buildNewFileProgram(recordStartAt);

		if (engine.prepareRecord(dataManager
				.composeRecordingFilePrepareString(currentRecordProgram)) == false) {
			// record fail
			UniLog.e(TAG, "Prepare record failed");
			T1Error err = new T1Error();
			if (engine.getLastError(err)) {
				if (err.errorCode == T1Error.ERR_STORAGE_LACK) {
					if (param.onRecordFailedOutOfStorage != null) {
						param.onRecordFailedOutOfStorage.onEvent(null);
					}
				}
			}
			clearRecordVariables();
		} else {
			if (engine.startRecord() == false) {
				// record fail
				UniLog.e(TAG, "Start record failed");
				clearRecordVariables();
			} else {
				corePlayerFragment.clearRecordingStatus();
				corePlayerFragment.setRecordingStartAirTime(recordStartAt);
				corePlayerFragment.showRecordingStatus();

				coreIPlateFragment.changeToAirRecMode();

				recording = true;
			}
		}
	}

	public boolean stopRecord() {
		engine.stopRecord();

		boolean res;
		// The recorded file's duration is read in seconds, so the 10 below means ten seconds.
		// Example: a 42-second recording is kept with a duration of 42000 ms and true is returned;
		// a 6-second one is deleted and false is returned.
		T1RecFileProperty prop = new T1RecFileProperty();
		engine.getFileProperty(
				dataManager.composeRecordingFilePlayString(currentRecordProgram),
				prop);
		if (prop.duration < 10L) {
			res = false;
			dataManager.deleteRecordedFile(currentRecordProgram);
			currentRecordProgram = null;
		} else {
			res = true;
			currentRecordProgram
					.setRecordDurationMilli(prop.duration * 1000L);
			dataManager.getRecordFileList().addToFirst(currentRecordProgram);
		}

		corePlayerFragment.hideRecordingStatus();
		corePlayerFragment.clearRecordingStatus();
		coreIPlateFragment.changeToAirPlayMode();

		dataManager.saveRecordFileList();

		// clear resource
		currentRecordProgram = null;
		recording = false;

		return res;
	}

	// play recorded file
	private void playRecordedFile(int selectedIdx) {
		// A repeated request for the file already playing is ignored; otherwise the current file
		// is stopped, saving its position, before the chosen one starts.
		if (filePlaying == true
				&& dataManager.getRecordFileList().getSelectedIdx() == selectedIdx) {
			UniLog.w(TAG, "Accquire file play but same index. %d", selectedIdx);
			return;
		}

		stopCurrentRecordedFilePlay();

		playRecordedFile(dataManager.getRecordFileList().get(selectedIdx));
	}

	/**
	 * The steps follow what each one needs: the core handler is published first, preferences exist
	 * before the orientation is loaded, resource ids are resolved before setContentView, views and
	 * fragment cores are looked up after it, and the layout listener is attached last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_CALL(TAG, savedInstanceState);
		
		// Publishes the core handler so other components can post core messages; onDestroy removes
		// this entry.
		InstanceBowl.getInstance().put("core.CoreMessageHandler", handler_CoreMessage);

		// prepare system environment
		EtcUtil.disableScreenOff(param.activity);

		// initiate shared preference
		initSharedPreferences();

		// Takes an engine reference released in onDestroy.
		retriveEngineRelatedObjs();

		loadScreenOrientationMode();
		applyCurrentScreenOrientationMode();

		retrieveResourceId();

		// set layout
		param.activity.setContentView(ResourceId.mainscreen);
		// Baseline copy of the configuration for diffing in onConfigurationChanged.
		lastConfig = new android.content.res.Configuration();
		lastConfig.updateFrom(param.activity.getResources().getConfiguration());

		// connect
		retrieveUIObjRefs();
		retrieveFragmentCore();
		connectCoreMessageHandler();

		loadAutomationConfig();

		// Test switches depend only on whether marker files exist on external storage; their
		// contents are not read.
		if (EtcUtil
				.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_force_tunetimeout_enable")) {
			forceTuneTimeoutEnabled = true;
		}

		if (EtcUtil
				.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_use_dummy_cas_err_msg")) {			
			useDummyCasErrMsg = true;
		}
		
		initializeLayoutManager();
	}

	/**
	 * Read once per onCreate, so adding or removing a marker file takes effect on the next
	 * creation.
	 */
	private void loadAutomationConfig() {
		automationRandomInterval = EtcUtil
				.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_automation_randominterval");
		automationTune = EtcUtil
				.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_automation_tune");
		automationFullScreen = EtcUtil
				.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_automation_fullscreentoggle");
		automationOrientation = EtcUtil
				.isFileExist("/mnt/sdcard/tivizenExtConfig/icube_fenlavo_t1honeycomb_tivizen_automation_orientation");
	}

	/**
	 * Applies the layout once views exist, also scrolling the lists to the current channel.
	 */
	public void onStart() {
		UniLog.FUNCTION_START(TAG);

		corePlayerFragment.registerVideoScreen();
		applyLayout();

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * The data manager is initialised with the core handler before the engine handler is
	 * registered, and both happen before channel positions are loaded and tuning starts, so list
	 * sizes are known and TUNE replies reach this object.
	 */
	public void onResume() {
		UniLog.FUNCTION_START(TAG);

		corePlayerFragment.clearNotification();
		corePlayerFragment.hideRecordingStatus();

		initializeDataManager();
		registerEngineEventHnalder();

		loadCurrentChannel();
		loadLastTVChannel();
		loadLastRadioChannel();

		// initialize mode
		if ((dataManager.isRecordFileOnlyMode()) || (streamMode == 2)) {
			// File mode is entered when the data manager is limited to recorded files or when file
			// mode was active at the last pause.
			coreIPlateFragment.changeToFielPlayMode();
			changeModeFile();
		} else {
			coreIPlateFragment.changeToAirPlayMode();
			if (engineHasValidChannelToPlay() == false) {
				corePlayerFragment.showNoChannelNotification();
			} else {
				resumeOnAirPlay();
			}
		}

		coreTabListFragment.notifyDataChangedAll();
		// Automation tune is armed from tuneChannel; only full-screen and orientation automation
		// are armed here.
		postNextAutomationFullscreen();
		postNextAutomationOrientation();

		UniLog.FUNCTION_RETURN(TAG);
	}

	// engine stop
	private void stopEngine() {
		// In file mode file playback is stopped first. If the engine is not playing it only waits
		// 500 ms; otherwise it repeats stop with a 100 ms pause until the status reports not
		// playing, then waits 500 ms. These sleeps run on the calling thread.
		T1Status st = new T1Status();

		if(streamMode == 2) {
			engine.stopFilePlay();
		}			
		
		UniLog.i(TAG, "################## BRENGINE-GET_STATUS()");
		engine.getStatus(st);
		if (st.isPlaying == false) {
			EtcUtil.Sleep(500L);
			return;
		}

		// Set before stopping so the stopped notification this causes does not start a new tune.
		needEngineStopIgnoring = true;

		do {
			UniLog.i(TAG, "################## BRENGINE-STOP()");
			engine.stop();
			EtcUtil.Sleep(100L);
			Thread.yield();

			UniLog.i(TAG, "################## BRENGINE-GET_STATUS()");
			engine.getStatus(st);
			Thread.yield();
		} while (st.isPlaying);

		EtcUtil.Sleep(500L);
	}

	/**
	 * Stops the engine before this activity finishes and the scan activity starts.
	 */
	public void gotoSimpleChannelScanActivity(Class<?> scanActivityClass) {
		stopEngine();
		param.activity.finish();

		Intent newint = new Intent(param.activity, scanActivityClass);
		param.activity.startActivity(newint);
	}

	/**
	 * Tears down in order: an active recording is stopped, so recordings under ten seconds are
	 * discarded, file play is stopped with its position saved, automation and timers are
	 * cancelled, the engine is stopped, the current channel is saved, and only then is the engine
	 * handler removed.
	 */
	public void onPause() {
		UniLog.FUNCTION_START(TAG);

		if (recording == true) {
			UniLog.w(TAG, "Recording currently goes on. stop the record, (%d)%s-%s",
					currentRecordProgram.getLogicalChannelNumber(),
					currentRecordProgram.getChannelName(),
					currentRecordProgram.getProgramName());

			stopRecord();
		}

		// TODO ensure everything is under safe zone
		if (streamMode == 2) {
			stopCurrentRecordedFilePlay();
		}

		// prepare for next resume
		stopAllAutomation();
		cleanupPeriodicTimerTick();
		cancelTuneTimeoutTimer();

		stopEngine();

		corePlayerFragment.clearNotification();

		saveCurrentChannel();

		unregisterEngineEventHnalder();
		
		duringCasError = false;

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Persists the recorded-file list, including positions saved during onPause.
	 */
	public void onStop() {
		UniLog.FUNCTION_CALL(TAG);

		corePlayerFragment.unregisterVideoScreen();
		dataManager.saveRecordFileList();
	}

	/**
	 * Balances the engine reference taken in onCreate. When applicationFinish set the exit flag,
	 * the task is moved back and the process is killed.
	 */
	public void onDestroy() {
		UniLog.FUNCTION_CALL(TAG);

		engine.decRefCount();

		if (exitApplication) {
			param.activity.moveTaskToBack(true);
			param.activity.finish();

			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		InstanceBowl.getInstance().remove("core.CoreMessageHandler");
	}

	/**
	 * Sets the flag read in onDestroy, then finishes the activity.
	 */
	public void applicationFinish() {
		exitApplication = true;
		param.activity.finish();
	}

	/**
	 * Back either exits at once when no exit query is set, or asks. A synchronous RESULT_APP_EXIT
	 * exits, 0 means the listener will answer later and the key is consumed, and any other result
	 * leaves the key unhandled for the activity's default back behaviour. Other keys are never
	 * handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (param.onQueryAppExit == null) {
					applicationFinish();
				} else {
					int res = param.onQueryAppExit
							.onQuery(new DecisionQuery.OnResultListener() {
								@Override
								public void onResult(int resCode) {
									UniLog.FUNCTION_CALL(TAG,
											"queryAppExit.onResult %d", resCode);

									if (resCode == RESULT_APP_EXIT) {
										applicationFinish();
									}
								}
							});
		
					switch (res) {
						case RESULT_APP_EXIT: {
							applicationFinish();
							break;
						}
						case 0:
						break;
					
						default: {
							handled = false;
							break;
						}
					}
				}

				break;
			}

			default:
				handled = false;
			break;
		}

		return handled;
	}

	public Object onRetainNonConfigurationInstance() {
		UniLog.FUNCTION_CALL(TAG);

		// TODO manage the list of automatically retainable fragments

		return null;
	}

	/**
	 * Returns true when this core reacted to the change. Only orientation and locale bits of the
	 * diff are examined, and lastConfig is updated every time so the next diff compares against
	 * this configuration.
	 */
	public boolean onConfigurationChanged(android.content.res.Configuration newConfig) {
		boolean res = false;

		int diffRes = lastConfig.diff(newConfig);

		// On an orientation change the player, IPlate and list regions are made invisible.
		if ((diffRes & android.content.pm.ActivityInfo.CONFIG_ORIENTATION) > 0) {
			hideAll();
			res = true;
		}

		if ((diffRes & android.content.pm.ActivityInfo.CONFIG_LOCALE) > 0) {
			// language image will be changed
			displaySystemLangChangedNotifyDialog();
			res = true;
		}

		// if result == true event will be canceled
		lastConfig.updateFrom(newConfig);

		return res;
	}

	/**
	 * Does nothing without channels. The type is chosen by whether a TV position is current; the
	 * reserve methods still skip the same channel unless disableSkipSameChannel is set, as the PSI
	 * update handler does before calling this.
	 */
	public void retuneCurrentChannel() {
		if (dataManager.getChannelCount() == 0) {
			return;
		}

		if (isTVChannelCurrent() == true) {
			tuneTVChannelReserve(currentTVChannel);
		} else {
			tuneRadioChannelReserve(currentRadioChannel);
		}
	}

	/**
	 * Resets zoom and aspect ratio after each tune request and passes false to the menu change
	 * event.
	 */
	private void clearVideoZoomAndAspectRatio() {
		corePlayerFragment.setVideoZoom(false);
		corePlayerFragment.setVideoAspectRatio(PlayerFragmentCore.VideoAspectRatio.VAS_SOURCE);
		if (param.onNeedMenuChange != null) {
			param.onNeedMenuChange.onEvent(false);
		}	
	}

	
	/**
	 * Feeds a CAS stop-video message straight into the engine handler, where it is handled like
	 * one sent by the engine.
	 */
	private void postDummayCasErrorMsgToEngineHandler() {
		Message msg = new Message();
		msg.what = T1Message.Receiver.CAS_STOP_VIDEO;
		handler_BREngingMessage.sendMessage(msg);
	}
	
	/**
	 * Each run injects one message and requeues itself 5 seconds later, repeating until
	 * stopDummyCasErrMsgGen removes it.
	 */
	private Handler handler_DummyCasErrMsgGen = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UniLog.FUNCTION_CALL(TAG, "### DUMMY CAS ERROR MESSAGE GENERATOR ###");
			
			postDummayCasErrorMsgToEngineHandler();
			handler_DummyCasErrMsgGen.removeMessages(0);
			handler_DummyCasErrMsgGen.sendEmptyMessageDelayed(0, 5000L);
		}
	};
	
	/**
	 * Fires the generator after 100 ms instead of the usual 5 seconds.
	 */
	public void postNextDummyCasErrMsgGen() {
		handler_DummyCasErrMsgGen.removeMessages(0);
		handler_DummyCasErrMsgGen.sendEmptyMessageDelayed(0, 100L);
	}

	/**
	 * Started from the decoder start handlers only when the feature is enabled and not already
	 * running; a tune request stops it.
	 */
	private void startDummyCasErrMsgGen() {
		if (useDummyCasErrMsg == true && dummyCasErrMsgStarted == false) {
			dummyCasErrMsgStarted = true;
			handler_DummyCasErrMsgGen.removeMessages(0);
			handler_DummyCasErrMsgGen.sendEmptyMessageDelayed(0, 5000L);
		}
	}
	
	public void stopDummyCasErrMsgGen() {
		handler_DummyCasErrMsgGen.removeMessages(0);
		dummyCasErrMsgStarted = false;		
	}
	
	
	/**
	 * Scanning is not offered in file mode or during channel editing.
	 */
	public boolean isChannelScanEnabled() {
		return (getStreamMode() == 2 || channelEditMode) ? false
				: true;
	}

	// Tune Done Handler
	private boolean isChannelTuened() {
		// Queries the engine status synchronously; the reserve methods use it to choose between
		// tuning at once and stopping first.
		boolean res = false;
		T1Status status = new T1Status();

		engine.getStatus(status);
		res = status.isTuned;

		return res;
	}

	public void resumeEPGnPeriodicProcess() {
		postPeriodicTimerNextTick();
	}

	// update data on UI
	private void notifyDataUpdate() {
		// Each fragment core is null-checked because this can run before they are looked up.
		UniLog.FUNCTION_START(TAG);

		if (coreIPlateFragment != null) {
			coreIPlateFragment.setChannel(dataManager.getCurrentChannel(),
					dataManager.getAirTimeMilli());
		}

		if (coreTabListFragment != null) {
			coreTabListFragment.notifyDataChangedAll();
		}

		if (coreEpgListFragment != null) {
			coreEpgListFragment.notifyDataChanged();
		}

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Marks the pending channel selected in its list before clearPendingChannels commits it, then
	 * refreshes the fragments.
	 */
	private void updateChannelTuneSelection() {
		UniLog.FUNCTION_CALL(TAG);

		// select pending status
		if (pendingTVChannel >= 0) {
			UniLog.i(TAG, "Update pending tune selection TV %d",
					pendingTVChannel);
			dataManager.getChannelList().getTVListHandle()
					.get(pendingTVChannel).setSelected(true);
		}

		if (pendingRadioChannel >= 0) {
			UniLog.i(TAG, "Update pending tune selection Radio %d",
					pendingRadioChannel);
			dataManager.getChannelList().getRadioListHandle()
					.get(pendingRadioChannel).setSelected(true);
		}

		notifyDataUpdate();
	}

	/**
	 * Commits pending positions to current. If both are pending, radio is processed second and
	 * wins. Example: pendingTV 2 gives currentTV 2, currentRadio -1 and lastTV 2. With nothing
	 * pending the current positions stay and only the last positions are refreshed from them; both
	 * pending fields end at -1.
	 */
	private void clearPendingChannels() {
		UniLog.FUNCTION_CALL(TAG);

		if (pendingTVChannel >= 0) {
			UniLog.i(TAG, "Clear pending tune selection TV %d",
					pendingTVChannel);
			currentTVChannel = pendingTVChannel;
			currentRadioChannel = -1;
		}

		if (pendingRadioChannel >= 0) {
			UniLog.i(TAG, "Update pending tune selection Radio %d",
					pendingRadioChannel);
			currentTVChannel = -1;
			currentRadioChannel = pendingRadioChannel;
		}

		if (currentTVChannel >= 0) {
			lastTVChannel = currentTVChannel;
		}

		if (currentRadioChannel >= 0) {
			lastRadioChannel = currentRadioChannel;
		}

		pendingTVChannel = -1;
		pendingRadioChannel = -1;
	}

	// tune channel reserve
	private void pauseTuneChannelReserve(int tvChannel, int radioChannel) {
		// Stores one request; passing -1 for the other type marks which type was asked for.
		tunePausedTVChannel = tvChannel;
		tunePausedRadioChannel = radioChannel;
	}

	private void clearPauseTuneChannelReserve() {
		tunePausedTVChannel = -1;
		tunePausedRadioChannel = -1;
	}

	/**
	 * Replays a parked request, TV first, and clears it so it runs only once.
	 */
	private void continueTuneChannelReserve() {
		if (tunePausedTVChannel >= 0) {
			tuneTVChannelReserve(tunePausedTVChannel);
			clearPauseTuneChannelReserve();
		} else if (tunePausedRadioChannel >= 0) {
			tuneRadioChannelReserve(tunePausedRadioChannel);
			clearPauseTuneChannelReserve();
		}
	}

	/**
	 * Returns -1 without asking when no stop-record query is configured; otherwise the query's own
	 * result, which may be a RESULT_ code or a value meaning the listener will answer.
	 */
	private int queryStopRecord(DecisionQuery.OnResultListener resListener) {
		int res = 0;

		if (param.onQueryStopRecord == null) {
			res = -1;
		} else {
			res = param.onQueryStopRecord.onQuery(resListener);
		}

		return res;
	}

	/**
	 * Entry point for TV tune requests. Requests are dropped while a start is in progress and
	 * skipped for the channel already current unless retuning is forced. While recording, any
	 * answer other than an immediate RESULT_STOP_RECORD parks the request for
	 * onResultChannelTunning. Otherwise the start state is reset, the position becomes pending and
	 * the engine either tunes at once or is stopped first.
	 */
	private void tuneTVChannelReserve(int listPosition) {
		UniLog.FUNCTION_CALL(TAG, listPosition);

		if (isBusyStartPlay() == true) {
			UniLog.i(TAG, "tuneTVChannelReserve() skip - isUnderTuneWaiting");
			return;
		}

		// Channels are compared by identity with the data manager's current channel in the skip
		// check below.
		Channel ch = dataManager.getChannelList().getTVListHandle()
				.get(listPosition);

		// ignore same channel tune request
		if ((disableSkipSameChannel == false)&&(ch == dataManager.getCurrentChannel())) {
			UniLog.i(TAG, "tuneTVChannelReserve(%d) skip - same Channel",
					listPosition);
			return;
		}

		// A stop-record answer given at once stops the recording here; a recording under ten
		// seconds is reported through onRecordFailedTooShort, and the tune then continues.
		if (recording == true) {
			if (queryStopRecord(onResultChannelTunning) != RESULT_STOP_RECORD) {
				pauseTuneChannelReserve(listPosition, -1);
				return;
			} else {
				if (stopRecord() == false) {
					if (param.onRecordFailedTooShort != null) {
						param.onRecordFailedTooShort.onEvent(null);
					}
				}
			}
		}

		// force clear before re-tune
		AVStarted = false;
		// TV may show video, so full-screen toggling is re-enabled; the radio path disables it
		// instead.
		fullScreenToggleEnable = true;
		retuneRetryCount = param.retuneRetryCount;
		
		resetPlayStartNSuccessState();

		corePlayerFragment.showChannelTuneNotification(ch);
		corePlayerFragment.setVideoCasBlockerVisibility(View.GONE);

		// stop current PeriodicTimer
		cleanupPeriodicTimerTick();

		// stop and wait tune done then select channel
		pendingTVChannel = listPosition;

		// An untuned engine is tuned straight away; a tuned one must be stopped first.
		if (isChannelTuened() == false) {
			tuneTVChannel();
		} else {
			UniLog.i(TAG, "tuneTVChannelReserve()-pending and stop");

			UniLog.i(TAG, "################## BRENGINE-STOP()");
			// Unlike stopEngine, this stop does not set needEngineStopIgnoring, so the engine's
			// stopped notification reaches tuneChannel, which tunes the pending position; the
			// shield, disabled record button and timeout cover the wait.
			engine.stop();

			if (layBLT_FullScreenShield != null) {
				layBLT_FullScreenShield.startBloking();
			}

			coreIPlateFragment.setEnabledRecordButton(false);
			duringCasError = false;
			
			// add tune timeout timer
			postTuneTimeoutTimerStart();
		}
	}

	/**
	 * Sends the tune for the pending TV position, starts the timeout, and commits and saves the
	 * position as current before the tune is confirmed, so the lists and preferences already show
	 * the new channel while it loads.
	 */
	private void tuneTVChannel() {
		UniLog.FUNCTION_CALL(TAG);

		// reset play status
		resetPlayStartNSuccessState();
		
		// Reads pendingTVChannel, so callers set it first; tuneChannel calls this only when it is
		// 0 or more.
		List<Channel> chList = dataManager.getChannelList().getTVListHandle();

		if (chList.size() == 0) {
			UniLog.e(TAG, "Unexpected list size... TVListHandle size is 0");
		} else {
			Channel ch = chList.get(pendingTVChannel);

			// update change in ui
			corePlayerFragment.changeToTVOnAirMode();
			corePlayerFragment.showChannelTuneNotification(ch);

			UniLog.i(TAG, "################## BRENGINE-TUNE()");

			// The tune string is the debug location prefix followed by the channel key's tune
			// string, unless a custom formatter builds it from the channel.
			if (param.customTuneStringFormatter == null) {
				engine.tune(param.debugFileLocation + ch.getKey().toTuneString());
			} else {
				engine.tune(param.customTuneStringFormatter.Format(ch));
			}

			duringCasError = false;
			
			// add tune timeout timer
			postTuneTimeoutTimerStart();

			// updating the pending status
			applyPendingChannelSelection();

			if (param.onChannelLoad != null) {
				param.onChannelLoad.onEvent(ch);
			}

			if (layBLT_FullScreenShield != null) {
				layBLT_FullScreenShield.startBloking();
			}
		}
	}

	/**
	 * Same flow as tuneTVChannelReserve for the radio list.
	 */
	private void tuneRadioChannelReserve(int listPosition) {
		UniLog.FUNCTION_CALL(TAG, listPosition);

		if (isBusyStartPlay() == true) {
			UniLog.i(TAG, "tuneRadioChannelReserve() skip - isUnderTuneWaiting");
			return;
		}

		Channel ch = dataManager.getChannelList().getRadioListHandle()
				.get(listPosition);

		// ignore same channel tune request
		if ((disableSkipSameChannel == false)&&(ch == dataManager.getCurrentChannel())) {
			UniLog.i(TAG, "tuneRadioChannelReserve(%d) skip - same Channel",
					listPosition);
			return;
		}

		if (recording == true) {
			if (queryStopRecord(onResultChannelTunning) != RESULT_STOP_RECORD) {
				pauseTuneChannelReserve(-1, listPosition);
				return;
			} else {
				if (stopRecord() == false) {
					if (param.onRecordFailedTooShort != null) {
						param.onRecordFailedTooShort.onEvent(null);
					}
				}
			}
		}

		// force clear before re-tune
		AVStarted = false;
		// Radio has no picture, so full-screen toggling is turned off.
		fullScreenToggleEnable = false;
		
		retuneRetryCount = param.retuneRetryCount;
		
		resetPlayStartNSuccessState();

		corePlayerFragment.showChannelTuneNotification(ch);
		corePlayerFragment.setVideoCasBlockerVisibility(View.GONE);

		// stop current PeriodicTimer
		cleanupPeriodicTimerTick();

		// stop and wait tune done then select channel
		pendingRadioChannel = listPosition;

		if (isChannelTuened() == false) {
			tuneRadioChannel();
		} else {
			UniLog.i(TAG, "tuneRadioChannelReserve()-pending and stop");

			UniLog.i(TAG, "################## BRENGINE-STOP()");
			engine.stop();

			if (layBLT_FullScreenShield != null) {
				layBLT_FullScreenShield.startBloking();
			}

			coreIPlateFragment.setEnabledRecordButton(false);
			duringCasError = false;
			
			// add tune timeout timer
			postTuneTimeoutTimerStart();
		}
	}

	/**
	 * Same as tuneTVChannel but with the radio list and player radio mode.
	 */
	private void tuneRadioChannel() {
		UniLog.FUNCTION_CALL(TAG);

		// reset play status
		resetPlayStartNSuccessState();
		
		List<Channel> chList = dataManager.getChannelList().getRadioListHandle();

		if (chList.size() == 0) {
			UniLog.e(TAG, "Unexpected list size... RadioListHandle size is 0");
		} else {
			Channel ch = chList.get(pendingRadioChannel);

			// update change in ui
			corePlayerFragment.changeToRadioOnAirMode();
			corePlayerFragment.showChannelTuneNotification(ch);

			UniLog.i(TAG, "################## BRENGINE-TUNE()");

			if (param.customTuneStringFormatter == null) {
				engine.tune(param.debugFileLocation + ch.getKey().toTuneString());
			} else {
				engine.tune(param.customTuneStringFormatter.Format(ch));
			}
			
			duringCasError = false;
			
			// add tune timeout timer
			postTuneTimeoutTimerStart();

			// updating the pending status
			applyPendingChannelSelection();

			if (param.onChannelLoad != null) {
				param.onChannelLoad.onEvent(ch);
			}

			if (layBLT_FullScreenShield != null) {
				layBLT_FullScreenShield.startBloking();
			}
		}
	}

	/**
	 * Dispatches on whichever position is pending, TV first, and arms the next automation tune.
	 * The tune call commits the pending position as current, so the tab can then scroll to the
	 * current index.
	 */
	private void tuneChannel() {
		postNextAutomationTune();

		if (pendingTVChannel >= 0) {
			UniLog.i(TAG, "tuneChannel"
					+ "()-tvChannel pending");

			tuneTVChannel();

			coreTabListFragment.showTVChannelListTab();
			coreTabListFragment.scrollToTVChIdx(currentTVChannel);
		} else if (pendingRadioChannel >= 0) {
			UniLog.i(TAG, "tuneChannel"
					+ "()-radioChannel pending");

			tuneRadioChannel();

			coreTabListFragment.showRadioChannelListTab();
			coreTabListFragment.scrollToRadioChIdx(currentRadioChannel);
		}
	}

	// engine change
	private void changeEngineMode(int mode) {
		// This and the initial value are the only places streamMode is set: 1 for on-air play and
		// 2 for recorded files. The engine is stopped before switching.
		stopEngine();
		engine.switchStreamMode(mode);
		streamMode = mode;

		notifyNeedMenuChangeEvent();
	}

	/**
	 * Chooses a starting channel from the loaded positions, clamped to the list sizes, and tunes
	 * it directly through tuneChannel, bypassing the reserve checks.
	 */
	private void resumeOnAirPlay() {
		coreIPlateFragment.setEnabledRecordButton(false);
		handleRecordButtonEnablingInPeriodicTimer = true;
		lastAirTimeMilli = 0;

		int tvListSize = dataManager.getChannelList().getTVListHandle().size();
		int radioListSize = dataManager.getChannelList().getRadioListHandle()
				.size();

		if (tvListSize + radioListSize == 0) {
			UniLog.e(TAG, "BREngine has no valid handle channel to play");
			corePlayerFragment.showNoChannelNotification();
			return;
		}

		// Examples: with 5 TV channels and a saved TV position of 7, TV 0 is chosen; with no TV
		// channels, 3 radio channels and TV position 0, 0 <= 0 in the second test switches to
		// radio 0.
		if (tvListSize > 0 && tvListSize <= currentTVChannel) {
			currentTVChannel = 0;
			currentRadioChannel = -1;
		} else if (radioListSize > 0
				&& (radioListSize <= currentRadioChannel || tvListSize <= currentTVChannel)) {
			currentTVChannel = -1;
			currentRadioChannel = 0;

		}

		// If neither type is current, the first TV channel is chosen, and tuning is abandoned when
		// the TV list is empty.
		if (currentTVChannel == -1
				&& currentRadioChannel == -1) {
			currentTVChannel = 0;
			currentRadioChannel = -1;

			if (tvListSize == 0) {
				UniLog.e(TAG, "Unexpected situation with channel list and index");
				return;
			}
		}

		// Pending copies current so tuneChannel tunes the remembered channel.
		pendingTVChannel = currentTVChannel;
		pendingRadioChannel = currentRadioChannel;

		retuneRetryCount = param.retuneRetryCount;

		// retuneRetryCount is reloaded just above because this path does not go through a reserve
		// method.
		tuneChannel();

		if (layBLT_FullScreenShield != null) {
			layBLT_FullScreenShield.startBloking();
		}

		return;
	}

	/**
	 * Resumes the last TV position, falling back to 0 when it is missing or past the end of the
	 * list.
	 */
	private void resumeLastTVOnAirPlay() {
		coreIPlateFragment.setEnabledRecordButton(false);
		handleRecordButtonEnablingInPeriodicTimer = true;

		if (dataManager.getChannelList().getTVListHandle().size() == 0) {
			corePlayerFragment.showNoChannelNotification();
			return;
		}

		// Switching to TV clears the radio position so TV is pending in tuneChannel.
		currentRadioChannel = -1;

		if (lastTVChannel >= 0) {
			currentTVChannel = lastTVChannel;
		}

		if (currentTVChannel < 0
				|| dataManager.getChannelList().getTVListHandle().size() <= currentTVChannel) {
			currentTVChannel = 0;
		}

		pendingTVChannel = currentTVChannel;
		pendingRadioChannel = currentRadioChannel;
		tuneChannel();

		if (layBLT_FullScreenShield != null) {
			layBLT_FullScreenShield.startBloking();
		}
	}

	/**
	 * Radio counterpart of resumeLastTVOnAirPlay.
	 */
	private void resumeLastRadioOnAirPlay() {
		coreIPlateFragment.setEnabledRecordButton(false);
		handleRecordButtonEnablingInPeriodicTimer = true;

		if (dataManager.getChannelList().getRadioListHandle().size() == 0) {
			corePlayerFragment.showNoChannelNotification();
			return;
		}

		currentTVChannel = -1;

		if (lastRadioChannel >= 0) {
			currentRadioChannel = lastRadioChannel;
		}

		if (currentRadioChannel < 0
				|| dataManager.getChannelList().getRadioListHandle().size() <= currentRadioChannel) {
			currentRadioChannel = 0;
		}

		pendingTVChannel = currentTVChannel;
		pendingRadioChannel = currentRadioChannel;
		tuneChannel();

		if (layBLT_FullScreenShield != null) {
			layBLT_FullScreenShield.startBloking();
		}
	}

	/**
	 * Delayed answer to the stop-record question raised when switching to file mode. Stop ends the
	 * recording and switches; any other answer reselects the channel tab of the type that is
	 * playing.
	 */
	private DecisionQuery.OnResultListener onResultFilemodeChanging = new DecisionQuery.OnResultListener() {

		@Override
		public void onResult(int resCode) {
			UniLog.FUNCTION_CALL(TAG, "onResultFilemodeChanging %d", resCode);

			if (resCode == RESULT_STOP_RECORD) {
				if (recording == true) {
					if (stopRecord() == false) {
						if (param.onRecordFailedTooShort != null) {
							param.onRecordFailedTooShort.onEvent(null);
						}
					}
				}

				changeModeFile();
			} else {
				if (isTVChannelCurrent() == true) {
					coreTabListFragment.showTVChannelListTab();
				} else {
					coreTabListFragment.showRadioChannelListTab();
				}
			}
		}
	};

	/**
	 * Delayed answer to the stop-record question raised by a tune: stop ends the recording and
	 * replays the parked tune, any other answer drops it.
	 */
	private DecisionQuery.OnResultListener onResultChannelTunning = new DecisionQuery.OnResultListener() {
		@Override
		public void onResult(int resCode) {
			UniLog.FUNCTION_CALL(TAG, "onResultChannelTunning %d", resCode);

			if (resCode == RESULT_STOP_RECORD) {
				if (recording == true) {
					if (stopRecord() == false) {
						if (param.onRecordFailedTooShort != null) {
							param.onRecordFailedTooShort.onEvent(null);
						}
					}
				}

				continueTuneChannelReserve();
			} else {
				clearPauseTuneChannelReserve();
			}
		}
	};

	// periodic timer
	private Handler handler_PeriodicTimer = new Handler() {
		// Runs once per second in on-air mode. It drives the record button from air time, reloads
		// the channel list after program changes, refreshes EPG data at program boundaries and at
		// the check deadline, updates recording status, and updates IPlate progress at least every
		// 10 seconds of air time.
		public void handleAirMode() {
			if (channelEditMode) {
				return; // timer cleanup will be skipped
			}

			long currentAirTime = dataManager.getAirTimeMilli();

			// Air time 0 means no valid broadcast time: the button is disabled and the latch is
			// rearmed.
			if (currentAirTime == 0) {
				handleRecordButtonEnablingInPeriodicTimer = true;
				lastAirTimeMilli = currentAirTime;
				coreIPlateFragment.setEnabledRecordButton(false);
				return; // timer will become invalid, no problem, if the value
						// back, start timer
			}

			// TODO re-activate recording weak signal stop

			// non zero air time
			if ((lastAirTimeMilli != 0) && (AVStarted == true)
					&& (handleRecordButtonEnablingInPeriodicTimer == true)) {
				// Enabled once per latch after two consecutive ticks with non-zero air time while
				// audio or video runs.
				coreIPlateFragment.setEnabledRecordButton(true);
				handleRecordButtonEnablingInPeriodicTimer = false;
			}

			lastAirTimeMilli = currentAirTime;

			boolean needUIUpdate = false;

			// check channel info update flag
			if (channelInfoUpdated) {
				// channel update
				UniLog.i(TAG, "AIR_MODE Detect channelInfoUpdated");
				// Consumes the flag set by a program change; the EPG flag is cleared and its
				// deadline pushed one interval ahead because the reload refreshes that data too.
				if (!dataManager.retrieveChannelList()) {
					UniLog.w(TAG, "%s Retrieving channel list was failed");
				}
				channelInfoUpdated = false;
				epgUpdated = false;

				// Deadline is one check interval of air time past now.
				nextEpgCheckPeriod = param.epgUpdateCheckInterval
						+ currentAirTime;

				needUIUpdate = true;
			}

			// heuristic method
			// Logic
			// if check has valid & not passed & program change occurred --->
			// ForceEPGUpdate
			if (0L < dataManager.getChannelList().getEarliestProgramEdgeTimeMilli()
					&& dataManager.getChannelList()
							.getEarliestProgramEdgeTimeMilli() <= currentAirTime) {
				// When the earliest current-program end time in the list has been reached, for
				// example an edge at 12:00:00.000 and air time 12:00:00.400, all channels reload
				// current and next programs. An edge of 0 means none is known.
				UniLog.i(TAG,
						"AIR_MODE  ################ Detect EPG update by Program EdgeTime arrival ############### %d",
						dataManager.getChannelList()
								.getEarliestProgramEdgeTimeMilli());

				dataManager.retrieveCurrentNextEpgProgramAll();

				epgUpdated = false;
				nextEpgCheckPeriod = param.epgUpdateCheckInterval
						+ currentAirTime;
				needUIUpdate = true;
			}

			// EPG update handling
			if (nextEpgCheckPeriod <= currentAirTime) {
				// The EPG flag is acted on only at this deadline. Example: with a 10000 ms
				// interval, a deadline passed at air time T reloads if the flag is set and sets
				// the next deadline to T + 10000.
				nextEpgCheckPeriod = param.epgUpdateCheckInterval + currentAirTime;

				// The flag is cleared at every deadline whether or not it was set.
				if (epgUpdated) {
					UniLog.i(TAG,
							"AIR_MODE  ################ Detect EPG update signal ###############");

					dataManager.retrieveCurrentNextEpgProgramAll();

					needUIUpdate = true;
				}

				epgUpdated = false;
			}

			if (recording == true) {
				corePlayerFragment.updateRecordingStatus(currentAirTime);
			}

			// it is time ?
			if (needUIUpdate || nextIPlatePeriod <= currentAirTime) {
				// Progress is redrawn every 10 seconds of air time, or sooner when data changed.
				UniLog.i(TAG, "AIR_MODE  Time to update IPlate");
				nextIPlatePeriod = 10000L + currentAirTime; // change
																	// after 10
																	// sec,
				// if not manually updated

				if (needUIUpdate) {
					notifyDataUpdate();
				}

				if (Constant.displayDetectedAirTime) {
					Date currentAirTimeDate = new Date(currentAirTime);
					Toast.makeText(param.activity,
							"AIR_MODE Detected AirTime = " + currentAirTimeDate.toLocaleString(),
							Toast.LENGTH_SHORT).show();
				}

				coreIPlateFragment.updateProgramProgress(currentAirTime);
			}
		}

		// In file mode the engine position is in seconds and is passed on in milliseconds; 0 or
		// less skips the update.
		private void handleFileMode() {
			long pos = engine.getPositionFilePlay();
			UniLog.i(TAG, "File Position %d", pos);

			if (0L < pos) {
				coreIPlateFragment
						.updateFileProgramProgress(pos * 1000L);
			}
		}

		public void handleMessage(android.os.Message msg) {
			// The finally clause requeues the next tick even after an exception or the edit-mode
			// early return; only cleanupPeriodicTimerTick stops the cycle.
			try {
				if (streamMode == 1) {
					handleAirMode();
				} else {
					handleFileMode();
				}
			} finally {
				postPeriodicTimerNextTick();
			}
		};
	}; // end of handler_PeriodicTimer

	/**
	 * Removing first keeps a single tick queued, so repeated calls do not make it run faster than
	 * once per second.
	 */
	private void postPeriodicTimerNextTick() {
		handler_PeriodicTimer.removeMessages(0);
		handler_PeriodicTimer.sendEmptyMessageDelayed(0,
				1000L);
	}

	private void cleanupPeriodicTimerTick() {
		handler_PeriodicTimer.removeMessages(0);
	}

	// layout handling
	// TODO use layoutChoordinator whenever possible
	private void applyLandscapeLayout() {
		// Split screen shows the action bar and lays out all four regions including the left-side
		// shield; full screen hides the action bar and skips the shield. Regions whose coordinator
		// is null keep their current layout.
		UniLog.FUNCTION_CALL(TAG);

		if (fullScreenMode == false) {
			param.activity.getActionBar().show();

			if (param.playerFragmentLandscapeSplitScreenLayout != null) {
				param.playerFragmentLandscapeSplitScreenLayout.ApplyLayout(frag_Player
						.getView());
			}

			if (param.iPlateLandscapeSplitScreenLayout != null) {
				param.iPlateLandscapeSplitScreenLayout.ApplyLayout(frag_IPlate.getView());
			}

			if (param.leftSideShieldLandscapeSplitScreenLayout != null) {
				param.leftSideShieldLandscapeSplitScreenLayout
						.ApplyLayout(layBLT_LeftSideShield);
			}

			if (param.rightSideLandscapeSplitScreenLayout != null) {
				param.rightSideLandscapeSplitScreenLayout
						.ApplyLayout(flip_ChannelAndEpg);
			}
		} else {
			param.activity.getActionBar().hide();

			if (param.playerFragmentLandscapeFullScreenLayout != null) {
				param.playerFragmentLandscapeFullScreenLayout.ApplyLayout(frag_Player
						.getView());
			}

			if (param.iPlateLandscapeFullScreenLayout != null) {
				param.iPlateLandscapeFullScreenLayout
						.ApplyLayout(frag_IPlate.getView());
			}

			if (param.rightSideLandscapeFullScreenLayout != null) {
				param.rightSideLandscapeFullScreenLayout
						.ApplyLayout(flip_ChannelAndEpg);
			}
		}

		// The video surface is shrunk after each layout pass.
		corePlayerFragment.shrinkVideoScreen();
	}

	/**
	 * Portrait counterpart of applyLandscapeLayout.
	 */
	private void applyPortraitLayout() {
		UniLog.FUNCTION_CALL(TAG);
		if (fullScreenMode == false) {
			param.activity.getActionBar().show();

			if (param.playerFragmentPortraitSplitScreenLayout != null) {
				param.playerFragmentPortraitSplitScreenLayout.ApplyLayout(frag_Player
						.getView());
			}

			if (param.iPlatePortraitSplitScreenLayout != null) {
				param.iPlatePortraitSplitScreenLayout
						.ApplyLayout(frag_IPlate.getView());
			}

			if (param.leftSideShieldPortraitSplitScreenLayout != null) {
				param.leftSideShieldPortraitSplitScreenLayout
						.ApplyLayout(layBLT_LeftSideShield);
			}

			if (param.rightSidePortraitSplitScreenLayout != null) {
				param.rightSidePortraitSplitScreenLayout
						.ApplyLayout(flip_ChannelAndEpg);
			}
		} else {
			param.activity.getActionBar().hide();

			if (param.playerFragmentPortraitFullScreenLayout != null) {
				param.playerFragmentPortraitFullScreenLayout
						.ApplyLayout(frag_Player.getView());
			}

			if (param.iPlatePortraitFullScreenLayout != null) {
				param.iPlatePortraitFullScreenLayout
						.ApplyLayout(frag_IPlate.getView());
			}

			if (param.rightSidePortraitFullScreenLayout != null) {
				param.rightSidePortraitFullScreenLayout
						.ApplyLayout(flip_ChannelAndEpg);
			}
		}

		corePlayerFragment.shrinkVideoScreen();
	}

	/**
	 * Chooses the layout from the device's actual orientation, not from screenOrientationMode,
	 * then scrolls each list to its current position.
	 */
	public void applyLayout() {
		UniLog.FUNCTION_CALL(TAG);

		if (EtcUtil.isDeviceUnderLandscapeMode(param.activity)) {
			applyLandscapeLayout();
		} else {
			applyPortraitLayout();
		}

		if (currentTVChannel >= 0) {
			coreTabListFragment.scrollToTVChIdx(currentTVChannel);
		}

		if (currentRadioChannel >= 0) {
			coreTabListFragment.scrollToRadioChIdx(currentRadioChannel);
		}
	}

	// stream handling
	private void playRecordedFile(FileProgram arg) {
		// Resumes a recorded file from its saved position, clamped to 10 seconds before the end.
		// The engine works in seconds and the file program stores milliseconds. Example: saved
		// 125400 ms with a 130000 ms duration gives 125 s, clamped to 120 s. Without a known
		// duration no seek is made.
		UniLog.FUNCTION_START(TAG, arg);
		UniLog.i(TAG, "File to Play : %s", dataManager.composeRecordingFilePlayString(arg));
		if (engine
				.prepareFilePlay(dataManager.composeRecordingFilePlayString(arg)) == false) {
			// play error occurred.
			UniLog.e(TAG, "prepare file-play failed");
		} else {
			long lastPos = arg.getLastPlayPosition();
			if (0L < lastPos) {
				UniLog.i(TAG, "File's last pos %d", lastPos);
				long dur = arg.getRecordDurationMilli();

				if (0L < dur) {
					lastPos /= 1000L;
					dur /= 1000L;

					if ((dur - 10L) < lastPos) {
						lastPos = dur - 10L;
					}
					UniLog.i(TAG, "File's dur is vaild. p%d, d%d", lastPos,
							dur);

					// A failed seek abandons the start entirely.
					if (engine.setPositionFilePlay(lastPos) == false) {
						UniLog.e(TAG, "move file position failed");
						return;
					}
				}
			}

			// Only a successful start marks the file selected, playing and watched and restarts
			// the periodic tick for progress.
			if (engine.startFilePlay() == false) {
				UniLog.e(TAG, "start file-play failed");
			} else {
				filePlaying = true;
				arg.setSelected(true);
				arg.setPlaying(true);
				arg.setWatched(true);
				coreIPlateFragment.setFileProgramStart(arg);

				coreTabListFragment.getFileListAdapterCore()
						.notifyDataSetChanged();
				postPeriodicTimerNextTick();

				UniLog.i(TAG, "file-play initiated");

				UniLog.FUNCTION_RETURN(TAG);
			}
		}
	}

	/**
	 * The periodic tick is removed while paused, so progress stops updating.
	 */
	private void pauseRecordedFilePlay() {
		UniLog.FUNCTION_START(TAG);

		if (engine.pauseFilePlay() == false) {
			// play error occurred.
			UniLog.e(TAG, "file-pause failed");
		} else {
			filePlaying = false;
			FileProgram pgm = dataManager.getRecordFileList().getSelected();
			pgm.setPaused(true);
			pgm.setPlaying(false);

			coreIPlateFragment.notifyFilePaused();
			coreTabListFragment.getFileListAdapterCore()
					.notifyDataSetChanged();

			corePlayerFragment.showPausedNotifyMark();
			cleanupPeriodicTimerTick();

			UniLog.i(TAG, "file-play paused");

			UniLog.FUNCTION_RETURN(TAG);
		}
	}

	/**
	 * Restarts the periodic tick removed by the pause.
	 */
	private void resumeRecordedFilePlay() {
		UniLog.FUNCTION_START(TAG);

		if (engine.resumeFilePlay() == false) {
			// play error occurred.
			UniLog.e(TAG, "file-resume failed");
		} else {
			filePlaying = true;
			FileProgram pgm = dataManager.getRecordFileList().getSelected();
			pgm.setPaused(false);
			pgm.setPlaying(true);

			coreIPlateFragment.notifyFilePlayStart();
			coreTabListFragment.getFileListAdapterCore()
					.notifyDataSetChanged();

			postPeriodicTimerNextTick();

			UniLog.i(TAG, "file-play resumed");

			UniLog.FUNCTION_RETURN(TAG);
		}
	}

	/**
	 * Seeks within the selected file; pos is in milliseconds. A playing file is paused first; a
	 * stopped file that is not paused is ignored. Example: pos 59999 with a 300000 ms duration
	 * seeks to 59 s; a target past duration minus 10 s is clamped there. With no known duration no
	 * seek is made, but playback still restarts.
	 */
	private void jumpToRecordedFilePlay(int pos) {
		UniLog.FUNCTION_START(TAG, pos);

		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		if (pgm == null) {
			UniLog.e(TAG, "fail to get current file");
			return;
		}

		if (filePlaying == true) {
			if (engine.pauseFilePlay() == false) {
				// play error occurred.
				UniLog.e(TAG, "file-pause failed");
				return;
			}
		} else {
			if (pgm.isPaused() == false) {
				UniLog.w(TAG, "User request seek. but play finished. ignore");
				return;
			}
		}

		long posToJump = pos;

		long dur = pgm.getRecordDurationMilli();

		if (0L < dur) {
			posToJump /= 1000L;
			dur /= 1000L;

			if ((dur - 10L) < posToJump) {
				posToJump = dur - 10L;
			}
			UniLog.i(TAG, "File's dur is vaild. p%d, d%d", posToJump, dur);

			if (engine.setPositionFilePlay(posToJump) == false) {
				UniLog.e(TAG, "move file position failed");
				return;
			}
		}

		if (engine.restartFilePlay() == false) {
			UniLog.e(TAG, "file-restart failed");
		} else {
			filePlaying = true;

			pgm.setPaused(false);
			pgm.setPlaying(true);

			coreIPlateFragment.notifyFilePlayStart();
			coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

			postPeriodicTimerNextTick();

			UniLog.FUNCTION_RETURN(TAG);
		}
	}

	private void stopCurrentRecordedFilePlay() {
		UniLog.FUNCTION_START(TAG);

		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		if (pgm != null) {
			// The position is saved in milliseconds before stopping so the next play of this file
			// resumes there; it is not saved when the file was neither playing nor paused.
			if (pgm.isPlaying() || pgm.isPaused()) {
				pgm.setLastPlayPosition(engine.getPositionFilePlay()
						* 1000L);
			}

			// A failed stop leaves the flags and the periodic tick as they were.
			if (engine.stopFilePlay() == false) {
				// play error occurred.
				UniLog.e(TAG, "file-stop failed");
			} else {
				filePlaying = false;
				pgm.setPlaying(false);
				pgm.setPaused(false);

				coreIPlateFragment.notifyFileStopped();
				coreTabListFragment.getFileListAdapterCore()
						.notifyDataSetChanged();

				cleanupPeriodicTimerTick();

				UniLog.i(TAG, "file-play resumed");

				UniLog.FUNCTION_RETURN(TAG);
			}
		}
	}

	/**
	 * End-of-stream handling, called when a decoder stops in file mode: the saved position returns
	 * to 0 so the next play starts from the beginning, and the file is marked fully watched.
	 */
	private void finishRecordedFilePlay() {
		UniLog.FUNCTION_START(TAG);

		if (engine.stopFilePlay() == false) {
			// play error occurred.
			UniLog.e(TAG, "stop-file failed");
		} else {
			filePlaying = false;

			FileProgram pgm = dataManager.getRecordFileList().getSelected();
			pgm.setLastPlayPosition(0L);
			pgm.setPaused(false);
			pgm.setPlaying(false);

			pgm.setWatched(true);
			pgm.setWatchCompleted(true);

			coreIPlateFragment.notifyFileStopped();
			coreTabListFragment.getFileListAdapterCore()
					.notifyDataSetChanged();

			cleanupPeriodicTimerTick();

			UniLog.i(TAG, "play resumed");

			UniLog.FUNCTION_RETURN(TAG);
		}
	}

	private void deleteRecordedFile(FileProgram arg) {
		UniLog.FUNCTION_START(TAG, arg);
		UniLog.i(TAG, "Delete file : %s", arg.getFilename());

		// A selected file is stopped and its screen and IPlate cleared before the file is removed.
		if (arg.isSelected() == true) {
			stopCurrentRecordedFilePlay();
			corePlayerFragment.setVisibileFileModeVideoScreen(false);
			coreIPlateFragment.setFileProgramStart(null);
		}

		dataManager.deleteRecordedFile(arg);

		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

		UniLog.i(TAG, "Delete done");

		UniLog.FUNCTION_RETURN(TAG);
	}

	// handlers
	// core Message Handler
	private Handler handler_CoreMessage = new Handler() {
		// Handles requests from the fragment cores, the data manager, the layout listener, the
		// automation handlers and this class itself. A pre-handler returning true consumes the
		// message; otherwise the post-handler runs after the switch, including after a case that
		// breaks early.
		public void handleMessage(android.os.Message msg) {
			UniLog.FUNCTION_START(TAG, "CoreMessage", msg);

			if (SafeCall.handleMessage(param.coreMsgPreHandler, msg) == true) {
				return;
			}

			switch (msg.what) {
			// Swipes tune only in full-screen on-air mode. arg1 0 means TV, anything else radio,
			// and the next position wraps. Example: with 4 TV channels current 3 gives 0, current
			// 1 gives 2, and no current TV gives 0.
			case CoreMessage.CHANNEL_SWIPE_NEXT_TUNE_REQUEST: {
                UniLog.i(TAG, "CHANNEL_SWIPE_NEXT_TUNE_REQUEST");

                // early escape if not under full screen
                if (fullScreenMode == false) {
                    UniLog.i(TAG, "Swiped but not under fullscreen mode");
                    break;
                }

                // early escape if not under on air mode
                if (streamMode != 1) {
                    UniLog.i(TAG, "Swiped but not under on Air mode");
                    break;
                }

                Message msgToPost = new Message();
                msgToPost.what = CoreMessage.CHANNEL_TUNE_REQUEST;

                if (msg.arg1 == 0) {
                    UniLog.i(TAG, "CHANNEL_SWIPE_NEXT_TUNE_REQUEST - TV");
                    if (dataManager.getChannelList().getTVListHandle().size() == 0) {
                        UniLog.w(TAG, "TV Channel List is empty.");
                        break;
                    }

                    msgToPost.arg1 = 0;
                    if (currentTVChannel < 0) { // temporary no channel
                        msgToPost.arg2 = 0;
                    } else if ((currentTVChannel != dataManager.getChannelList().getTVListHandle().size() - 1)) { // normal case
                        msgToPost.arg2 = currentTVChannel + 1;
                    } else { // chennel index is the latest, move tune to 0
                        msgToPost.arg2 = 0;
                    }
                } else {
                    UniLog.i(TAG, "CHANNEL_SWIPE_NEXT_TUNE_REQUEST - RADIO");
                    if (dataManager.getChannelList().getRadioListHandle().size() == 0) {
                        UniLog.w(TAG, "Radio Channel List is empty.");
                        break;
                    }

                    msgToPost.arg1 = 1;
                    if (currentRadioChannel < 0) { // temporary no channel
                        msgToPost.arg2 = 0;
                    } else if ((currentRadioChannel != dataManager.getChannelList().getRadioListHandle().size() - 1)) { // normal case
                        msgToPost.arg2 = currentRadioChannel + 1;
                    } else { // chennel index is the latest, move tune to 0
                        msgToPost.arg2 = 0;
                    }
                }

                UniLog.i(TAG, "Takeover SWIPE to TUNE REQUEST");
                // Re-posted as a tune request, so it is handled in a later pass through this
                // handler.
                handler_CoreMessage.sendMessage(msgToPost);
                break;
            }

            // Previous position wraps the other way. Example: with 4 channels current 0 or no
            // current channel gives 3, current 2 gives 1.
            case CoreMessage.CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST: {
                UniLog.i(TAG, "CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST");

                // early escape if not under full screen
                if (fullScreenMode == false) {
                    UniLog.i(TAG, "Swiped but not under fullscreen mode");
                    break;
                }

                // early escape if not under on air mode
                if (streamMode != 1) {
                    UniLog.i(TAG, "Swiped but not under on Air mode");
                    break;
                }

                Message msgToPost = new Message();
                msgToPost.what = CoreMessage.CHANNEL_TUNE_REQUEST;

                if (msg.arg1 == 0) {
                    UniLog.i(TAG, "CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST - TV");
                    if (dataManager.getChannelList().getTVListHandle().size() == 0) {
                        UniLog.w(TAG, "TV Channel List is empty.");
                        break;
                    }

                    msgToPost.arg1 = 0;
                    if (currentTVChannel <= 0) {
                        msgToPost.arg2 = dataManager.getChannelList().getTVListHandle().size() - 1;
                    } else {
                        msgToPost.arg2 = currentTVChannel - 1;
                    }
                } else {
                    UniLog.i(TAG, "CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST - RADIO");
                    if (dataManager.getChannelList().getRadioListHandle().size() == 0) {
                        UniLog.w(TAG, "Radio Channel List is empty.");
                        break;
                    }

                    msgToPost.arg1 = 1;
                    if (currentRadioChannel <= 0) {
                        msgToPost.arg2 = dataManager.getChannelList().getRadioListHandle().size() - 1;
                    } else {
                        msgToPost.arg2 = currentRadioChannel - 1;
                    }
                }

                UniLog.i(TAG, "Takeover SWIPE to TUNE REQUEST");
                handler_CoreMessage.sendMessage(msgToPost);
                break;
            }
            case CoreMessage.NOTIFY_FULLSCREEN_TOGGLE:
                UniLog.i(TAG, "NOTIFY_FULLSCREEN_TOGGLE");

                // Toggling is disabled during edit modes, radio play, file play and between the
                // start of a radio tune and the decoder start message.
                if (fullScreenToggleEnable == false) {
                    UniLog.w(TAG, "Full Screen Toggle disabled. skip user request");
                    break;
                }

                fullScreenMode = (fullScreenMode == true) ? false : true;

                if (param.onFullScreenToggle != null) {
                    param.onFullScreenToggle.onEvent(fullScreenMode);
                }

                applyLayout();
                break;

            // arg1 selects TV (0) or radio, and arg2 is the list position passed to the reserve
            // method.
            case CoreMessage.CHANNEL_TUNE_REQUEST:
                if (msg.arg1 == 0) {
                    UniLog.i(TAG, "CHANNEL_TUNE_REQUEST - TV");
                    tuneTVChannelReserve(msg.arg2);
                } else {
                    UniLog.i(TAG, "CHANNEL_TUNE_REQUEST - RADIO");
                    tuneRadioChannelReserve(msg.arg2);
                }

                // Zoom reset and dummy CAS stop run even when the reserve method skipped the
                // request.
                clearVideoZoomAndAspectRatio();
                
                if(useDummyCasErrMsg) {
                	stopDummyCasErrMsgGen();
                }

                break;

            // arg2 is a position in the TV or radio list chosen by arg1.
            case CoreMessage.DISPLAY_EPG_DETAIL:
                if (msg.arg1 == 0) {
                    UniLog.i(TAG, "DISPLAY_EPG_DETAIL - TV");
                    coreEpgListFragment.displayChannel(dataManager.getChannelList()
                            .getTVListHandle().get(msg.arg2));
                    displayEpgList();
                } else {
                    UniLog.i(TAG, "DISPLAY_EPG_DETAIL - RADIO");
                    coreEpgListFragment.displayChannel(dataManager.getChannelList()
                            .getRadioListHandle().get(msg.arg2));
                    displayEpgList();
                }

                break;

            case CoreMessage.CLOSE_EPG_DETAIL:
                UniLog.i(TAG, "CLOSE_EPG_DETAIL");
                displayChannelList();
                break;

            case CoreMessage.CHANGE_ENGINE_MODE_AIR_TV:
                UniLog.i(TAG, "CHANGE_ENGINE_MODE_AIR_TV");
                changeModeOnAirTV();
                break;

            case CoreMessage.CHANGE_ENGINE_MODE_AIR_RADIO:
                UniLog.i(TAG, "CHANGE_ENGINE_MODE_AIR_RADIO");
                changeModeOnAirRadio();
                break;

            // While recording, the switch proceeds at once when the query answers stop or when no
            // query is configured, returns to the TV tab on keep-recording, and otherwise waits
            // for onResultFilemodeChanging.
            case CoreMessage.CHANGE_ENGINE_MODE_FILE:
                UniLog.i(TAG, "CHANGE_ENGINE_MODE_FILE");
                if (recording == true) {
                	switch(queryStopRecord(onResultFilemodeChanging)) {
                	case RESULT_STOP_RECORD:
                    case -1: {               		
                        stopRecord();
                		changeModeFile();
                		break;
                	}
                	case RESULT_KEEP_RECORDING:
                		coreTabListFragment.showTVChannelListTab();
                		break;                	
                	}
                } else {
                    changeModeFile();
                }
                break;

            // arg1 is a position in the recorded-file list; the list is saved after the delete.
            case CoreMessage.DELETE_RECORDED_FILE:
                UniLog.i(TAG, "DELETE_RECORDED_FILE");
                deleteRecordedFile(dataManager.getRecordFileList().get(
                        msg.arg1));
                dataManager.saveRecordFileList();
                break;

            case CoreMessage.PLAY_RECORDED_FILE:
                UniLog.i(TAG, "PLAY_RECORDED_FILE");
                playRecordedFile(msg.arg1);
                dataManager.saveRecordFileList();
                // Full-screen toggling stays off until a video start message re-enables it.
                fullScreenToggleEnable = false;
                break;

            // Returns the list to tab mode, or to the recorded-file-only view when the data
            // manager is limited to recorded files.
            case CoreMessage.FILE_EDIT_DONE:
                UniLog.i(TAG, "FILE_EDIT_DONE");

                fileEditMode = false;
                fullScreenToggleEnable = true;
                if (dataManager.isRecordFileOnlyMode() == false) {
                    coreTabListFragment.changeToTabListMode();
                } else {
                    coreTabListFragment.changeToFileOnlyMode();
                }
                stopLeftSideShiledBlocking();
                break;

            case CoreMessage.CHANNEL_EDIT_APPLY:
                UniLog.i(TAG, "CHANNEL_EDIT_APPLY");
                endChannelEditMode(true);
                break;

            case CoreMessage.CHANNEL_EDIT_CANCEL:
                UniLog.i(TAG, "CHANNEL_EDIT_CANCEL");
                endChannelEditMode(false);
                break;

            // startRecord reports its own failures; recording stays false on failure.
            case CoreMessage.REC_START_REQUEST:
                UniLog.i(TAG, "REC_START_REQUEST");
                startRecord();
                break;

            // A recording under ten seconds is discarded and reported through
            // onRecordFailedTooShort.
            case CoreMessage.REC_STOP_REQUEST:
                UniLog.i(TAG, "REC_START_REQUEST");
                if (recording == true) {
                    if (stopRecord() == false) {
                        if (param.onRecordFailedTooShort != null) {
                            param.onRecordFailedTooShort.onEvent(null);
                        }
                    }
                }
                break;

            // Replays the selected file through the FileProgram overload, so no same-file check is
            // made.
            case CoreMessage.REPLAY_RECORDED_FILE:
                UniLog.i(TAG, "PLAY_RECORDED_FILE");
                playRecordedFile(dataManager.getRecordFileList().getSelected());
                dataManager.saveRecordFileList();
                fullScreenToggleEnable = false;
                break;

            case CoreMessage.PAUSE_RECORDED_FILE:
                UniLog.i(TAG, "PAUSE_RECORDED_FILE");
                pauseRecordedFilePlay();
                dataManager.saveRecordFileList();
                break;

            case CoreMessage.RESUME_RECORDED_FILE:
                UniLog.i(TAG, "RESUME_RECORDED_FILE");
                resumeRecordedFilePlay();
                dataManager.saveRecordFileList();
                break;

            case CoreMessage.JUMP_TO_RECORDED_FILE:
                UniLog.i(TAG, "JUMP_TO_RECORDED_FILE");
                jumpToRecordedFilePlay(msg.arg1);
                dataManager.saveRecordFileList();
                break;

            // A zero deadline makes the next on-air tick reload EPG data for all channels.
            case CoreMessage.REFRESH_ALL_CHANNEL_EPG_INFO:
                UniLog.i(TAG, "REFRESH_ALL_CHANNEL_EPG_INFO");
                epgUpdated = true;
                nextEpgCheckPeriod = 0;
                break;

            // Posted by the layout listener from initializeLayoutManager when the reference
            // layout's bounds change.
            case CoreMessage.REFRESH_LAYOUT:
                applyLayout();
                break;

            default:
                UniLog.w(TAG, "Unknown CoreMessage %d", msg.what);
                break;
            }

            SafeCall.handleMessage(param.coreMsgPostHandler, msg);

            UniLog.FUNCTION_RETURN(TAG);
        }
    };

	/**
	 * Receives engine notifications while registered, from onResume to onPause. Pre- and
	 * post-handlers wrap the switch in the same way as the core handler.
	 */
	private Handler handler_BREngingMessage = new Handler() {

		// A decoder start ends the tune attempt: the timeouts are cancelled, both start flags are
		// set so processPlayStarted can release the shield and busy state, and in on-air mode the
		// EPG deadline is zeroed and the periodic tick resumed.
		private void handle_VideoStart() {
			AVStarted = true;
			changingChannel = false;
			disableSkipSameChannel = false;
			
			streamingStarted = true;
			videoDrawingStarted = true;
			cancelTuneTimeoutTimer();

			cancelRecordWeakSignalTimeoutTimer();

			if (streamMode == 1) {
				if (recording == false) {
					corePlayerFragment.clearNotification();

					// The record button waits for a known air time; otherwise the periodic timer
					// enables it later.
					if (lastAirTimeMilli != 0) {
						coreIPlateFragment.setEnabledRecordButton(true);
					}
				}

				nextEpgCheckPeriod = 0;
			} else if (streamMode == 2) {
				corePlayerFragment.setVisibileFileModeVideoScreen(true);
			}

			resumeEPGnPeriodicProcess();

			fullScreenToggleEnable = true;
			
			processPlayStarted();
			
			if (useDummyCasErrMsg) {
				startDummyCasErrMsgGen();
			}
		}

		// Audio start is handled as video start but keeps full-screen toggling off and shows the
		// radio indicator in file mode.
		private void handle_AudioStart() {
			AVStarted = true;
			changingChannel = false;
			disableSkipSameChannel = false;
			
			streamingStarted = true;
			videoDrawingStarted = true;
			
			cancelTuneTimeoutTimer();

			cancelRecordWeakSignalTimeoutTimer();
			// TODO obtain staus to check if real AV is playing
			if (streamMode == 1) {
				if (recording == false) {
					corePlayerFragment.clearNotification();

					if (lastAirTimeMilli != 0) {
						coreIPlateFragment.setEnabledRecordButton(true);
					}
				}

				nextEpgCheckPeriod = 0;
			} else if (streamMode == 2) {
				corePlayerFragment.setVisibileFileModeRadioIndicatorScreen(true);
			}

			resumeEPGnPeriodicProcess();

			fullScreenToggleEnable = false;
			
			processPlayStarted();

			if (useDummyCasErrMsg) {
				startDummyCasErrMsgGen();
			}
		}
		
		public void handleMessage(android.os.Message msg) {
			UniLog.FUNCTION_START(TAG, "BREngingMessage", msg);
			if (SafeCall.handleMessage(param.engineMsgPreHandler, msg) == true) {
				return;
			}

			switch (msg.what) {
			// A PSI change stops the engine, commits the pending channel, clears the busy state
			// and the timeout, reloads the channel list, and then either hands control to
			// onPSIUpdated or retunes the current channel. disableSkipSameChannel is set so the
			// retune is not skipped.
			case T1Message.Demux.PSI_UPDATED:
				UniLog.i(TAG, "BRENGINE - PSI_UPDATED");
				// stop the engine.
				// retune engine if required
				UniLog.i(TAG, "Try to stop engine");
				stopEngine();

				UniLog.i(TAG, "Clean up pending channel information");
				updateChannelTuneSelection();
				clearPendingChannels();
				cancelTuneTimeoutTimer();
				disableSkipSameChannel = true;
				busyStartPlay = false;
				corePlayerFragment.clearNotification();

				UniLog.i(TAG, "Update channel list from engine");
				if (dataManager.retrieveChannelList() == false) {
					UniLog.w(TAG, "%s Retrieving channel list was failed");
				}
				notifyDataUpdate();

				if (param.onPSIUpdated != null) {
					param.onPSIUpdated.onEvent(null);
				} else {
					retuneCurrentChannel();
				}

				break;
			// While a start is in progress, received data marks streaming as started; playback
			// counts as started once a surface change marks drawing too.
			case T1Message.Receiver.RECEIVE_DATA: {
				UniLog.i(TAG, "@#$@#$@#$@#$@#$@#$ BRENGINE - RECEIVE_DATA !@#@#$@#$@#$@#$@#$@#$@#!@#");
				if((busyStartPlay == true)) {
					streamingStarted = true;
					processPlayStarted();
				}
				break;
			}
			// arg1 1 is a tune success, where arg2 1 marks a tune the engine began itself and is
			// ignored, and a success while not waiting is also ignored. arg1 0 is a stop or
			// failure: arg2 0 is an engine stop that continues the pending tune unless stopEngine
			// caused it, arg2 1 is only logged, and any other value is retried.
			case T1Message.Receiver.TUNE: {
				UniLog.i(TAG, "BRENGINE - TUNE Message. %d / %d", msg.arg1, msg.arg2);
				hdMsgDisplayedForThisChannel = false;

				if (msg.arg1 == 1) {
					// success
					if (msg.arg2 == 1) {
						// TODO selection was intiated by BREngine itself
						// ignore
						UniLog.w(TAG, "Recv TUNE but not initiated by app. engine self oper. ignore it");
						break;
					}

					// Play is issued only for tunes this core is waiting on.
					if (isBusyStartPlay() == false) {
						UniLog.w(TAG, "Recv TUNE Msg but not under tune waiting.");
						break;
					}

					UniLog.i(TAG, "tune success. ###### BRENGINE-PLAY() ######");
					engine.play();
					needEngineStopIgnoring = false;
					dataManager.clearAirTimeDiffObtainFlag();
				} else if (msg.arg1 == 0) {
					switch (msg.arg2) {
						case 0: {
							UniLog.i(TAG, "TUNE Message. Engine Stopped notified");

							if (needEngineStopIgnoring == true) {
								UniLog.w(
										TAG,
										"TUNE Message. Engine Stopped notified. But NEED IGNORE IT");
								needEngineStopIgnoring = false; // reset flag
								break;
							}

							tuneChannel();
							break;
						}

						case 1: {
							// last tune was redo but tune was failed ignore?
							UniLog.e(TAG, "TUNE Message. Re tune Failed");
							break;
						}
						default: {
							// Each failure retunes the current channel through tuneChannel until
							// the count reaches 0; the next failure commits the attempted channel,
							// shows the weak-signal notice and releases the shield.
							if(retuneRetryCount > 0) {
								UniLog.w(TAG, "-603 Re-tune... %d",retuneRetryCount);							
								retuneRetryCount --;
								
								pendingTVChannel = currentTVChannel;
								pendingRadioChannel = currentRadioChannel;

								tuneChannel();
							} else {
								updateChannelTuneSelection();
								clearPendingChannels();
								cancelTuneTimeoutTimer();
								corePlayerFragment.showWeakSignalNotification();
								coreIPlateFragment.setChannel(null, 0L);
								coreTabListFragment.notifyDataChangedAll();
								busyStartPlay = false;
								changingChannel = false;
								disableSkipSameChannel = true;
								
								if (layBLT_FullScreenShield != null) {
									layBLT_FullScreenShield.stopBloking();
								}
							}
							break;
						}
					} // inner switch
				}

				// Full-screen toggling follows the channel type after every TUNE message: enabled
				// for TV or when no channel is current, disabled for radio.
				if(	(dataManager.getCurrentChannel() == null) || 
					(dataManager.getCurrentChannel().isAudioChannel() == false)) {
					fullScreenToggleEnable = true;
				} else {
					fullScreenToggleEnable = false;
				}
				break;
			}
			// The reported size is applied to the player. A second value of 720 or more counts as
			// HD only during on-air play, and the notice and the engine update happen once per
			// tune.
			case T1Message.Decoder.VIDEO_RES_CHANGED: {
				UniLog.i(TAG, "BRENGINE - VIDEO_RES_CHANGED Message");

				corePlayerFragment.setSrcSize(msg.arg1, msg.arg2);
				corePlayerFragment.resizeVideo();

				if (filePlaying == false) {
					if (msg.arg2 >= 720) { // 720p , 1080p
						if (hdMsgDisplayedForThisChannel == false) {
							hdMsgDisplayedForThisChannel = true;
							if (param.onFoundHdChannel != null) {
								param.onFoundHdChannel.onEvent(null);
							}

							dataManager.setHdChannelInfoToEngine();
						}
					}
				}
				break;
			}
			case T1Message.Demux.PROGRAM_CHANGED:
				UniLog.i(TAG, "BRENGINE - PROGRAM_CHANGED Message");
				channelInfoUpdated = true;

				break;
			case T1Message.Demux.EIT_UPDATED:
				UniLog.i(TAG, "BRENGINE - EIT_UPDATED Message");
				// Already flagged messages are ignored. Until air time is known the message is
				// copied with Message.obtain, since the original is recycled after dispatch, and
				// resent after 5 seconds; once air time is known, the flag is set with a deadline
				// one EIT interval ahead.
				if (!epgUpdated) {
					long airTimeMilli = dataManager.getAirTimeMilli();
					if (airTimeMilli == 0) {
						// air time not known yet, retry later
						UniLog.w(TAG, "DUPE and re-send EIT_UPDATED message with delayed 5000ms");
						Message msgDupe = Message.obtain(msg);
						this.sendMessageDelayed(msgDupe, 5000L);
					} else {
						epgUpdated = true;
						nextEpgCheckPeriod = param.engineEITUpdateCheckInterval
								+ airTimeMilli;
						UniLog.i(TAG,"Turn on epg update flag and set next check interval");
					}
				}
				break;
			
			case T1Message.Decoder.AUDIO_STARTED:
				UniLog.i(TAG, "BRENGINE - AUDIO_STARTED Message");
				// Ignored when forced tune timeouts are enabled, so the app-level timer handles
				// every tune.
				if (forceTuneTimeoutEnabled == false) {
					handle_AudioStart();
				}
				break;
				
			case T1Message.Decoder.VIDEO_STARTED:
				UniLog.i(TAG, "BRENGINE - VIDEO_STARTED Message");
				if (forceTuneTimeoutEnabled == false) {
					handle_VideoStart();
				}
				break;
				
			// In on-air mode a stop disables recording and starts the weak-signal countdown if
			// recording. In file mode it is treated as the end of the file, and full screen is
			// left.
			case T1Message.Decoder.AUDIO_STOPPED:
				UniLog.i(TAG, "BRENGINE - AUDIO_STOPPED Message");
				AVStarted = false;
				if (streamMode == 1) {
					coreIPlateFragment.setEnabledRecordButton(false);
					if(recording == true) {
						postRecordWeakSignalTimeoutTimerStart();
					}
				} else if (streamMode == 2) {
					finishRecordedFilePlay();
					dataManager.saveRecordFileList();
					corePlayerFragment.setVisibileFileModeRadioIndicatorScreen(false);
					if(fullScreenMode == true) {
						fullScreenMode = false;
						applyLayout();
					}
				}

				fullScreenToggleEnable = false;
				break;
			// Same as audio stop, but on-air full-screen toggling stays enabled since TV video may
			// resume.
			case T1Message.Decoder.VIDEO_STOPPED:
				UniLog.i(TAG, "BRENGINE - VIDEO_STOPPED Message");
				AVStarted = false;
				if (streamMode == 1) {
					coreIPlateFragment.setEnabledRecordButton(false);
					if(recording == true) {
						postRecordWeakSignalTimeoutTimerStart();
					}
					fullScreenToggleEnable = true;
				} else if (streamMode == 2) {
					finishRecordedFilePlay();
					dataManager.saveRecordFileList();
					corePlayerFragment.setVisibileFileModeVideoScreen(false);
					if(fullScreenMode == true) {
						fullScreenMode = false;
						applyLayout();
					}
					fullScreenToggleEnable = false;
				}
									
				break;
			// A storage shortage while recording stops it. A recording too short to keep raises
			// only the too-short event; otherwise the stopped-for-storage event follows.
			case T1Message.Writer.STORAGE_LACK:
				UniLog.i(TAG, "BRENGINE - STORAGE_LACK Message");

				if (streamMode == 1) {
					if (recording == true) {
						if (stopRecord() == false) {
							if (param.onRecordFailedOutOfStorageTooShort != null) {
								param.onRecordFailedOutOfStorageTooShort.onEvent(null);
							}

							break;
						}

						if (param.onRecordStoppedOutOfStorage != null) {
							param.onRecordStoppedOutOfStorage.onEvent(null);
						}
					}
				}
				break;
			// A file size overrun stops the recording whatever its length and reports it.
			case T1Message.Writer.FILE_TOO_LARGE:
				UniLog.i(TAG, "BRENGINE - FILE_TOO_LARGE Message");

				if (streamMode == 1) {
					if (recording == true) {
						stopRecord();

						if (param.onRecordStoppedFilesizeOverrun != null) {
							param.onRecordStoppedFilesizeOverrun.onEvent(null);
						}
					}
				}

				break;
			// While a start is in progress, a surface change marks drawing as started; see the
			// receive-data case.
			case T1Message.Decoder.SURFACE_CHANGED:
				UniLog.i(TAG, "@#$@#$@#$@#$@#$@#$ BRENGINE - SURFACE_CHANGED !@#@#$@#$@#$@#$@#$@#$@#!@#");
				if(busyStartPlay == true) {
					videoDrawingStarted = true;
					processPlayStarted();
				}
				break;
				
			// A CAS block stops any recording, shows the blocker and marks the error, then runs
			// the start handler for the channel's type so the tune completes and its timeout is
			// cancelled even though no picture is shown.
			case T1Message.Receiver.CAS_STOP_VIDEO:
				UniLog.i(TAG, "BRENGINE - CAS VIDEO STOP");
				if (streamMode == 1) {
					if(recording == true) {
						stopRecord();
					}
					// TODO consider recording is not stopped
					corePlayerFragment.setVideoCasBlockerVisibility(View.VISIBLE);
					duringCasError = true;
					
					if (!dataManager.getCurrentChannel().isAudioChannel()) {
						handle_VideoStart();
					} else {
						handle_AudioStart();
					}
				}
				break;
				
			// When dummy CAS messages are in use the real start message is ignored, so the blocker
			// set by the injected stop stays visible.
			case T1Message.Receiver.CAS_START_VIDEO:
				if(!useDummyCasErrMsg) {		
					UniLog.i(TAG, "BRENGINE - CAS VIDEO START");
					if (streamMode == 1) {
						corePlayerFragment.setVideoCasBlockerVisibility(View.GONE);
						duringCasError = false;
					}
				}
				break;

			default:
				UniLog.w(TAG, "Unsupported Message %s", msg.toString());
				break;
			}

			SafeCall.handleMessage(param.engineMsgPostHandler, msg);

			UniLog.FUNCTION_RETURN(TAG);
		}
	};

	/**
	 * The reference count taken here is released by decRefCount in onDestroy.
	 */
	private void retriveEngineRelatedObjs() {
		engine = BREngine.getInstance();
		engine.incRefCount();

		dataManager = DataManager.getInstance();
	}

	/**
	 * Runs on every resume and hands the core handler to the data manager along with the channel
	 * list standard.
	 */
	private void initializeDataManager() {
		dataManager.initializeChannelInfo(param.channListStandard,
				handler_CoreMessage);
	}

	/**
	 * Paired with unregisterEngineEventHnalder in onPause, so engine messages reach this core only
	 * while it is resumed.
	 */
	private void registerEngineEventHnalder() {
		engine.addEventHandler(handler_BREngingMessage);
	}

	private void unregisterEngineEventHnalder() {
		engine.removeEventHandler(handler_BREngingMessage);
	}

	// simplify queryObj retrieving
	private static class ResourceId {
		/**
		 * Ids are looked up by resource name in retrieveResourceId during onCreate and stay 0
		 * until then; being static, they are shared by all instances.
		 */
		public static int mainscreen = 0;

		public static int flip_ChannelAndEpg = 0;
		public static int frag_IPlate = 0;
		public static int frag_Player = 0;
		public static int frag_ChannelList = 0;
		public static int frag_EpgList = 0;
		public static int layBLT_FullScreenShield = 0;
		public static int layBLT_LeftSideShield = 0;
	}

	/**
	 * Must run before setContentView and the view lookups that use these ids.
	 */
	private void retrieveResourceId() {
		UniLog.FUNCTION_START(TAG);

		ResourceFinder resFinder = ResourceFinder.getInstance();

		ResourceId.mainscreen = resFinder.findResourceId("layout", "mainscreen");

		ResourceId.flip_ChannelAndEpg = resFinder.findResourceId("id",
				"flip_ChannelAndEpg");
		ResourceId.frag_IPlate = resFinder.findResourceId("id", "frag_IPlate");
		ResourceId.frag_Player = resFinder.findResourceId("id", "frag_Player");
		ResourceId.frag_ChannelList = resFinder.findResourceId("id",
				"frag_ChannelList");
		ResourceId.frag_EpgList = resFinder
				.findResourceId("id", "frag_EpgList");
		ResourceId.layBLT_FullScreenShield = resFinder
				.findResourceId("id", "layBLT_FullScreenShield");
		ResourceId.layBLT_LeftSideShield = resFinder
				.findResourceId("id", "layBLT_LeftSideShield");

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Fragments are found through the activity's fragment manager and plain views through
	 * findViewById; the two shields may be null when absent from the layout.
	 */
	private void retrieveUIObjRefs() {
		UniLog.FUNCTION_START(TAG);

		flip_ChannelAndEpg = (ViewFlipper) param.activity
				.findViewById(ResourceId.flip_ChannelAndEpg);

		frag_IPlate = param.activity.getFragmentManager().findFragmentById(
				ResourceId.frag_IPlate);
		frag_Player = param.activity.getFragmentManager().findFragmentById(
				ResourceId.frag_Player);
		frag_ChannelList = param.activity.getFragmentManager()
				.findFragmentById(ResourceId.frag_ChannelList);
		frag_EpgList = param.activity.getFragmentManager().findFragmentById(
				ResourceId.frag_EpgList);
		layBLT_FullScreenShield = (TouchBlockingLayout) param.activity
				.findViewById(ResourceId.layBLT_FullScreenShield);
		layBLT_LeftSideShield = (TouchBlockingLayout) param.activity
				.findViewById(ResourceId.layBLT_LeftSideShield);
	}

	/**
	 * Fragment cores are fetched from InstanceBowl by string key; the keys must match those they
	 * were stored under.
	 */
	private void retrieveFragmentCore() {
		UniLog.FUNCTION_START(TAG);

		InstanceBowl instBowl = InstanceBowl.getInstance();
		coreIPlateFragment = (IPlateFragmentCore) instBowl
				.find("core.IPlateFragmentCore");
		corePlayerFragment = (PlayerFragmentCore) instBowl
				.find("core.PlayerFragmentCore");
		coreTabListFragment = (FunctionalTabFragmentCore) instBowl
				.find("core.FunctionalTabFragmentCore");
		coreEpgListFragment = (EpgListFragmentCore) instBowl
				.find("core.EpgListFragmentCore");

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * After this call every fragment core posts its requests to handler_CoreMessage.
	 */
	private void connectCoreMessageHandler() {
		UniLog.FUNCTION_START(TAG);

		coreIPlateFragment.setCoreMessageHandler(handler_CoreMessage);
		corePlayerFragment.setCoreMessageHandler(handler_CoreMessage);
		coreTabListFragment.setCoreMessageHandler(handler_CoreMessage);
		coreEpgListFragment.setCoreMessageHandler(handler_CoreMessage);

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Public view of the busy flag that the reserve methods test.
	 */
	public boolean isBusyStartPlay() {
		return busyStartPlay;
	}
	
	/**
	 * Both signals are required, so receiving data alone does not end the busy state.
	 */
	private boolean isPlayStarted() {
		return streamingStarted && videoDrawingStarted;
	}
	
	/**
	 * Marks the start of a tune attempt: new reserve requests are dropped until
	 * processPlayStarted, a timeout or a final failure clears the busy state.
	 */
	private void resetPlayStartNSuccessState() {
		changingChannel = true;
		disableSkipSameChannel = false;
		busyStartPlay = true;
		streamingStarted = false;	
		videoDrawingStarted = false;		
	}
	
	/**
	 * Called after each start signal and acts only once both have arrived, releasing the shield
	 * and the busy state.
	 */
	private void processPlayStarted() {
		if(isPlayStarted()) {
			if (layBLT_FullScreenShield != null) {
				layBLT_FullScreenShield.stopBloking();
			}
			busyStartPlay = false;	
			disableSkipSameChannel = false;
		}
	}
	
	/**
	 * Selection must be marked before the pending positions are committed, and both come before
	 * persisting.
	 */
	private void applyPendingChannelSelection() {
		updateChannelTuneSelection();
		
		clearPendingChannels();
		saveCurrentChannel();
		saveLastTVChannel();
		saveLastRadioChannel();
	}
	
	// automation
	private Handler handler_AutomationTune = new Handler() {
		// Tunes a random other channel of the playing type when on air and not recording;
		// otherwise it only re-arms. The next automation tune is armed by tuneChannel when the
		// posted request leads to a tune.
		public void handleMessage(android.os.Message msg) {
			if ((streamMode == 1) && (recording == false)) {
				Message msgToSend = new Message();
				msgToSend.what = CoreMessage.CHANNEL_TUNE_REQUEST;

				int exceptIndex, listSize;
				if (isTVChannelCurrent()) {
					msgToSend.arg1 = 0;

					exceptIndex = currentTVChannel;
					listSize = dataManager.getChannelList().getTVListHandle()
							.size() - 1;
				} else {
					msgToSend.arg1 = 1;

					exceptIndex = currentRadioChannel;
					listSize = dataManager.getChannelList()
							.getRadioListHandle().size() - 1;
				}

				// listSize holds the last index. Example: with 5 channels and current 2, draws
				// between 0 and 4 repeat until one differs from 2; with a single channel the first
				// draw is used as is.
				do {
					msgToSend.arg2 = EtcUtil.getRandomBetween(0, listSize);
				} while (listSize > 0 && exceptIndex == msgToSend.arg2);

				// Posted through the core handler so it follows the normal tune request path.
				handler_CoreMessage.sendMessageDelayed(msgToSend,
						100L);
				return;
			}

			postNextAutomationTune();
		}
	};

	/**
	 * Removing first keeps one pending automation tune. Without random intervals the maximum is
	 * used as a fixed period.
	 */
	private void postNextAutomationTune() {
		handler_AutomationTune.removeMessages(0);
		if (automationTune == true) {
			int nextInterval;
			if (automationRandomInterval == true) {
				nextInterval = EtcUtil.getRandomBetween(
						param.automation_tune_random_min,
						param.automation_tune_random_max);
			} else {
				nextInterval = param.automation_tune_random_max;
			}

			UniLog.i(TAG, "Next Automation Tune after : %d", nextInterval);

			handler_AutomationTune.sendEmptyMessageDelayed(0, nextInterval);
		}
	}

	private Handler handler_AutomationFullscreen = new Handler() {
	// Toggles full screen through the core message 100 ms later and schedules the next toggle.
	public void handleMessage(android.os.Message msg) {
			handler_CoreMessage.sendEmptyMessageDelayed(CoreMessage.NOTIFY_FULLSCREEN_TOGGLE, 100L);
			postNextAutomationFullscreen();
			return;
		}
	};

	
	/**
	 * Same scheduling scheme as postNextAutomationTune, with the full-screen range.
	 */
	private void postNextAutomationFullscreen() {
		handler_AutomationFullscreen.removeMessages(0);
		if (automationFullScreen == true) {
			int nextInterval;
			if (automationRandomInterval == true) {
				nextInterval = EtcUtil
						.getRandomBetween(
								param.automation_fullscreen_random_min,
								param.automation_fullscreen_random_max);
			} else {
				nextInterval = param.automation_fullscreen_random_max;
			}

			handler_AutomationFullscreen.sendEmptyMessageDelayed(0,
					nextInterval);
		}
	}

	private Handler handler_AutomationOrientation = new Handler() {
		// Alternates landscape and portrait; from automatic orientation the first step goes to
		// landscape.
		public void handleMessage(android.os.Message msg) {
			if (screenOrientationMode != SCREEN_ORIENTATION_LANDSCAPE) {
				changeScreenOrientationMode(SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				changeScreenOrientationMode(SCREEN_ORIENTATION_PORTRAIT);
			}

			if (param.onNeedMenuChange != null) {
				param.onNeedMenuChange.onEvent(null);
			}

			postNextAutomationOrientation();
		};
	};

	/**
	 * Same scheduling scheme as postNextAutomationTune, with the orientation range.
	 */
	private void postNextAutomationOrientation() {
		handler_AutomationOrientation.removeMessages(0);
		if (automationOrientation == true) {
			int nextInterval;
			if (automationRandomInterval == true) {
				nextInterval = EtcUtil
						.getRandomBetween(
								param.automation_orientation_random_min,
								param.automation_orientation_random_max);
			} else {
				nextInterval = param.automation_orientation_random_max;
			}

			handler_AutomationOrientation.sendEmptyMessageDelayed(0,
					nextInterval);
		}
	}

	/**
	 * Called from onPause; onResume re-arms full-screen and orientation automation, and tuning
	 * re-arms the tune automation.
	 */
	private void stopAllAutomation() {
		handler_AutomationTune.removeMessages(0);
		handler_AutomationFullscreen.removeMessages(0);
		handler_AutomationOrientation.removeMessages(0);
	}

	/**
	 * Makes the next on-air periodic tick reload the channel list.
	 */
	public void setChannelInfoUpdatedOn() {
		channelInfoUpdated = true;
	}

	// screen orientation
	public void changeScreenOrientationMode(int screenOrientationMode) {
		// Unchanged modes return early, so nothing is applied or written again.
		if (this.screenOrientationMode == screenOrientationMode) {
			return;
		}

		this.screenOrientationMode = screenOrientationMode;
		applyCurrentScreenOrientationMode();
		saveCurrentScreenOrientationMode();
	}

	/**
	 * Passes the stored ActivityInfo constant straight to the activity.
	 */
	private void applyCurrentScreenOrientationMode() {
		param.activity.setRequestedOrientation(screenOrientationMode);
	}

	/**
	 * Persisted so loadScreenOrientationMode restores it on the next creation.
	 */
	private void saveCurrentScreenOrientationMode() {
		UniLog.FUNCTION_START(TAG);

		UniLog.i(TAG, "Current Screen Orientation - %d", screenOrientationMode);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(SAVED_SCREEN_ORIENTATION_MODE_KEY, screenOrientationMode);
		edit.apply();

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * Defaults to full-sensor orientation when nothing is saved.
	 */
	private void loadScreenOrientationMode() {
		screenOrientationMode = prefs.getInt(
				SAVED_SCREEN_ORIENTATION_MODE_KEY, SCREEN_ORIENTATION_AUTO);
		// The switch only logs values other than the three known constants; the loaded value is
		// kept as read.
		switch (screenOrientationMode) {
		case SCREEN_ORIENTATION_AUTO:
		case SCREEN_ORIENTATION_LANDSCAPE:
		case SCREEN_ORIENTATION_PORTRAIT:
			break;
		default:
			UniLog.w(TAG, "Unknown Screen Orientation value %d reset to FULL_SENSOR",
					screenOrientationMode);
			break;
		}

		UniLog.i(TAG, "loadCurrentScreenOrientationMode() loaded - %d",
				screenOrientationMode);
	}

	/**
	 * The reference layout must exist in mainscreen. Its bounds changes are turned into
	 * REFRESH_LAYOUT messages, so the layout is reapplied from the core handler after the current
	 * layout pass.
	 */
	private void initializeLayoutManager() {
		RelativeLayout reflayout = (RelativeLayout) param.activity.findViewById(
				ResourceFinder.getInstance().findResourceId("id",
						"layREL_mainscreen_size_ref"));
		
		reflayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Only real bounds changes post a refresh, so layout passes that keep the same
				// bounds do not queue a reapply.
				if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {

					handler_CoreMessage.sendEmptyMessage(CoreMessage.REFRESH_LAYOUT);
				}
			}
		});
		
		// The layout manager is initialised with the same reference layout.
		LayoutManager.Init(param.activity, reflayout);
	}

	/**
	 * Hides the player, IPlate and list regions after an orientation change.
	 */
	private void hideAll() {
		frag_Player.getView().setVisibility(View.INVISIBLE);
		frag_IPlate.getView().setVisibility(View.INVISIBLE);
		flip_ChannelAndEpg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shown when the locale changes; the OK button has no listener, so pressing it only dismisses
	 * the dialog.
	 */
	private void displaySystemLangChangedNotifyDialog() {
		AlertDialog.Builder dlg = new UniAlertDialogBuilder(param.activity);
		ResourceFinder resFinder = ResourceFinder.getInstance();
		dlg.setTitle(resFinder.getString("caption_notice"));
		dlg.setMessage(resFinder.getString("message_system_lang_changed_2"));
		dlg.setPositiveButton(resFinder.getString("caption_ok"), null);
		dlg.show();
	}
}

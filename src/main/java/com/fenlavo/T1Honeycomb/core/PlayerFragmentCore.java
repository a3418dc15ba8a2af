/*
 * Hosts the logic behind a player fragment: it inflates the player layout, binds its views into a
 * ViewHolder, and switches them between TV, radio and file presentations, notifications, recording
 * status and debug overlays. The owning fragment forwards its lifecycle calls in order
 * (constructor, onAttach, onCreate, onCreateView, later onDestroy), and onCreateView must run
 * before any method that touches views or the engine. Touch gestures become CoreMessage requests
 * sent to the handler given through setCoreMessageHandler, while engine events go to the optional
 * pre and post handlers in Parameter. Several Handlers drive one-second timers on the main message
 * loop, and resizeVideo fits the video frame to the size-reference frame.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.MessageHandler;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * Every public view method dereferences views, so it is only usable after onCreateView has bound
 * the ViewHolder.
 */
public class PlayerFragmentCore {
	// constants =========================
	private static final String TAG = "T1Honeycomb.core";

	// inner classes ====================
	private static class ResourceId {
		/**
		 * Resource IDs are held statically, shared by every instance, and resolved again on each
		 * onCreateView; a value of 0 means the lookup found nothing.
		 */
		public static int frag_player = 0;
		public static int caption_no_signal_2 = 0;
		public static int message_no_channel_available = 0;
		public static int spinning_wheel_animation = 0;
	}

	/**
	 * Holds the player layout's views, filled by retriveUIObjRefs and stored as the root view's
	 * tag so other code can reach them through getTag.
	 */
	public static class ViewHolder {
		public FrameLayout layFRM_TouchScreen;
		public ImageView img_VideoBackground;
		public FrameLayout layFRM_VideoScreenParent;
		public FrameLayout layFRM_VideoScreenSizeRef;
		public FrameLayout layFRM_VideoScreen;
		public FrameLayout layFRM_VideoCasBlocker;
		/**
		 * Not bound with the others; registerVideoScreen fills it once the engine has been given
		 * the caption frame, and it stays null until then.
		 */
		public TextView text_CaptionArea;

		public FrameLayout layFRM_AudioBackground;
		public TextView text_PlayerNotiChannelName;
		public TextView text_PlayerNotiProgramNameOrEtc;
		public ImageView pgr_PlayerNotiSpin;
		public FrameLayout layFRM_CaptionScreen;
		public LinearLayout layLIN_RecordingStatus;
		public TextView text_RecordingTime;
		public ImageView img_PausedMark;

		public FrameLayout layFRM_PlayerNotificationRoot;
		public FrameLayout layFRM_FileBackground;

		public LinearLayout layLIN_DebugInfo;
		public TextView text_PlayerDebugText;

		public LinearLayout layLIN_SignalLevel;
		public TextView text_PlayerSignalLevelText;
	}

	/**
	 * The fragment is required by the constructor, while both engine handlers may stay null.
	 */
	public static class Parameter {
		public Fragment fragment;
		/**
		 * Sees each engine message first; returning true stops the post handler from running.
		 */
		public MessageHandler engineMsgPreHandler = null;
		public MessageHandler engineMsgPostHandler = null;
	}

	/**
	 * VAS_SOURCE fits the frame to the reported source size, and the other two force a fixed 4:3
	 * or 16:9 shape.
	 */
	public enum VideoAspectRatio {VAS_SOURCE, VAS_4_3, VAS_16_9};
	// =========================================

	// member variables //
	private int srcWidth;
	/**
	 * Working ratio used only inside resizeVideo; it holds either the source size or the fixed 4:3
	 * or 16:9 numbers.
	 */
	private int srcHeight;

	private int videoSrcWidth;
	/**
	 * Reported video size set through the setters, and what getSrcWidth and getSrcHeight return;
	 * zero in either one makes resizeVideo fill the whole reference frame.
	 */
	private int videoSrcHeight;

	private Parameter param;
	private Activity parentActivity;
	private View fragmentView; // Fragment가 붙어있는 UI 루트 오브젝트
	/**
	 * The class name keeps the tag distinct, so findViewWithTag in registerVideoScreen finds only
	 * the caption view the engine placed.
	 */
	private final String captionScreenTag = getClass().getName() +"-captionScreenTag";

	private BREngine engine;

	private Handler coreMessageHandler;

	/**
	 * Air time at which recording began; zero or below means no recording is in progress, and
	 * updateRecordingStatus then does nothing.
	 */
	private long recStartAt = 0;

	private ViewHolder views = null;
	private boolean displayDebugInfo = false;
	private boolean displaySignalLVInfo = false;

	private boolean videoZoom = false;
	private VideoAspectRatio videoAspectRatio = VideoAspectRatio.VAS_SOURCE;

	private DataManager dataMgr = DataManager.getInstance();
	// constructors //
	public PlayerFragmentCore(Parameter param) throws Exception{
		UniLog.FUNCTION_CALL(TAG,param);

		// Both checks throw before any field is set, so a failed construction leaves no half-built
		// object.
		if (param == null) throw new Exception("param is null");
		if (param.fragment == null) throw new Exception("param.fragment is null");

		this.param = param;
	}

	// public methods ========================
	public ViewHolder getViewHolder(){return views;}

	/**
	 * Must be set before the first touch on the player, because the gesture callbacks send
	 * messages to it without checking.
	 */
	public void setCoreMessageHandler(Handler msgHandler){ this.coreMessageHandler = msgHandler; }

	public boolean isDisplayingSignalLVInfo(){ return displaySignalLVInfo; }
	public boolean isVideoZoom(){ return videoZoom; }
	public VideoAspectRatio getVideoAspectRatio(){ return videoAspectRatio; }

	public void postDebugDisplayNextTick(){
		// Removing first keeps at most one tick pending, so calling start repeatedly never stacks
		// up timers that fire several times a second.
		debugDisplayHandler.removeMessages(0);
		debugDisplayHandler.sendEmptyMessageDelayed(0,1000);
	}

	public void stopDebugDisplay(){
		debugDisplayHandler.removeMessages(0);
		// Clearing the flag together with the pending tick means a tick already being handled will
		// still see false and stop.
		SafeCall.setVisibility(views.layLIN_DebugInfo,View.GONE);

		displayDebugInfo = false;
	}
	public void startDebugDisplay(){
		postDebugDisplayNextTick();
		SafeCall.setVisibility(views.layLIN_DebugInfo,View.VISIBLE);
		
		displayDebugInfo = true;
	}
	public void checkDebugDisplayUsing() {
		// The debug and signal-level overlays both turn on only when this marker file exists; both
		// start methods touch views, so this call has to come after the views are bound.
		if(EtcUtil.isFileExist("/mnt/sdcard/tivizenExtConfig/" + "icube_fenlavo_t1honeycomb_tivizen_dubug_info_enable")) {
			startDebugDisplay();
			startSignalLVDisplay();
		}
	}

	public void postSignalLVDisplayNextTick(){
		// Same single-pending-tick rule as the debug timer, with its own Handler so the two
		// overlays run separately.
		signalLVDisplayHandler.removeMessages(0);
		signalLVDisplayHandler.sendEmptyMessageDelayed(0,1000);
	}

	public void stopSignalLVDisplay(){
		signalLVDisplayHandler.removeMessages(0);
		SafeCall.setVisibility(views.layLIN_SignalLevel,View.GONE);

		displaySignalLVInfo = false;
	}
	public void startSignalLVDisplay(){
		postSignalLVDisplayNextTick();
		SafeCall.setVisibility(views.layLIN_SignalLevel,View.VISIBLE);

		displaySignalLVInfo = true;
	}

	public void toggleSignalLVDisplay(){
		if(	displaySignalLVInfo ) stopSignalLVDisplay();
		else startSignalLVDisplay();
	}

	public int getSrcWidth(){ return videoSrcWidth; }
	public int getSrcHeight(){ return videoSrcHeight; }

	public void setSrcWidth(int srcWidth){ videoSrcWidth = srcWidth; }
	public void setSrcHeight(int srcHeight){ videoSrcHeight = srcHeight; }
	/**
	 * Only stores the size; nothing is resized until resizeVideo runs, for example through a
	 * layout change or a zoom or aspect change.
	 */
	public void setSrcSize(int srcWidth, int srcHeight){ videoSrcWidth = srcWidth; videoSrcHeight = srcHeight; }

	// private methods ====================
	private void retrieveResourceId(){
		UniLog.FUNCTION_START(TAG);

		ResourceFinder resFinder = ResourceFinder.getInstance();

		// Must be resolved first, since onCreateView inflates the layout with this ID.
		ResourceId.frag_player = resFinder.findResourceId("layout","frag_player");
		ResourceId.caption_no_signal_2 = resFinder.findResourceId("string","caption_no_signal_2");
		// If the first name is not found (ID 0), an alternative string name is tried, and the same
		// fallback is used for the no-channel message.
		if(ResourceId.caption_no_signal_2 == 0) ResourceId.caption_no_signal_2 = resFinder.findResourceId("string","msg_weak_signal");
		ResourceId.message_no_channel_available = resFinder.findResourceId("string","message_no_channel_available");
		if(ResourceId.message_no_channel_available == 0) ResourceId.message_no_channel_available = resFinder.findResourceId("string","msg_no_channel_avil");
		ResourceId.spinning_wheel_animation = resFinder.findResourceId("anim","spinning_wheel_animation");

		UniLog.FUNCTION_RETURN(TAG);
	}
	private void retriveUIObjRefs(){
		UniLog.FUNCTION_CALL(TAG);

		ResourceFinder resFinder = ResourceFinder.getInstance();

		// A new holder is made for each inflated view, so references from an earlier view are not
		// carried over.
		views = new ViewHolder();

		views.layFRM_TouchScreen = (FrameLayout)resFinder.findView(fragmentView,"layFRM_TouchScreen");
		views.img_VideoBackground = (ImageView)resFinder.findView(fragmentView,"img_VideoBackground");
		views.layFRM_VideoScreenParent = (FrameLayout)resFinder.findView(fragmentView,"layFRM_VideoScreenParent");
		views.layFRM_VideoScreenSizeRef = (FrameLayout)resFinder.findView(fragmentView,"layFRM_VideoScreenSizeRef");
		views.layFRM_VideoScreen = (FrameLayout)resFinder.findView(fragmentView,"layFRM_VideoScreen");
		views.layFRM_VideoCasBlocker = (FrameLayout)resFinder.findView(fragmentView,"layFRM_VideoCasBlocker");

		views.layLIN_RecordingStatus = (LinearLayout)resFinder.findView(fragmentView,"layLIN_RecordingStatus");
		views.text_RecordingTime = (TextView)resFinder.findView(fragmentView,"text_RecordingTime");
		views.img_PausedMark = (ImageView)resFinder.findView(fragmentView,"img_PausedMark");

		views.layFRM_AudioBackground = (FrameLayout)resFinder.findView(fragmentView,"layFRM_AudioBackground");
		views.layFRM_FileBackground = (FrameLayout)resFinder.findView(fragmentView,"layFRM_FileBackground");
		views.layFRM_CaptionScreen = (FrameLayout)resFinder.findView(fragmentView,"layFRM_CaptionScreen");

		views.layFRM_PlayerNotificationRoot = (FrameLayout)resFinder.findView(fragmentView,"layFRM_PlayerNotificationRoot");
		views.text_PlayerNotiChannelName = (TextView)resFinder.findView(fragmentView,"text_PlayerNotiChannelName");
		views.text_PlayerNotiProgramNameOrEtc = (TextView)resFinder.findView(fragmentView,"text_PlayerNotiProgramNameOrEtc");
		views.pgr_PlayerNotiSpin = (ImageView)resFinder.findView(fragmentView,"pgr_PlayerNotiSpin");

		views.layLIN_DebugInfo = (LinearLayout)resFinder.findView(fragmentView,"layLIN_DebugInfo");
		views.text_PlayerDebugText = (TextView)resFinder.findView(fragmentView,"text_PlayerDebugText");

		views.layLIN_SignalLevel = (LinearLayout)resFinder.findView(fragmentView,"layLIN_SignalLevel");
		views.text_PlayerSignalLevelText = (TextView)resFinder.findView(fragmentView,"text_PlayerSignalLevelText");

	}

	private void attachViewHolder(){
		// Stores the holder on the root view, making it reachable from the view alone.
		fragmentView.setTag(views);
	}

	private void retriveScreenStatus(){
		UniLog.FUNCTION_CALL(TAG);
	}

	private void retiveSplitScreenParams(){
		UniLog.FUNCTION_CALL(TAG);
	}

	// Lifecycle ======================
	public void onAttach(Activity activity) {
		UniLog.FUNCTION_CALL(TAG,activity);
		parentActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_CALL(TAG,savedInstanceState);

		// Registers this instance under a fixed key so other code can find it; onDestroy removes
		// the same key.
		InstanceBowl.getInstance().put("core.PlayerFragmentCore",this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		UniLog.FUNCTION_CALL(TAG,inflater,container,savedInstanceState);

		retrieveResourceId();

		// Inflated without attaching to the container, as the fragment framework adds the returned
		// view itself.
		fragmentView = inflater.inflate(ResourceId.frag_player,container,false);

		engine = BREngine.getInstance();
		// Takes a reference on the shared engine, which onDestroy releases with decRefCount.
		engine.incRefCount();

		// Later steps in this method rely on views, so binding has to come before the handlers,
		// recording status and layout listener are set up.
		retriveUIObjRefs();
		retriveScreenStatus();
		retiveSplitScreenParams();

		registerUIActionHandler();
		registerEngineEventHnalder();
		// Resets the start time and shows 00:00:00 before the recording bar is hidden, so it
		// starts from zero when later shown.
		clearRecordingStatus();
		hideRecordingStatus();
		attachViewHolder();

		setScreenLayoutChangeListener();

		checkDebugDisplayUsing();

		return fragmentView;
	}

	public void onPause(){ UniLog.FUNCTION_CALL(TAG);}
	public void onStop(){UniLog.FUNCTION_CALL(TAG);}
	public void onDestroyView(){UniLog.FUNCTION_CALL(TAG);}
	public void onDestroy(){
		UniLog.FUNCTION_CALL(TAG);

		// Stops engine events and both overlay timers before the engine reference is released.
		unregisterEngineEventHnalder();
		debugDisplayHandler.removeMessages(0);
		signalLVDisplayHandler.removeMessages(0);

		engine.decRefCount();

		InstanceBowl.getInstance().remove("core.PlayerFragmentCore");
	}

	// event handler=============
	private void registerUIActionHandler() {
		UniLog.FUNCTION_CALL(TAG);

		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent arg0) {
				UniLog.FUNCTION_CALL(TAG,"VideoScreen Gesture");
				return false;
			}
			@Override
			public void onLongPress(MotionEvent arg0) { UniLog.FUNCTION_CALL(TAG,"VideoScreen Gesture"); }
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				UniLog.FUNCTION_CALL(TAG,"VideoScreen Gesture - onFling",e1,e2,velocityX,velocityY);
				// Horizontal speed is in pixels per second; for example velocityX of -300 falls
				// under 500 and toggles fullscreen, while -800 requests the next channel.
				if (Math.abs(velocityX) < 500.0f) {

					// slow fling is treated like a tap
					coreMessageHandler.sendEmptyMessage(CoreMessage.NOTIFY_FULLSCREEN_TOGGLE);

				} else {
					Message msg = new Message();
					msg.arg1 = 0;
					// A leftward fling (negative X velocity) asks for the next channel and a
					// rightward one asks for the previous channel.
					if (velocityX < 0) {

						msg.what = CoreMessage.CHANNEL_SWIPE_NEXT_TUNE_REQUEST;

					} else {

						msg.what = CoreMessage.CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST;

					}

					coreMessageHandler.sendMessage(msg);

				}

				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
				UniLog.FUNCTION_CALL(TAG,"VideoScreen Gesture");
			}

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				UniLog.FUNCTION_CALL(TAG,"VideoScreen Gesture - onSingleTapUp",arg0);

				coreMessageHandler.sendEmptyMessage(CoreMessage.NOTIFY_FULLSCREEN_TOGGLE);
				return false;
			}
			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
				UniLog.FUNCTION_CALL(TAG,"VideoScreen Gesture");
				return false;
			}
		});

		views.layFRM_TouchScreen.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v,MotionEvent event){
				UniLog.FUNCTION_CALL(TAG,"views.layFRM_VideoScreen.setOnTouchListener");
				gestureDetector.onTouchEvent(event);
				// Returning true for every event, ACTION_DOWN included, keeps the rest of each
				// gesture coming to this listener so the detector sees whole sequences.
				return true;
			}

		});

	}

	public void registerVideoScreen() {
		UniLog.FUNCTION_CALL(TAG);
		// Hands the video frame to the engine; unregisterVideoScreen reverses this and the caption
		// registration.
		engine.setVideoView(views.layFRM_VideoScreen);
		if (views.layFRM_CaptionScreen != null) {
			UniLog.i(TAG,"registerVideoScreen()-caption");
			engine.setView(views.layFRM_CaptionScreen, 1, captionScreenTag);
			// The cast expects the view carrying captionScreenTag under the fragment root to be a
			// TextView; setCaptionVisibility does nothing while this stays null.
			views.text_CaptionArea = (TextView) fragmentView.findViewWithTag(captionScreenTag);

		}
	}

	public void unregisterVideoScreen() {
		UniLog.FUNCTION_CALL(TAG);
		engine.setVideoView(null);
		if (views.layFRM_CaptionScreen != null) {
			UniLog.i(TAG,"unregisterVideoScreen()-caption");
			engine.setView(null, 1, null);

		}
	}

	private void registerEngineEventHnalder(){ engine.addEventHandler(handler_BREngingMessage); }
	private void unregisterEngineEventHnalder(){ engine.removeEventHandler(handler_BREngingMessage); }

	public void setCaptionVisibility(boolean visibility){
		UniLog.FUNCTION_START(TAG,visibility);

		if (views.layFRM_CaptionScreen == null) return;
		if (views.text_CaptionArea == null) return;

		if (visibility) {
			// Captions use INVISIBLE rather than GONE when hidden, so the caption area keeps its
			// space in the layout.
			SafeCall.setVisibility(views.text_CaptionArea,View.VISIBLE);
		} else {
			SafeCall.setVisibility(views.text_CaptionArea,View.INVISIBLE);
		}

		UniLog.FUNCTION_RETURN(TAG);
	}

	public void hideRecordingStatus(){
		UniLog.FUNCTION_START(TAG);
		SafeCall.setVisibility(views.layLIN_RecordingStatus,View.GONE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void showRecordingStatus(){
		UniLog.FUNCTION_START(TAG);
		SafeCall.setVisibility(views.layLIN_RecordingStatus,View.VISIBLE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void updateRecordingStatus(long currentAirTime){
		UniLog.FUNCTION_START(TAG,currentAirTime);

		// With no start time set, the display keeps whatever it last showed.
		if( recStartAt <= 0 ){
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}

		// For example a start of 1000 and a current time of 4661 give 3661, which is formatted
		// into the time label; a zero or negative duration leaves the label unchanged.
		long duration = currentAirTime - recStartAt;

		if(0 < duration) {
			SafeCall.setText(views.text_RecordingTime,EtcUtil.getDurationHMSString(duration));
		}

		UniLog.FUNCTION_RETURN(TAG);

	}

	public void clearRecordingStatus(){
		UniLog.FUNCTION_CALL(TAG);

		recStartAt = 0;
		SafeCall.setText(views.text_RecordingTime,"00:00:00");
	}

	public void setRecordingStartAirTime(long startAtAirTime){
		UniLog.FUNCTION_CALL(TAG,startAtAirTime);

		recStartAt = startAtAirTime;
	}

	public void showPausedNotifyMark(){
		UniLog.FUNCTION_CALL(TAG);
		SafeCall.setVisibility(views.img_PausedMark,View.VISIBLE);
		// Each call restarts the one-second timer, so the mark hides one second after the last
		// call.
		handler_PausedNotifyEraser.removeMessages(0);
		handler_PausedNotifyEraser.sendEmptyMessageDelayed(0,1000);
	}

	private Handler handler_PausedNotifyEraser = new Handler(){
		@Override
		public void handleMessage(Message msg){
			SafeCall.setVisibility(views.img_PausedMark,View.GONE);
		}
	};




	public void showChannelTuneNotification(Channel ch){
		UniLog.FUNCTION_START(TAG,ch);

		if( ch == null ){
			UniLog.FUNCTION_RETURN(TAG,"ch is null");
			return;
		}

		// Fills the channel name and the current program name, or a single space when there is
		// none, then shows both lines with the spinner running.
		SafeCall.setText(views.text_PlayerNotiChannelName,ch.getName());
		Program now = ch.getCurrentProgram();

		if( now != null ) SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc,now.getName());
		else SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc," ");

		SafeCall.setVisibility(views.text_PlayerNotiChannelName,View.VISIBLE);
		SafeCall.setVisibility(views.text_PlayerNotiProgramNameOrEtc,View.VISIBLE);
		SafeCall.startImageViewAnimation(parentActivity,views.pgr_PlayerNotiSpin,ResourceId.spinning_wheel_animation);
		SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot,View.VISIBLE);

		UniLog.FUNCTION_RETURN(TAG);
	}

	public void showWeakSignalNotification(){
		UniLog.FUNCTION_START(TAG);
		// Shows only the weak-signal message in the second line; the channel line becomes
		// INVISIBLE so the layout keeps its place, and the spinner stops.
		SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc,ResourceId.caption_no_signal_2);
		SafeCall.setVisibility(views.text_PlayerNotiChannelName,View.INVISIBLE);
		SafeCall.setVisibility(views.text_PlayerNotiProgramNameOrEtc,View.VISIBLE);
		SafeCall.stopImageViewAnimation(views.pgr_PlayerNotiSpin);
		SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot,View.VISIBLE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void showNoChannelNotification(){
		UniLog.FUNCTION_START(TAG);
		SafeCall.setText(views.text_PlayerNotiProgramNameOrEtc,ResourceId.message_no_channel_available);
		SafeCall.setVisibility(views.text_PlayerNotiChannelName,View.INVISIBLE);
		SafeCall.setVisibility(views.text_PlayerNotiProgramNameOrEtc,View.VISIBLE);
		SafeCall.stopImageViewAnimation(views.pgr_PlayerNotiSpin);
		SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot,View.VISIBLE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void clearNotification(){
		UniLog.FUNCTION_START(TAG);
		// The spinner animation is stopped before its container is hidden.
		SafeCall.stopImageViewAnimation(views.pgr_PlayerNotiSpin);
		SafeCall.setVisibility(views.layFRM_PlayerNotificationRoot,View.GONE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void changeToTVOnAirMode(){
		UniLog.FUNCTION_START(TAG);
		// TV shows the video and caption frames and hides both backgrounds.
		SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.VISIBLE);
		SafeCall.setVisibility(views.layFRM_VideoScreen,View.VISIBLE);
		SafeCall.setVisibility(views.layFRM_CaptionScreen,View.VISIBLE);
		SafeCall.setVisibility(views.layFRM_AudioBackground,View.GONE);
		SafeCall.setVisibility(views.layFRM_FileBackground,View.GONE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void changeToRadioOnAirMode(){
		UniLog.FUNCTION_START(TAG);
		SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.VISIBLE);
		// Radio keeps the video parent visible but hides the picture and captions, showing the
		// audio background instead.
		SafeCall.setVisibility(views.layFRM_VideoScreen,View.GONE);
		SafeCall.setVisibility(views.layFRM_CaptionScreen,View.GONE);
		SafeCall.setVisibility(views.layFRM_AudioBackground,View.VISIBLE);
		SafeCall.setVisibility(views.layFRM_FileBackground,View.GONE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	public void changeToFileMode(){
		UniLog.FUNCTION_START(TAG);
		// Clears any channel notification first, then shows the file background in place of the
		// video parent.
		clearNotification();
		SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.GONE);
		SafeCall.setVisibility(views.layFRM_VideoScreen,View.VISIBLE);
		SafeCall.setVisibility(views.layFRM_CaptionScreen,View.GONE);
		SafeCall.setVisibility(views.layFRM_AudioBackground,View.GONE);
		SafeCall.setVisibility(views.layFRM_FileBackground,View.VISIBLE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * True shows video with captions in file mode, and false shows the file background instead;
	 * the audio background is hidden both ways.
	 */
	public void setVisibileFileModeVideoScreen(boolean val){
		UniLog.FUNCTION_START(TAG);
		if(val) {
			SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.VISIBLE);
			SafeCall.setVisibility(views.layFRM_CaptionScreen,View.VISIBLE);
			SafeCall.setVisibility(views.layFRM_FileBackground,View.GONE);
			SafeCall.setVisibility(views.layFRM_AudioBackground,View.GONE);
		}else{
			SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.GONE);
			SafeCall.setVisibility(views.layFRM_CaptionScreen,View.GONE);
			SafeCall.setVisibility(views.layFRM_FileBackground,View.VISIBLE);
			SafeCall.setVisibility(views.layFRM_AudioBackground,View.GONE);
		}
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * True shows the audio background as the radio indicator, and false falls back to the file
	 * background; video and captions are hidden both ways.
	 */
	public void setVisibileFileModeRadioIndicatorScreen(boolean val){
		UniLog.FUNCTION_START(TAG);
		if(val) {
			SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.GONE);
			SafeCall.setVisibility(views.layFRM_CaptionScreen,View.GONE);
			SafeCall.setVisibility(views.layFRM_FileBackground,View.GONE);
			SafeCall.setVisibility(views.layFRM_AudioBackground,View.VISIBLE);
		}else{
			SafeCall.setVisibility(views.layFRM_VideoScreenParent,View.GONE);
			SafeCall.setVisibility(views.layFRM_CaptionScreen,View.GONE);
			SafeCall.setVisibility(views.layFRM_FileBackground,View.VISIBLE);
			SafeCall.setVisibility(views.layFRM_AudioBackground,View.GONE);
		}
		UniLog.FUNCTION_RETURN(TAG);
	}

	// private & event handler=============================
	private Handler debugDisplayHandler = new Handler(){
		String debugMsg;
		String debugMsgFormat;
		// The format string is chosen once, on the first tick, from whether the engine reports a
		// battery, and is then reused.
		boolean checkBatteryExist = false;

		@Override
		public void handleMessage(Message msg){
			// Re-posts itself each second while displayDebugInfo is true; once it is false, the
			// next tick hides the panel and stops.
			if(!displayDebugInfo) {
				stopDebugDisplay();
			} else {
				// The engine value is multiplied by 1000 to put it on the same millisecond scale
				// as the data manager's air time used by Date.
				long engAirTime = engine.getAirTime() * 1000L;
				long wrapAirTime = dataMgr.getAirTimeMilli();

				String engAirTimeStr;
				String wrapAirTimeStr;


				// An air time of zero or less is shown as dashes instead of a date.
				if(engAirTime <= 0) engAirTimeStr = "----";
				else engAirTimeStr = new Date(engAirTime).toLocaleString();

				if(wrapAirTime <= 0) wrapAirTimeStr = "----";
				else wrapAirTimeStr = new Date(wrapAirTime).toLocaleString();


				if(!checkBatteryExist) {
					checkBatteryExist = true;
					if(engine.hasBattery())
						debugMsgFormat = "%d\n%d\n(O) %d %s\n%s  \n%s  \n\n%s  \n%s  ";
					else
						debugMsgFormat = "%d\n%d\n(X) %d %s\n%s  \n%s  \n\n%s  \n%s  ";
				}

				// The eight values fill the format in order: CPU usage, signal strength, battery
				// level, a C when charging, the two air times, the data manager's init time and
				// the last channel change time.
				debugMsg = String.format(debugMsgFormat
						,EtcUtil.getCPUUsage()
						,engine.getSignalStrength()
						,engine.getBatteryLevel()
						,engine.isBatteryCharging()?"C":""
						,engAirTimeStr
						,wrapAirTimeStr
						,dataMgr.getInitAt().toLocaleString()
						,dataMgr.getChannelList().getChannelChangeAt().toLocaleString() );

				SafeCall.setText(views.text_PlayerDebugText,debugMsg);

				postDebugDisplayNextTick();
			}
		}
	};

	private Handler signalLVDisplayHandler = new Handler(){
		String debugMsg;

		@Override
		public void handleMessage(Message msg){
			if(!displaySignalLVInfo) {
				stopSignalLVDisplay();
			} else {

				// Shows the engine's inband power, SNR, BER and buffered byte count, one per line.
				debugMsg = String.format("%d\n%d\n%d\n%d"
						,engine.getInbandPower()
						,engine.getSNR()
						,engine.getBER()
						,engine.getBufferedBytes() );

				SafeCall.setText(views.text_PlayerSignalLevelText,debugMsg);

				postSignalLVDisplayNextTick();
			}
		}
	};

	/**
	 * Runs resizeVideo as a separate message, so the resize happens after the layout callback that
	 * asked for it has returned.
	 */
	private Handler handler_VideoScreenResize = new Handler(){
		@Override
		public void handleMessage(Message msg){
			resizeVideo();
		}
	};

	private void setScreenLayoutChangeListener(){
		// Watches the size-reference frame, which sets the space the video frame is fitted into.
		views.layFRM_VideoScreenSizeRef.addOnLayoutChangeListener(
				new View.OnLayoutChangeListener(){
					private boolean isLayoutSizeChanged(int left, int top, int right, int buttom,
														int oldLeft, int oldTop, int oldRight, int oldButtom){
						return 	left != oldLeft || right != oldRight ||
								top != oldTop || buttom != oldButtom;
					}

					private boolean isVideoScreenShrinked(){
						// True after shrinkVideoScreen has set the frame to 0x0, so the next
						// layout of the reference frame restores the video size even if that size
						// has not changed.
						return views.layFRM_VideoScreen.getWidth() == 0 && views.layFRM_VideoScreen.getHeight() == 0;
					}

					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom,
											   int oldLeft, int oldTop, int oldRight, int oldBottom){
						if( isLayoutSizeChanged(left,top,right,bottom,oldLeft,oldTop,oldRight,oldBottom) || isVideoScreenShrinked() )
							handler_VideoScreenResize.sendEmptyMessage(0);
					}
				}
		);
	}

	private void resizeVideoScreen(int width, int height){
		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) views.layFRM_VideoScreen.getLayoutParams();

		// Only the video frame's width and height change; its other layout parameters stay as they
		// are.
		params.width = width;
		params.height = height;

		views.layFRM_VideoScreen.setLayoutParams(params);
	}

	public void shrinkVideoScreen(){
		// The layout listener sees the 0x0 frame and brings it back to a fitted size on the next
		// layout of the reference frame.
		resizeVideoScreen(0,0);
	}

	public void resizeVideo(){
		int screenMaxWidth = views.layFRM_VideoScreenSizeRef.getWidth();
		int screenMaxHeight = views.layFRM_VideoScreenSizeRef.getHeight();

		if( videoAspectRatio == VideoAspectRatio.VAS_SOURCE ) {
			// With no known source size, the frame simply fills the reference area.
			if( videoSrcWidth == 0 || videoSrcHeight == 0 ){
				resizeVideoScreen(screenMaxWidth, screenMaxHeight);
				return;
			}else{
				srcWidth = videoSrcWidth;
				srcHeight = videoSrcHeight;
			}
		} else if( videoAspectRatio == VideoAspectRatio.VAS_4_3 ){
			srcWidth = 4;
			srcHeight = 3;
		} else {
			srcWidth = 16;
			srcHeight = 9;
		}

		int videoScreenWidth;
		int videoScreenHeight;

		// Zoom applies only in landscape and fills the width; for example a 1280x720 area at 4:3
		// gives 1280 by 3*1280/4 = 960, taller than the area.
		if( screenMaxWidth >= screenMaxHeight && videoZoom ){
			videoScreenWidth = screenMaxWidth;
			videoScreenHeight = srcHeight * videoScreenWidth / srcWidth;
		}else{

			double tempRatioWidth = (double)screenMaxWidth / srcWidth;
			double tempRatioHeight = (double)screenMaxHeight / srcHeight;
			double resizeRatio;

			// Takes the smaller scale so the whole frame fits; for example a 1280x720 area at 4:3
			// gives scales 320 and 240, so 240 makes a 960x720 frame.
			if( tempRatioWidth > tempRatioHeight  ) resizeRatio = tempRatioHeight;
			else resizeRatio = tempRatioWidth;

			// Casting to int truncates, so a result can come out a pixel smaller than the exact
			// ratio.
			videoScreenWidth = (int)( srcWidth * resizeRatio );
			videoScreenHeight = (int)( srcHeight * resizeRatio );

			UniLog.i("TAG","resizeRatio:%f ",resizeRatio);
			UniLog.i("TAG","srcWith:%d    srcHeight:%d ",srcWidth, srcHeight);
			UniLog.i("TAG","Changed to - videoSceenWidth:%d    videoScreenHeight:%d ",videoScreenWidth,videoScreenHeight);
		}

		resizeVideoScreen(videoScreenWidth, videoScreenHeight);
	}

	public void setVideoZoom(boolean val){
		// A resize happens only on a real change, so setting the same value again costs nothing.
		if( videoZoom != val ) {
			videoZoom = val;
			resizeVideo();
		}
	}

	public void setVideoAspectRatio(VideoAspectRatio val){
		if( videoAspectRatio != val ) {
			videoAspectRatio = val;
			resizeVideo();
		}
	}

	/**
	 * Takes a View visibility constant directly, such as VISIBLE or GONE.
	 */
	public void setVideoCasBlockerVisibility(int val){ SafeCall.setVisibility(views.layFRM_VideoCasBlocker,val); }

	public void enableVideoScreen() {
		SafeCall.setVisibility(views.layFRM_VideoScreen,View.VISIBLE);
	}

	private Handler handler_BREngingMessage = new Handler(){
		@Override
		public void handleMessage(Message msg){
			UniLog.FUNCTION_START(TAG,"BREngingMessage PlayerFragment",msg);

			// When the pre handler reports the message as handled, the post handler is skipped.
			if( SafeCall.handleMessage(param.engineMsgPreHandler, msg) ) return;

			SafeCall.handleMessage(param.engineMsgPostHandler, msg);
			UniLog.FUNCTION_RETURN(TAG);
		}
	};
}

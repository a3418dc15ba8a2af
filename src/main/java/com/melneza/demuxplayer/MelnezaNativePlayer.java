package com.melneza.demuxplayer;

import android.content.Context;
import android.util.AttributeSet;

public class MelnezaNativePlayer extends VideoGLSurfaceView {
	
	public static final int AUDIO_MAIN = 0;
	public static final int AUDIO_SUB = 1;
	public static final int AUDIO_BOTH = 2;
	
	public static final int AR_FIT_TO_AUTO_DETECTED = 0;
	public static final int AR_FIT_TO_4v3 = 1;
	public static final int AR_FIT_TO_16v9 = 2;
	
	TSBufferManager tbm;
	TSConsumer tc;
	Thread tct;
	
	MelnezaNativePlayerCallbacks callbacks;
	
	// standard functions
	
	private void cleanUp() {
		// clear local references
		tbm = null;
		tc = null;
		tct = null;
		callbacks = null;
	}
	
	protected void finalize() throws Throwable 
	{
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.i("MelnezaNativePlayer", "finalize");
		// The finally block makes sure super.finalize() runs even if cleanUp() throws.
		try {
			cleanUp();
		} finally {
			super.finalize();
		}
	}	
	
	// STATIC native functions
	
	private native static String NDKgetVersion();
	private native static void NDKsetPackageName(String packageName);
	private native static int NDKsetStoragePath(String externalStorage);
	private native static void NDKtune(int frequency);
	
	private native void NDKrestart();
	private native void NDKend();
	private native void NDKstart(int ResLimitConfig, int PESBufferTime, boolean AudioOnly);
	private native void NDKpause(boolean pause);
	private native void NDKresetClock();
	
	private native void NDKselectAspectRatio(int aspectRatioMode);
	private native void NDKselectAudio(int audioID);
	
	private native void NDKupdateEPG();
	
	private native int NDKgetRemoteKeyID();
	private native long NDKgetAirTime();
	
	public static native void NDKsetChannel(int tmpChannelNum);
	
	/** Reference to the last MelnezaNativePlayer object created, used by the static functions
	    that need to reach an instance. */  
	static MelnezaNativePlayer singleton;
	
	/** @return air time reported by the last created player, or 0 if there is none
	 */
	public static long getAirTime() {
		if (singleton != null)
			return singleton.NDKgetAirTime();
		else
			return 0;
	}
	
	/** Redirects the call to the last MelnezaNativePlayer object created. 
	 */
	public static void updateEPG() {
		if (singleton != null)
			singleton.NDKupdateEPG();
	}
	
	/** @return remote key ID reported by the last created player, or 0 if there is none
	 */
	public static int getRemoteKeyID() {
		if (singleton != null)
			return singleton.NDKgetRemoteKeyID();
		else
			return 0;
	}
	
	/** 
	 *  Tunes to the given frequency without needing a MelnezaNativePlayer object.
	 *  
	 *  @param frequency
	 */
	public static void tune(int frequency) {
		// Static entry points can run before any player is constructed, so the config is loaded
		// before the native call.
		DemuxPlayerConfig.load();
		NDKtune(frequency);
	}
	
	public static int setStoragePath(String externalStorage) {
		DemuxPlayerConfig.load();
		return NDKsetStoragePath(externalStorage);
	}
	
	public void waitForPlayerCreated() {
		videoRenderer.waitForSurfaceCreated();
	}
	
	/**
	 * Every constructed player replaces singleton. close() does not clear it, so the static
	 * getters keep reaching the most recent player even after it is closed.
	 */
	private void construct() {
		NDKsetPackageName(getContext().getPackageName());
		// The consumer thread and queue exist only when writeTSqueues is set. Otherwise tbm stays
		// null and writeTS() demuxes on the caller's thread.
		if (DemuxPlayerConfig.writeTSqueues) {
			tbm = new TSBufferManager(30080, 64);
			tc = new TSConsumer(tbm, videoRenderer);
			tct = new Thread(tc);
			tct.setPriority(Thread.MAX_PRIORITY);
			tct.start();
		}
		if (!DemuxPlayerConfig.debugDoNothing) {
			// default init with the example callbacks
			setCallbacks(new MelnezaNativePlayerCallbacksExample());
		}
		// Assign singleton the last created object, for use in static functions
		MelnezaNativePlayer.singleton = this;
	}
	
	// constructors
	
	public MelnezaNativePlayer(Context context) {
		super(context);
		construct();
	}
	public MelnezaNativePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct();
	}
	
	public void setCallbacks(MelnezaNativePlayerCallbacks cb) {
		callbacks = cb;
	}
	
	/////////////////// callbacks from the native layer ///////////////////////
	
	public void onCaptionShow(long pts, byte[] encodedCaption) {
		// The native layer calls these forwarders. callbacks is null after close(), and stays null
		// from construction when debugDoNothing is set, so each forwarder checks it first.
		if (callbacks != null)
			callbacks.onCaptionShow(pts, encodedCaption);
	}
	
	public void onVideoStartStreaming() {
		if (callbacks != null)
			callbacks.onVideoStartStreaming();
	}
	
	public void onVideoStopStreaming() {
		if (callbacks != null)
			callbacks.onVideoStopStreaming();
	}
	
	public void onAudioStartStreaming() {
		if (callbacks != null)
			callbacks.onAudioStartStreaming();
	}
	
	public void onAudioStopStreaming() {
		if (callbacks != null)
			callbacks.onAudioStopStreaming();
	}
	
	public void onTimeLooped() {
		if (callbacks != null)
			callbacks.onTimeLooped();
	}
	
	public void onEPGReady() {
		if (callbacks != null)
			callbacks.onEPGReady();
	}
	
	public void onServiceName(byte[] serviceName, int remoteKeyID) {
		if (callbacks != null)
			callbacks.onServiceName(serviceName, remoteKeyID);
	}
	
	public void onNetworkName(byte[] networkName) {
		if (callbacks != null)
			callbacks.onNetworkName(networkName);
	}
	
	public void onVideoAspectRatioChanged(int aspectRatio) {
		if (callbacks != null)
			callbacks.onVideoAspectRatioChanged(aspectRatio);
	}
	
	public void onVideoSizeChanged(int videoSize) {
		if (callbacks != null)
			callbacks.onVideoSizeChanged(videoSize);
	}
	
	public void onBufferingUpdate(int percent) {
		if (callbacks != null)
			callbacks.onBufferingUpdate(percent);
	}
	
	public void onError(int errno) {
		if (callbacks != null)
			callbacks.onError(errno);
	}
	
	public void onSurfaceChanged() {
		if (callbacks != null)
			callbacks.onSurfaceChanged();
	}
	
	/** Schedules a frame render request when USE_onVideoFrame is enabled.
	 */
	public void onVideoFrame() {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "onVideoFrame()");
		// Without USE_onVideoFrame, a frame notice from the native layer does not trigger a
		// render.
		if (DemuxPlayerConfig.USE_onVideoFrame)
			requestRender();
	}
	
	////////////////////// library method overrides //////////////////////////
	
	public void selectAudio(int audioID) {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "selectAudio(" + audioID + ")");
		NDKselectAudio(audioID);
	}
	
	public void selectAspectRatio(int aspectRatioMode) {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "selectAspectRatio(" + aspectRatioMode + ")"); 
		NDKselectAspectRatio(aspectRatioMode);
	}
	
	public void init() {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "init()");
		if (!DemuxPlayerConfig.debugDoNothing) {
			// With debugDoNothing set, init() only logs, and no renderer setup happens.
			super.init();
			invalidate();
		}
	}
	
	/** Both values are packed into one integer: rate in the low 16 bits, samples in the high 16 bits. */
	public void startAudioTrack(int rateAndSamples) {
		// The low 16 bits carry the rate and the high 16 bits the sample count, so 44100 Hz with
		// 1024 samples arrives as 0x0400AC44. A rate above 65535 cannot be carried.
		int rate = (rateAndSamples & 0xFFFF);
		// The mask drops any sign bits from the arithmetic shift, so samples is always in
		// 0..65535.
		int samples = ((rateAndSamples >> 16) & 0xFFFF);
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "startAudioTrack(" + rate + ", " + samples + ")");
		if (!DemuxPlayerConfig.debugDoNothing)
			super.startAudioTrack(rate, samples);
	}
	
	////////////////////// library interface ///////////////////////////
	
	public int open(String url) {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "open()");
		return 0;
	}
	public void close() { 
		if (!DemuxPlayerConfig.debugDoNothing) {
			if (tc != null) {
				if (DemuxPlayerConfig.debugLogEnabled)
					Logger.d("MelnezaNativePlayer", "call tc.stop()"); 
				// Stop the consumer before super.stop() and NDKend(), so that no queued TS data is
				// handed to videoRenderer once it is torn down.
				tc.stop();
				if (DemuxPlayerConfig.debugLogEnabled)
					Logger.d("MelnezaNativePlayer", "call tct.join()"); 
				// Interrupt the consumer thread in case it is blocked, then wait for it to end.
				tct.interrupt();
				try {
					// After join returns, the consumer thread no longer touches tbm or
					// videoRenderer, so it is safe to tear them down next.
					tct.join();
				} catch (Exception ex) {
					// ignore
				}
			}
			if (DemuxPlayerConfig.debugLogEnabled)
				Logger.d("MelnezaNativePlayer", "super.stop()");
			super.stop();
			if (DemuxPlayerConfig.debugLogEnabled)
				Logger.d("MelnezaNativePlayer", "NDKend()");
			NDKend();
			if (DemuxPlayerConfig.debugLogEnabled)
				Logger.d("MelnezaNativePlayer", "close() done");
		}
		// This runs even when debugDoNothing is set, so the references are always dropped. After
		// close, tbm is null and writeTS() sends data straight to the demuxer.
		cleanUp();
	}
	
	public int play(double fps_unused, int ASTrack, int VSTrack, int TTTrack, int ResLimitConfig, int PESBufferTime, boolean AudioOnly) {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "play()");
		NDKstart(ResLimitConfig, PESBufferTime, AudioOnly);
		videoRenderer.start();
		return 0;
	}
	
	/** Passes TS data on, either through the buffer queue or directly to the demuxer.
	 *  
	 *  @param buffer TS data
	 *  @param offset into buffer where to start reading
	 *  @param limit is number of bytes to read
	 *  @return limit
	 */
	public int writeTS(byte[] buffer, int offset, int limit) {
		if (!DemuxPlayerConfig.debugDoNothing) {
			if (tbm != null) {
				TSBuffer tb = tbm.acquire();
				// acquire() can return null. That chunk is then dropped, and writeTS() still
				// reports it as written.
				if (tb != null) {
					tb.put(buffer, offset, limit);
					tbm.enqueue(tb);
				} else {
					// buffer manager could not acquire a buffer
					if (DemuxPlayerConfig.debugLogEnabled)
						Logger.d("MelnezaNativePlayer", "writeTS() failed to acquire buffer"); 
				}
			} else {
				videoRenderer.demux(buffer, offset, limit);
			}
		}
		// limit is returned whether the data was queued, demuxed, dropped or ignored under
		// debugDoNothing.
		return limit;
	}
	
	public void start() {
		init();
	}
	
	public void stop() {
		super.stop();
	}
	
	/** Pauses playback and audio. */
	public void pause() {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "pause()");
		NDKpause(true);
		// audioRenderer can be null, for example before any audio track is started, so pause and
		// resume skip it.
		if (audioRenderer != null)
			audioRenderer.pause(true);
	}
	
	/** Resumes playback and audio. */
	public void resume() {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "resume()");
		// unpause audio
		if (audioRenderer != null)
			audioRenderer.pause(false);
		// unpause native playback
		NDKpause(false);
		
		videoRenderer.resetViewport();
	}
	
	/** Restarts native playback. 
	 */
	public void restart() {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "restart()");
		NDKrestart();
	}
	
	/** Resets the native playback clock.
	 */
	public void resetClock() {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "resetClock()");
		NDKresetClock();
	}
	
	/** Resets the audio renderer, if there is one. */
	public void resetAudio() {
		if (audioRenderer != null)
			audioRenderer.reset();
	}
	
	/** Not supported.
	 *  
	 *  @param vctMode
	 * @return 0 to indicate no error.
	 */
	public int setVideoMode(int vctMode) {
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("MelnezaNativePlayer", "setVideoMode()");
		return 0;
	}
	
	/** 
	 * @return always false
	 */
	public boolean isPlaying() {
		return false;
	}

	
	//////////////////////// not library classes, but static functions ////////////////////////////
		
	public static String getVersion() {
		DemuxPlayerConfig.load();
		return NDKgetVersion();
	}
    
}

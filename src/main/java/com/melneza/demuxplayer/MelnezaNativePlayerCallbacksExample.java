/*
 * Implements every player callback by writing its name, and for some its numeric argument, to the
 * debug log, so a player can run without app-specific handling.
 */
package com.melneza.demuxplayer;

/** Default callbacks: only log what the native layer reports. */
public class MelnezaNativePlayerCallbacksExample implements MelnezaNativePlayerCallbacks {
	
	static final String TAG = "MelnezaNativePlayerCallbacks";
	
	private void log(String msg) {
		// Nothing is logged unless DemuxPlayerConfig.debugLogEnabled is set, so with it off every
		// callback does nothing.
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d(TAG, msg);
	}
	
	/**
	 * Only the timestamp is logged; the encoded caption bytes are ignored.
	 */
	public void onCaptionShow(long pts, byte[] encodedCaption) { log("onCaptionShow(" + pts + ")"); }
	public void onVideoStartStreaming() { log("onVideoStartStreaming()"); }
	public void onVideoStopStreaming() { log("onVideoStopStreaming()"); }
	public void onAudioStartStreaming() { log("onAudioStartStreaming()"); }
	public void onAudioStopStreaming() { log("onAudioStopStreaming()"); }
	public void onTimeLooped() { log("onTimeLooped()"); }
	public void onEPGReady() { log("onEPGReady()"); }
	/**
	 * The service name bytes are not logged, only the key ID.
	 */
	public void onServiceName(byte[] serviceName, int remoteKeyID) { log("onServiceName(" + remoteKeyID + ")"); }
	public void onNetworkName(byte[] networkName) { log("onNetworkName()"); }
	public void onVideoAspectRatioChanged(int aspectRatio) { log("onVideoAspectRatioChanged(" + aspectRatio + ")"); }
	public void onVideoSizeChanged(int videoSize) { log("onVideoSizeChanged(" + videoSize + ")"); }
	public void onBufferingUpdate(int percent) { log("onBufferingUpdate(" + percent + ")"); }
	public void onError(int errno) { log("onError(" + errno + ")"); }
	public void onSurfaceChanged() { log("onSurfaceChanged()"); }
}

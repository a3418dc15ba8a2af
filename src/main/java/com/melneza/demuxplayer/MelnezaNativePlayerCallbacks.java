/*
 * Declares the events a player reports: caption display, start and stop of video and audio
 * streaming, stream names, picture changes, buffering progress and errors.
 */
package com.melneza.demuxplayer;

public interface MelnezaNativePlayerCallbacks {
	void onCaptionShow(long pts, byte[] encodedCaption);
	void onVideoStartStreaming();
	void onVideoStopStreaming();
	void onAudioStartStreaming();
	void onAudioStopStreaming();
	void onTimeLooped();
	void onEPGReady();
	void onServiceName(byte[] serviceName, int remoteKeyID);
	void onNetworkName(byte[] networkName);
	void onVideoAspectRatioChanged(int aspectRatio);
	void onVideoSizeChanged(int videoSize);
	void onBufferingUpdate(int percent);
	void onError(int errno);
	void onSurfaceChanged();
}

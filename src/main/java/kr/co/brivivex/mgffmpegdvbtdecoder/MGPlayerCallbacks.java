/*
 * Passes buffering percentages from the player to RecoverPlayer through SetPesBuffering and
 * ignores every other callback.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import com.melneza.demuxplayer.MelnezaNativePlayerCallbacks;

/** Feeds the player's PES buffering figure to the RecoverPlayer watchdog. */
public class MGPlayerCallbacks implements MelnezaNativePlayerCallbacks {
	
	private RecoverPlayer recover;
	
	MGPlayerCallbacks(RecoverPlayer recover) {
		this.recover = recover;
	}
	
	/**
	 * Reports 0 buffering to RecoverPlayer, the same as a 0 percent update.
	 */
	public void reset() {
		recover.SetPesBuffering(0);
	}
	
	public void onBufferingUpdate(int percent) {
		// The percent is passed on as received, with no range check here.
		recover.SetPesBuffering(percent);
	}
	
	/**
	 * Left empty, because this implementation reacts only to buffering.
	 */
	public void onCaptionShow(long pts, byte[] encodedCaption) {}
	public void onVideoStartStreaming() {}
	public void onVideoStopStreaming() {}
	public void onAudioStartStreaming() {}
	public void onAudioStopStreaming() {}
	public void onTimeLooped() {}
	public void onEPGReady() {}
	public void onServiceName(byte[] serviceName, int remoteKeyID) {}
	public void onNetworkName(byte[] networkName) {}
	public void onVideoAspectRatioChanged(int aspectRatio) {}
	public void onVideoSizeChanged(int videoSize) {}
	public void onError(int errno) {}
	public void onSurfaceChanged() {}
}

package com.melneza.demuxplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** GLSurfaceView that draws the demuxer's video and owns the AudioRenderer. */
public class VideoGLSurfaceView extends GLSurfaceView {
	
	VideoRenderer videoRenderer;
	AudioRenderer audioRenderer;
	
	public VideoGLSurfaceView(Context context) {
		super(context);
		videoRenderer = new VideoRenderer(this);
	}
	
	public VideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoRenderer = new VideoRenderer(this);
	}
	
	public void init() {
		// Must precede setRenderer; GLSurfaceView rejects it afterwards.
		setEGLContextClientVersion(2);
		setRenderer(videoRenderer);
		// VideoRenderer.start() renders continuously unless onVideoFrame requests the frames
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	/** Starts the Java audio path (stereo) when OpenSL is not used. */
	public void startAudioTrack(int rate, int samples) {
		if (DemuxPlayerConfig.useAudioRenderer && DemuxPlayerConfig.isAudioEnabled()) {
			// A previous renderer is stopped before its replacement is started.
			if (audioRenderer != null)
				audioRenderer.stop();
			audioRenderer = new AudioRenderer(rate, 2, samples);
			Thread t = new Thread(audioRenderer);
			t.setPriority(DemuxPlayerConfig.audioRendererThreadPriority);
			t.start();
		}
	}
	
	public void stop() {
		// Stops both paths; the audio renderer is dropped so the next startAudioTrack makes a new
		// one.
		videoRenderer.stop();
		if (audioRenderer != null) {
			audioRenderer.stop();
			audioRenderer = null;
		}
	}
}

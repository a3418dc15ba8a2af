/*
 * A GLES20VideoRenderer that takes frames from a native demuxer. createReader supplies a
 * DemuxerYUVReader, which starts the demuxer and reads frame size, serial and aspect from native
 * calls. The GL surface callbacks set up native rendering and, once the surface size is known,
 * call start, which resets the viewport and may switch the GLSurfaceView to continuous rendering.
 * Stream bytes reach native code through demux. waitForSurfaceCreated blocks its caller until
 * onSurfaceChanged has run; mSurfaceCreated is the flag they share.
 */
package com.melneza.demuxplayer;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VideoRenderer extends GLES20VideoRenderer {
	
	GLSurfaceView glview;
	/**
	 * Set to true only at the end of onSurfaceChanged, not in onSurfaceCreated; polled by
	 * waitForSurfaceCreated.
	 */
	private boolean mSurfaceCreated;
	
	VideoRenderer(GLSurfaceView view) {
		glview = view;
		mSurfaceCreated = false;
	}
	
	/**
	 * YUVReader를 디먹서 기반 리더로 오버라이드
	 */
	@Override
	public YUVReader createReader()
	{
		return new DemuxerYUVReader(this);
	}

	@Override 
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);

		// The external storage root path is passed to native initialisation.
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

		// native 초기화
		if (DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", VideoRenderer.onSurfaceCreated");
		if (DemuxPlayerConfig.isVideoEnabled()) {
			NDKonSurfaceCreated(sdcard);
		}
	}

	/**
	 * Returns null instead of throwing when the parent is not a ViewGroup, which ends the
	 * recursion in dumpView.
	 */
	ViewGroup toGroup(ViewParent vg) {
		ViewGroup vv = null;
		try {
			vv = (ViewGroup)vg;
		}
		catch (ClassCastException e) {
			vv = null;
		}
		return vv;
	}
	
	/**
	 * Logs the geometry of v and then of each ancestor, stopping at a null parent or one that is
	 * not a ViewGroup.
	 */
	void dumpView(View v) {
		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", width = " + v.getWidth() + ", height = " + v.getHeight() +
    			", left = " + v.getLeft() + ", right = " + v.getRight() + ", top = " + v.getTop() + ", bottom = " + v.getBottom());
    	ViewParent parent = v.getParent();
    	if (parent != null) {
    		ViewGroup vg = toGroup(parent);
    		if (vg != null)	dumpView(vg);
    	}
	}
	
	@Override
	public void start() {
		super.start();
		
		resetViewport();
		// Continuous rendering is chosen only when USE_onVideoFrame is off.
		if (!DemuxPlayerConfig.USE_onVideoFrame) glview.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);

        if (DemuxPlayerConfig.debugLogEnabled) dumpView(glview);
		
		// native 초기화
		if (DemuxPlayerConfig.isVideoEnabled()) {
			NDKonSurfaceChanged(width, height);
		}
		if (DemuxPlayerConfig.isVideoEnabled()) {
			// start runs on every surface change, not only the first.
			if (glview != null && !DemuxPlayerConfig.debugDisableVideoStartStop) {
				start();
			}
		}
		mSurfaceCreated = true;
	}

	/**
	 * Then draws the current frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl15) {
		super.onDrawFrame(gl15);
	}
	
	void demux(byte[] buf, int start, int length) {
		if (!DemuxPlayerConfig.debugDisableDemux) {
			// The range of buf from start, length bytes long, goes to native code unless config
			// disables demuxing.
			NDKdemux(buf, start, length);
		}
	}
	
	// 서피스가 준비될 때까지 50ms 간격으로 최대 약 3초 대기
	void waitForSurfaceCreated() {
		if (DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer", "waitForSurfaceCreated()");
		// retry starts at 60 and is decremented before the loop, giving at most 59 checks with 50
		// ms sleeps, about 2.95 s. If the flag is seen on the last pass, retry is still positive
		// and "done" is logged; a timeout leaves retry at 0. Interrupts are swallowed and the wait
		// goes on.
		int retry = 60;
		--retry;
		while (retry > 0) {
			if (mSurfaceCreated) break;
			else {
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
				}
			}
			--retry;
		}
		if (DemuxPlayerConfig.debugLogEnabled) {
			if (retry > 0) {
				Logger.d("DemuxPlayer", "waitForSurfaceCreated() done");
			}
			else Logger.d("DemuxPlayer", "waitForSurfaceCreated() timeout");
		}
	}
	
	//////////////////////
	// native 메소드
	@SuppressWarnings("public-member")
	public native void NDKonSurfaceCreated(String sdcard);
    @SuppressWarnings("public-member")
	public native void NDKonSurfaceChanged(int width, int height);
	@SuppressWarnings("public-member")
	public native void NDKonSurfaceDestroyed();
    @SuppressWarnings("public-member")
	public native void NDKdemux(byte[] buf, int start, int length);    
    @SuppressWarnings("public-member")
    public native void NDKdemuxerStart(String mediaUrl, boolean enableAudio);
	@SuppressWarnings("public-member")
	public native int  NDKdemuxerGetSerial();
    @SuppressWarnings("public-member")
	public native int  NDKdemuxerGetWidth();
    @SuppressWarnings("public-member")
	public native int  NDKdemuxerGetHeight();
    @SuppressWarnings("public-member")
	public native float  NDKdemuxerGetAspectW();
    @SuppressWarnings("public-member")
	public native float  NDKdemuxerGetAspectH();
	//////////////////////
	
	
	class DemuxerYUVReader extends YUVReader {
		VideoRenderer videoRenderer;
		
		DemuxerYUVReader(VideoRenderer vRenderer) {
			// The DVBH profile presets a 4:3 aspect, which read overwrites with the native values.
			if (DemuxPlayerConfig.profile == DemuxPlayerConfig.DVBH) {
				mAspectW = 4.0F;
				mAspectH = 3.0F;
			}
			videoRenderer = vRenderer;
			if (DemuxPlayerConfig.isVideoEnabled()) {
				// The audio flag is the inverse of useAudioRenderer: native audio is requested
				// only when the audio renderer setting is off.
				VideoRenderer.this.NDKdemuxerStart("", DemuxPlayerConfig.useAudioRenderer ? false : true);
			}
		}

		@Override
		boolean readIf() {
			// Once a nonzero size is known, readIf makes no further native call.
			if (mWidth != 0 && mHeight != 0) return true;
			else return read();
		}
		
		@Override
		boolean read(){
			mSerial = VideoRenderer.this.NDKdemuxerGetSerial();
            // When the size is first unknown, it is fetched here and then fetched again below. A
            // change is logged and adopted. A zero from native is adopted too, so the next readIf
            // queries again.
            if (mWidth == 0 || mHeight == 0) {
            	mWidth = VideoRenderer.this.NDKdemuxerGetWidth();
            	mHeight = VideoRenderer.this.NDKdemuxerGetHeight();
            }

            if (mWidth != 0 && mHeight != 0) {
            	int newWidth = VideoRenderer.this.NDKdemuxerGetWidth();
            	int newHeight = VideoRenderer.this.NDKdemuxerGetHeight();
                if (newWidth != mWidth || newHeight != mHeight) {
                	if (DemuxPlayerConfig.debugLogEnabled) Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", ### DemuxerYUVReader.read() : mWidth = " + newWidth + ", mHeight = " + newHeight);
                }
                mWidth = newWidth;
                mHeight = newHeight;
            }
			
            // The aspect is taken from native on every read and replaces any preset.
            mAspectW = VideoRenderer.this.NDKdemuxerGetAspectW();
            mAspectH = VideoRenderer.this.NDKdemuxerGetAspectH();
            return true;
        }
	}	
}

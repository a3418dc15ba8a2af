/*
 * Draws decoded YUV video frames on a GLSurfaceView by passing a frame adapter to the shader
 * methods of the superclass. A reader made by createReader() in start() supplies frames, sizes,
 * aspect ratios and plane buffers. Each access runs inside an acquire()/release() pair on this
 * object, which acts as the YUVReaderOwner. A changed frame serial signals a new frame. In
 * continuous mode, onDrawFrame polls the reader on the GL thread until the serial changes. Drawing
 * and surface changes run between NDKlockYUV(true) and NDKlockYUV(false) calls.
 */
package com.melneza.demuxplayer;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class GLES20VideoRenderer extends MgGLYUVShader implements GLSurfaceView.Renderer, YUVReaderOwner {
    
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    private float defaultAspectW = 16.f;
    private float defaultAspectH = 9.f;
    /**
     * Starts at -1, so the first serial seen counts as new, including the 0 that is returned when
     * there is no reader.
     */
    private int lastSerial = -1;
    private GLES20VYUVVideoFrame yuv;
    protected YUVReader mReader = null;
    private Mutex mReaderMutex = null;
    private final boolean doAR = false;
    /**
     * Written by stop() on the caller's thread and read by the polling loops on the GL thread.
     */
    private volatile boolean stopped = false;
    
    public GLES20VideoRenderer() {
    	yuv = new GLES20VYUVVideoFrame(this);
    	if (DemuxPlayerConfig.debugLogEnabled)
    		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", GLES20VideoRenderer");
    }
    
    public abstract YUVReader createReader();
    
    /**
     * Returns the current reader with no locking, and release() does nothing. Callers must still
     * null-check the result, because stop() sets mReader to null.
     */
    public YUVReader acquire() { 
    	return mReader;
    }
    public void release() {    	
    }
    
    /**
     * Reuses an existing reader, so calling start() twice creates only one.
     */
    public void start() {
    	if (mReader == null)
    		mReader = createReader();
    	stopped = false;
    }
    
    /**
     * After this, the frame adapter falls back to serial 0, zero size and null buffers, and the
     * polling loops exit on the flag.
     */
    public void stop() {
    	stopped = true;
    	
    	acquire();
    	mReader = null;
    	release();
    }
    
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        super.onSurfaceCreated(glUnused, config);
    }
    
    public void updateViewport() {
    	if (yuv != null) 
    		super.updateViewport(yuv);
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
    	
    	// Make sure no TS is coming while we handle surface changes
    	NDKlockYUV(true);
    	
    	// Get a new frame
    	YUVReader reader = acquire();
    	// Reads a frame before the viewport is recomputed, so the video size used matches the
    	// current frame.
    	if (reader != null) {
    		reader.read();
    		release();
    	}
    	
    	surfaceWidth = width;
    	surfaceHeight = height;
    	
    	if (DemuxPlayerConfig.debugLogEnabled)
    		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", GLES20VideoRenderer.onSurfaceChanged: width=" + width + ", height=" + height);
    	
    	updateViewport();
    	
    	NDKlockYUV(false);    	
    }

    /**
     * Draws only when the serial changed, without polling and without the YUV lock.
     */
    public void onDrawFrame_XXX(GL10 glUnused) {        
    	int serial;
    	if (lastSerial != (serial = yuv.getSerial())) {
    		lastSerial = serial;
    		updateViewport();
    		super.drawFrame(yuv);
    	}
	}

    // Waits until a new frame is available, then draws it
    public void onDrawFrame_ok(GL10 glUnused) {
    	// Same polling as onDrawFrame, but it draws even when the surface size is still zero.
    	int serial;
    	while (!stopped) {
    		YUVReader reader = acquire();
    		if (reader != null) {
    			reader.read();
    			release();
    		}
    		if (lastSerial != (serial = yuv.getSerial())) {
    			lastSerial = serial;
    			break;
    		}
        	try {
        		Thread.sleep(10);
        	} catch (InterruptedException e) {
    		}
    	}
    	
    	if (!stopped)
    		drawFrame();
    }
    
    @Override
    public void onDrawFrame(GL10 glUnused) {
    	if (!DemuxPlayerConfig.USE_onVideoFrame) {
	    	// Ensure we are called only when a frame is available
	    	int serial;
	    	// Blocks the GL thread, reading every 10 ms until the serial changes or stop() is
	    	// called. For example, with lastSerial 3, reads that keep returning serial 3 loop, and
	    	// the first serial 4 breaks out. The frame is drawn only after onSurfaceChanged has
	    	// set a nonzero size.
	    	while (!stopped) {
	    		YUVReader reader = acquire();
	    		if (reader != null) {
	    			reader.read();
	    			release();
	    		}
	    		if (lastSerial != (serial = yuv.getSerial())) {
	    			lastSerial = serial;
	    			break;
	    		}
	        	try {        	
	        		Thread.sleep(10);
	        	} catch (InterruptedException e) {
	    		}
	    	}
	    	
	    	// Draw the frame if we are at the correct size
	    	if (!stopped && surfaceWidth != 0 && surfaceHeight != 0)
	    		drawFrame();
    	} else {
    		// When onVideoFrame is used, each call tries readIf() once and draws whatever frame is
    		// current, without waiting.
    		YUVReader reader = acquire();
    		if (reader != null) {
    			reader.readIf();
    			release();
    		}
    		drawFrame();
    	}
    }
    /**
     * Recomputes the viewport on every draw, so a change in video size or aspect ratio takes
     * effect on the next frame.
     */
    void drawFrame() {
    	if (yuv != null) {
    		// Make sure no TS is coming while we draw
        	NDKlockYUV(true);
        	
            updateViewport();
            super.drawFrame(yuv);
        	
        	NDKlockYUV(false);
        }
    }
    
    public void onDestroy() {    	
    	if (DemuxPlayerConfig.debugLogEnabled)
    		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", GLES20VideoRenderer.onDestroy()");
    	stop();
    	if (DemuxPlayerConfig.debugLogEnabled)
    		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() + ", GLES20VideoRenderer.onDestroy() done");
    }
    
    /**
     * Spin-wait lock: acquire() rechecks inUse every 10 ms inside wait(10) and gives up with
     * InterruptedException if the thread is interrupted before or during the wait.
     */
    class Mutex {
    	boolean inUse = false;
    	
    	public void acquire() throws InterruptedException
    	{
    		if(Thread.interrupted()== true)
    			throw new java.lang.InterruptedException();
    		
    		synchronized(this) {
    			try{
    				while(inUse!=false) {
    					wait(10);
    					if(Thread.interrupted()== true)
    						throw new java.lang.InterruptedException();

    				}
    				inUse = true;
    			}
    			catch(InterruptedException ex)
    			{
    				// An interrupted waiter passes the notification on, so another waiter is not
    				// left waiting for a signal it consumed.
    				this.notify();
    				
    				throw ex;
    			}
    		}
    	}
    	
    	synchronized public void release(){
    		inUse = false;
    		this.notify();
    	}
    }
    
    /**
     * Reads each property through the owner's acquire()/release() pair and falls back to a default
     * when there is no reader: serial and video size 0, aspect 16:9, and null plane buffers.
     */
    class GLES20VYUVVideoFrame extends MgGLYUVShader.YUVVideoFrame {
    	
    	YUVReaderOwner yuvOwner;
    	
    	GLES20VYUVVideoFrame(YUVReaderOwner yuvOwner) {
    		super();
    		this.yuvOwner = yuvOwner;
    	}
    	
    	int getSerial() {
    		int serial = 0;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			serial = reader.getSerial();
    			yuvOwner.release();
    		}    		
    		return serial;
    	}
    	
    	int getVideoWidth() {
    		int videoWidth = 0;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			videoWidth = reader.getWidth();
    			yuvOwner.release();
    		}
    		return videoWidth;
    	}
    	
    	int getVideoHeight() {
    		int videoHeight = 0;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			videoHeight = reader.getHeight();
    			yuvOwner.release();
    		}
    		return videoHeight;
    	}
    	
    	/**
    	 * Surface size comes from the enclosing renderer's fields, which onSurfaceChanged sets.
    	 */
    	int getSurfaceWidth() {
    		return surfaceWidth;
    	}
    	
    	int getSurfaceHeight() {
    		return surfaceHeight;
    	}
    	
    	float getAspectW() {
    		float aspectW = defaultAspectW;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			aspectW = reader.getAspectW();
    			yuvOwner.release();
    		}
    		return aspectW;
    	}
    	
    	float getAspectH() {
    		float aspectH = defaultAspectH;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			aspectH = reader.getAspectH();
    			yuvOwner.release();
    		}
    		return aspectH;
    	}
    	    	
    	ByteBuffer getYBuffer() {
    		ByteBuffer bb = null;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			bb = reader.getYBuffer();
    			yuvOwner.release();
    		}
    		return bb;
    	}
    	
    	ByteBuffer getUBuffer() {
    		ByteBuffer bb = null;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			bb = reader.getUBuffer();
    			yuvOwner.release();
    		}
    		return bb;
    	}
    	
    	ByteBuffer getVBuffer() {
    		ByteBuffer bb = null;
    		YUVReader reader = yuvOwner.acquire();    		
    		if (reader != null) {
    			bb = reader.getVBuffer();
    			yuvOwner.release();
    		}
    		return bb;
    	}    	
    };
}

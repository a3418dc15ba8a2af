/*
 * Displays caption text decoded by ARIBString.arrayToString in a TextView placed in the given
 * parent, and blanks it after a quiet period. showCaption stores the decoded text in captionString
 * and posts a message. The Handler sets the text and reloads lastRenderCounter from autoClearTime.
 * start() launches a thread that ticks every 250 ms; while text is visible and the renderer is not
 * paused, it counts lastRenderCounter down and calls clearCaption at zero. stop() ends that loop,
 * and Destroy() also removes the view.
 */
package com.fenlavo.oneseg.caption;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlavo.brengine.ARIBString;

public class JapanCaptionRenderer {
	static final String TAG = "JapanCaptionRenderer";

	private ViewGroup parentView;
	private TextView captionView;
	private String captionString;
	private int secondCounter;
	private int lastRenderCounter;
	/**
	 * One unit is five 250 ms ticks, so the default of 20 means about 25 seconds without new text.
	 */
	private int autoClearTime;
	private boolean isPaused;
			
	public JapanCaptionRenderer(Context context, ViewGroup view, Object tag){
		captionView = new TextView(context);

		captionView.setCursorVisible(false);
		captionView.setTag(tag);
		captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		captionView.setLayoutParams(tvParams);
		captionView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		captionView.setMaxLines(3);

		parentView = view;
		parentView.addView(captionView);
		autoClearTime = 20;
	}
	
	public void Destroy(){
		stop();
		parentView.removeView(captionView);
		captionView = null;
	}
	
	
	public void start(){
		captionString = "";
		captionView.setText("");
		terminateClear = false;
		(new Thread(captionClear)).start();
	}
	
	public void stop(){
		captionString = "";
		captionView.setText("");
		// Sets the flag only; the running thread notices it after its current sleep and returns.
		terminateClear = true;
	}
	
	public void pause(){
		isPaused = true;
	}
	public void resume(){
		isPaused = false;
	}

	
	private boolean terminateClear;
	/**
	 * The no-argument constructor binds this Handler to the constructing thread's Looper. All
	 * TextView updates, including clears, happen here.
	 */
	private Handler captionHandler = new Handler(){ 
	    @Override
	    public void handleMessage(Message message) {
	        synchronized(this){
	        	if( captionView != null ){
	        		captionView.setText(captionString);
		        	lastRenderCounter = autoClearTime;
	        	}
	        }
	    }
	};
	
	public void showCaption(byte[] string) {
		// The posted message carries nothing, so the handler displays the latest captionString
		// when it runs.
		captionString = ARIBString.arrayToString(string);
			
		Message msg = captionHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = 0;
		msg.arg2 = 0;
		
		captionHandler.sendMessage(msg);
	}
	public void clearCaption() {
		captionString = "";
		
		Message msg = captionHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = 0;
		msg.arg2 = 0;
		
		captionHandler.sendMessage(msg);
	}
	
	private Runnable captionClear = new Runnable(){
		@Override
		public void run() {
			secondCounter = 0;
			while( terminateClear == false ) {
				// counts down the auto clear time once every fifth tick
				if( secondCounter++ >= 4 ){
					secondCounter = 0;
					
					synchronized(this){				
						// Nothing is counted while the text is empty or the renderer is paused.
						if( captionView != null && isPaused == false 
								&& captionView.getText().length() > 0 )
						{
							--lastRenderCounter;
						
							if( lastRenderCounter <= 0 ){
								clearCaption();
							}
						}
					}
				}
				
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void setAutoClearTime(int second){
		autoClearTime = second;
	}
	public int getAutoClearTime(){
		return autoClearTime;
	}


}

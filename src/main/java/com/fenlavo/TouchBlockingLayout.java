/*
 * An overlay FrameLayout that swallows touches while visible. It starts hidden, and startBloking
 * and stopBloking toggle its visibility; isBlocked turns repeated calls into no-ops.
 */
package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class TouchBlockingLayout extends FrameLayout {
	private static final String TAG = "T1Honeycomb.core";
	
	private boolean isBlocked = false;
	
	public TouchBlockingLayout(Context context) {
		super(context);
		UniLog.FUNCTION_CALL(TAG);
		setVisibility(View.GONE);
		isBlocked = false;
	}
	
	public TouchBlockingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		UniLog.FUNCTION_CALL(TAG);
		setVisibility(View.GONE);
		isBlocked = false;
	}

	public TouchBlockingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		UniLog.FUNCTION_CALL(TAG);
		setVisibility(View.GONE);
		isBlocked = false;
	}

	// 보이는 동안 모든 터치 이벤트를 소비한다
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this view, including the initial down
		// event; while GONE it receives none.
		UniLog.FUNCTION_CALL(TAG, event);
		return true;
	}
	
	/**
	 * Only the first call after a release logs and shows the overlay; later calls do nothing until
	 * stopBloking runs.
	 */
	public void startBloking() {
		if (!isBlocked) {
			UniLog.FUNCTION_CALL(TAG);
			UniLog.i(TAG, "###################### BLOCK TOUCH ######################");
			setVisibility(View.VISIBLE);
			isBlocked = true;
		}
	}
	
	public void stopBloking() {
		if (isBlocked) {
			UniLog.FUNCTION_CALL(TAG);
			UniLog.i(TAG, "********************** RELEASE TOUCH **********************");
			setVisibility(View.GONE);
			isBlocked = false;
		}
	}
}

/*
 * A FrameLayout that refuses a pressed state pushed down from its parent: setPressed drops a true
 * value whenever the parent is already pressed, while false always passes through.
 */
package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class IsolateSelectedLayout extends FrameLayout {
	private final String TAG = "T1Honeycomb.core";
	
	public IsolateSelectedLayout(Context context) {
		super(context);
	}

	public IsolateSelectedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IsolateSelectedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 부모가 눌린 상태일 때는 눌림 상태를 전달받지 않는다
	@Override
	public void setPressed(boolean pressed) {
		UniLog.FUNCTION_CALL(TAG, pressed);
		// The parent is cast to View. When pressed is false, the short-circuit skips the parent
		// lookup, so releasing always clears the state.
		if (!pressed || !((View) getParent()).isPressed()) {
			super.setPressed(pressed);
		}
	}
}

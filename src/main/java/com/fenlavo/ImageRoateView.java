/*
 * An ImageView subclass with no added behaviour; its three constructors only pass their arguments
 * to the matching ImageView constructors, for code or layout inflation.
 */
package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageRoateView extends ImageView {

	public ImageRoateView(Context context) {
		super(context);
	}
	
	public ImageRoateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageRoateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

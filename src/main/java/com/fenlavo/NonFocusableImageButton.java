/*
 * An ImageButton that turns focusability off in each constructor, after the superclass has applied
 * any XML attributes, so a layout attribute cannot turn it back on.
 */
package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class NonFocusableImageButton extends ImageButton {
	
	public NonFocusableImageButton(Context context) {
		super(context);
		setFocusable(false);
	}

	public NonFocusableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	public NonFocusableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}
}

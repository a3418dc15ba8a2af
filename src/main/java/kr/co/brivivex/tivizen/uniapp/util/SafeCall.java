/*
 * Wraps common calls on message handlers, views, text and image views, compound buttons and
 * progress bars so that a null target is skipped instead of throwing. A skipped call may log a
 * warning, and methods with a result then return false or null; the other arguments are passed on
 * unchecked. Logging depends on nullLogging, which starts false and is not changed here, so null
 * targets are normally ignored silently.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.DecisionQuery;
import com.fenlavo.MessageHandler;

public final class SafeCall {
	/**
	 * When true, each skipped null call writes a warning under TAG.
	 */
	private static boolean nullLogging = false;
	private static final String TAG = "T1Honeycomb.core";

	/*
	 * Defensive Null Check in a method
	 * Use the following methods instead of calling methods directly in the case that 'this' reference value can be
	 * null.
	 */

	private static void logReferenceWasNull() {
		if (nullLogging) {
			UniLog.w(2, TAG, "$$$$ SafeCall detect null $$$$");
		}
	}
	
	/*
	 * MessageHandler
	 */

	public static boolean handleMessage(MessageHandler target, Message msg) {
		// A null target counts as not handled and returns false.
		boolean res = false;
		if (target == null) {
			logReferenceWasNull();
		} else {
			res = target.handleMessage(msg);
		}
		return res;
	}	
	
	/* ********************************* 
	/*	DecisionQuery 
	/*	- always reports code 0
	/********************************* */
	public static int getCode(DecisionQuery dQuery) {
		return 0;
	}
	
	
	/* *********************************
	/*	View
	/************************************** */
	public static void setTag(View v, Object tag) {
		if (v == null) {
			logReferenceWasNull();
			return;
		}
		v.setTag(tag);
	}

	public static void setTag(View v, int key, Object tag) {
		if (v == null) {
			logReferenceWasNull();
			return;
		}
		v.setTag(key, tag);
	}

	public static Object getTag(View v) {
		Object res = null;
		if (v == null) {
			logReferenceWasNull();
		} else {
			res = v.getTag();
		}
		return res;
	}

	public static Object getTag(View v, int key) {
		Object res = null;
		if (v == null) {
			logReferenceWasNull();
		} else {
			res = v.getTag(key);
		}
		return res;
	}

	public static void setClickable(View v, boolean clickable) {
		if (v == null) {
			logReferenceWasNull();
		} else {
			v.setClickable(clickable);
		}
	}

	public static void setEnabled(View v, boolean enabled) {
		if (v == null) {
			logReferenceWasNull();
		} else {
			v.setEnabled(enabled);
		}
	}
	
	public static void setPressed(View v, boolean pressed) {
		if (v == null) {
			logReferenceWasNull();
		} else {
			v.setPressed(pressed);
		}
	}	

	public static void setOnClickListener(View v, View.OnClickListener onClick) {
		if (v == null) {
			logReferenceWasNull();
		} else {
			v.setOnClickListener(onClick);
		}
	}

	public static void setVisibility(View v, int visibility) {
		if (v == null) {
			logReferenceWasNull();
		} else {
			v.setVisibility(visibility);
		}
	}	
	
	/* *********************************
	/*	TextView
	/************************************** */
	// Set text with given string
	// If input string is null, text is set with ' ' character. 
	public static void setText(TextView tv, String newText) {
		if (tv == null) {
			logReferenceWasNull();
		} else {
			if (newText == null) {
				newText = " ";
			}
			tv.setText(newText);
		}
	}
	
	/**
	 * A resource id of 0 is treated as no text and shows a single space, as the String overload
	 * does for null; any other id must name a string resource, or TextView throws.
	 */
	public static void setText(TextView tv, int newText) {
		if (tv == null) {
			logReferenceWasNull();
		} else {
			if (newText == 0) {
				tv.setText(" ");
			} else {
				tv.setText(newText);	
			}
		}
	}	
	
	/* *********************************
	/*	ImageView
	/************************************** */
	public static void setImageResource(ImageView iv, int resId) {
		if (iv == null) {
			logReferenceWasNull();
		} else {
			iv.setImageResource(resId);
		}
	}
	
	public static void setImageDrawable(ImageView iv, Drawable d) {
		if (iv == null) {
			logReferenceWasNull();
		} else {
			iv.setImageDrawable(d);
		}
	}	
	
	/**
	 * Unlike the other wrappers, this skips without logging, and it also does nothing for
	 * animation id 0. The view is made visible after the animation is attached so it is drawn and
	 * the animation can play.
	 */
	public static void startImageViewAnimation(Activity acti, ImageView imageView, int animId) {
		if (imageView != null && animId != 0) {
			Animation imageViewAnim = AnimationUtils.loadAnimation(acti, animId);
			imageView.setAnimation(imageViewAnim);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pairs with startImageViewAnimation: removes the animation and hides the view while it keeps
	 * its layout space.
	 */
	public static void stopImageViewAnimation(ImageView imageView) {
		if (imageView != null) {
			imageView.clearAnimation();
			imageView.setVisibility(View.INVISIBLE);
		}
	}	
	
	/* *********************************
	/*	CompoundButton
	/************************************** */
	public static void setChecked(CompoundButton v, boolean checked) {
		if (v == null) {
			logReferenceWasNull();
		} else {
			v.setChecked(checked);
		}
	}
	
	/* *********************************
	/*	ProgressBar
	/************************************** */
	public static void setProgress(ProgressBar pb, int progress) {
		if (pb == null) {
			logReferenceWasNull();
		} else {
			// The ProgressBar itself clamps the value to the range 0 to max.
			pb.setProgress(progress);
		}
	}
	
	public static void setMax(ProgressBar pb, int max) {
		if (pb == null) {
			logReferenceWasNull();
		} else {
			pb.setMax(max);
		}
	}	
}

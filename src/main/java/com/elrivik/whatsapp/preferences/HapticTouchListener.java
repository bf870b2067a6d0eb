package com.elrivik.whatsapp.preferences;

import android.view.MotionEvent;
import android.view.View;

/**
 * Performs the given haptic feedback constant when a touch goes down, and lets the touch go on
 * to the view's click.
 */
public class HapticTouchListener implements View.OnTouchListener {

	private final int feedbackConstant;

	public HapticTouchListener(int feedbackConstant) {
		this.feedbackConstant = feedbackConstant;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			v.performHapticFeedback(feedbackConstant);
		return false;
	}
}

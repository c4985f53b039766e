package com.solnomex.account;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.solnomex.utils.ResourceHelper;

/**
 * Tints a pressed button and clears the tint on release, as AccountRegist does. Returns false so
 * the click listener still fires.
 */
final class MotifyPasswordTouchListener implements View.OnTouchListener {
	final MotifyPassword activity;

	MotifyPasswordTouchListener(MotifyPassword activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				Drawable dr = v.getBackground().mutate();
				dr.setColorFilter(activity.getResources().getColor(ResourceHelper.getIdentifier(activity,
						"R.color.ml_tt_action_ontouch")), PorterDuff.Mode.SRC_ATOP);
				v.setBackgroundDrawable(dr);
			} catch (Exception e) {
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.getBackground().clearColorFilter();
		}
		return false;
	}
}

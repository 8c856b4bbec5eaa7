/*
 * Slides a view in or out of a LinearLayout by animating its right margin between 0 and minus its
 * width, requesting a parent relayout each frame. hide and show set the start margin, end margin
 * and final visibility, then start this same instance on the view. The frame that reaches 1.0
 * applies the end margin and visibility.
 */
package com.ixdatia.gui.controls.widgets;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class SlideAnimation extends Animation {
	public static final String TAG = "SlideAnimation";

	private View view;
	private int margin_start;
	private int margin_end;
	private boolean is_ended = false;
	private int end_visibility;
	private LinearLayout.LayoutParams layout_params;

	public SlideAnimation(View view, long duration) {
		this.view = view;
		setDuration(duration);
		// The view's layout params must be LinearLayout.LayoutParams, or this cast throws.
		layout_params = (LinearLayout.LayoutParams) view.getLayoutParams();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			// Linear interpolation. For example, when hiding a 300 px view, start is 0 and end is
			// -300, so at 0.5 the margin is -150.
			layout_params.rightMargin = margin_start + ((int) ((margin_end - margin_start) * interpolatedTime));
			view.getParent().requestLayout();
		} else {
			// The flag limits the end step to the first call that reaches 1.0.
			if (!is_ended) {
				layout_params.rightMargin = margin_end;
				view.getParent().requestLayout();
				view.setVisibility(end_visibility);
				is_ended = true;
			}
		}

	}

	public void hide() {
		Log.d(TAG, "hide()");
		view.clearAnimation();
		// The view is made visible first so the slide can be seen even if it was GONE; the final
		// visibility is applied when the animation ends.
		view.setVisibility(View.VISIBLE);
		margin_start = 0;
		margin_end = - view.getWidth();
		end_visibility = View.GONE;
		view.startAnimation(this);
		
		// On releases before Honeycomb, the parent is also invalidated so that it redraws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			View parent = (View)view.getParent();
			parent.invalidate();
		}
	}

	public void show() {
		Log.d(TAG, "show()");
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		margin_start = - view.getWidth();
		margin_end = 0;
		end_visibility = View.VISIBLE;
		view.startAnimation(this);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			View parent = (View)view.getParent();
			parent.invalidate();
		}
	}
}

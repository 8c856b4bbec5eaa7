package com.ixdatia.gui.controls.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container of the map that reports touch moves, so views following the camera can be refreshed
 * while the map is dragged. Touches are passed on unchanged.
 */
public class MapFragmentLayout extends FrameLayout {

	public interface OnMotionChangeListener {
		void onMotionChange();
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null turns reporting off.
	 */
	private OnMotionChangeListener listener;

	public MapFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMotionChangeListener(OnMotionChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is passed on first, and its result is returned as is, so gestures behave as
		// without this layout.
		boolean handled = super.dispatchTouchEvent(ev);
		// Reported after the map has handled the move, so the listener sees the new camera.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null)
			listener.onMotionChange();
		return handled;
	}
}

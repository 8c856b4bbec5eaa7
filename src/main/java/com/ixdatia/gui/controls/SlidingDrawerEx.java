package com.ixdatia.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * Sliding drawer used by the widget drawers; handle, content and listeners are the platform's.
 */
public class SlidingDrawerEx extends SlidingDrawer {

	public SlidingDrawerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both constructors are kept so the drawer can be inflated from layouts with or without a
	 * default style.
	 */
	public SlidingDrawerEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

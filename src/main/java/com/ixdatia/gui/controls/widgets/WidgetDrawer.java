/*
 * Layout wrapper that moves one child into a sliding drawer's content area; the child is named by
 * the first attribute of the WidgetDrawer styleable. The constructor inflates the drawer layout,
 * swaps the handle arrow on open and close, and reads the required content id. onFinishInflate
 * then moves the child declared inside this element into the drawer container.
 */
package com.ixdatia.gui.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixdatia.gui.controls.SlidingDrawerEx;
import com.ixdatia.hunting.R;

public class WidgetDrawer extends LinearLayout {
	public static final String TAG = "WidgetDrawer";
	private SlidingDrawerEx drawer;
	private LinearLayout container;
	private int content_id;

	public void setOpened(boolean open) {
		if (open) {
			drawer.open();
		} else {
			drawer.close();
		}
	}

	public boolean isOpened() {
		return drawer.isOpened();
	}

	public WidgetDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = inflate(context, R.layout.view_widget_drawer, this);
		drawer = (SlidingDrawerEx) view.findViewById(R.id.sliding_drawer);
		container = (LinearLayout) view.findViewById(R.id.content);
		// The drawer handle must be an ImageButton. It shows a left arrow when the drawer is
		// closed and a right arrow when it is open.
		drawer.setOnDrawerCloseListener(new SlidingDrawerEx.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				Log.d(TAG, "onDrawerClosed()");
				((ImageButton)drawer.getHandle()).setImageResource(R.drawable.drawerhandle_arrow_left);
			}
		});
		drawer.setOnDrawerOpenListener(new SlidingDrawerEx.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				Log.d(TAG, "onDrawerOpened()");
				((ImageButton)drawer.getHandle()).setImageResource(R.drawable.drawerhandle_arrow_right);
			}
		});

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WidgetDrawer);

		// A value of 0 means the attribute is missing, so layouts without it are rejected with an
		// exception.
		content_id = a.getResourceId(0, 0);
		if (content_id == 0) {
			throw new IllegalArgumentException("The content attribute is required.");
		}

		a.recycle();
	}

	protected void onFinishInflate() {
		Log.d(TAG, "onFinishInflate()");
		// Runs after the XML children have been added, so the content child exists here. It is
		// removed from this layout before being added to the container, because a view can have
		// only one parent.
		View content = findViewById(content_id);
		if (content != null) {
			removeView(content);
			container.addView(content);
		} else {
			Log.d(TAG, "content == null");
		}
	}
}

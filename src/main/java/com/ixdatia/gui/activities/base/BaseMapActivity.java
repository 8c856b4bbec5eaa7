package com.ixdatia.gui.activities.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.hunting.R;

/**
 * Base of the map screens. support-v4 r7 has no FragmentActivity.onResumeFragments(), so it is
 * declared here and called once the activity and its fragments are resumed. A screen that is a
 * GestureDetector.OnGestureListener gets the gestures made on the map (R.id.map), in map view
 * coordinates; touches on views over the map (buttons, widgets) are not passed on.
 */
public abstract class BaseMapActivity extends BaseActivity {
	private GestureDetector gesture_detector;
	private boolean gesture_on_map = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only screens that implement the listener get a detector; otherwise it stays null and
		// touches pass through untouched.
		if (this instanceof GestureDetector.OnGestureListener) {
			gesture_detector = new GestureDetector(this, (GestureDetector.OnGestureListener) this);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// onPostResume runs once the fragments are resumed, so it stands in for onResumeFragments.
		onResumeFragments();
	}

	protected void onResumeFragments() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View map_view = findViewById(R.id.map);
		if ((gesture_detector != null) && (map_view != null)) {
			// The map decision is made once per gesture, on ACTION_DOWN. Later events of that
			// gesture follow it even when the finger leaves the map.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				View target = findTouchTarget(getWindow().getDecorView(), ev.getRawX(), ev.getRawY());
				// The gesture is on the map only when the point lies inside the map and the
				// topmost clickable view there is the map, one of its children, or none.
				gesture_on_map = isInside(map_view, ev.getRawX(), ev.getRawY()) && ((target == null) || isDescendant(target, map_view));
			}
			if (gesture_on_map) {
				int[] location = new int[2];
				map_view.getLocationOnScreen(location);
				MotionEvent map_event = MotionEvent.obtain(ev);
				// Moves the event into map coordinates. With raw x 300 and map left 100, x becomes
				// 300 - 100 = 200.
				map_event.offsetLocation(ev.getRawX() - location[0] - ev.getX(), ev.getRawY() - location[1] - ev.getY());
				gesture_detector.onTouchEvent(map_event);
				map_event.recycle();
			}
		}
		// The original event is always dispatched as usual; the detector only observes a copy.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The topmost clickable view under the screen point, or null.
	 */
	private static View findTouchTarget(View view, float raw_x, float raw_y) {
		if ((view.getVisibility() != View.VISIBLE) || !isInside(view, raw_x, raw_y)) {
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched last to first because later children are drawn on top.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View target = findTouchTarget(group.getChildAt(i), raw_x, raw_y);
				if (target != null) {
					return target;
				}
			}
		}
		// A view that is not clickable returns null, so the caller goes on searching the siblings
		// below it.
		return (view.isClickable() || view.isLongClickable()) ? view : null;
	}

	private static boolean isInside(View view, float raw_x, float raw_y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Right and bottom edges are excluded: left 0 and width 100 cover x 0 to 99.
		return (raw_x >= location[0]) && (raw_x < location[0] + view.getWidth())
				&& (raw_y >= location[1]) && (raw_y < location[1] + view.getHeight());
	}

	private static boolean isDescendant(View view, View ancestor) {
		while (view != null) {
			if (view == ancestor) {
				return true;
			}
			// Stops at the view root, whose parent is not a View.
			view = (view.getParent() instanceof View) ? (View) view.getParent() : null;
		}
		return false;
	}
}

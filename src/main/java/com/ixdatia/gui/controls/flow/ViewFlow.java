/*
 * Lays out its children side by side, each as wide as the flow, and shows one by setting the
 * horizontal scroll to page times width. A drag moves the scroll directly. On release it picks a
 * page from fling velocity or from the nearest page, and a Scroller animates there while
 * computeScroll advances it frame by frame. current changes before the animation ends, so
 * listeners hear of the new page at once, while the indicator follows each scroll step through
 * onScrollChanged.
 */
package com.ixdatia.gui.controls.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal row of pages, one filling the view at a time, paged by swiping. Each page change
 * (including setSelection) is reported to the listener and the flow indicator; the indicator also
 * follows the scroll offset.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewFlowPageChangeListener {
		void onViewFlowPageChanged(View view, int position);
	}

	/**
	 * Fling speed in pixels per second, the unit computeCurrentVelocity(1000, ...) yields; above
	 * it a release turns the page no matter how far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private ViewFlowPageChangeListener listener;
	private FlowIndicator indicator;

	private final Scroller scroller;
	private VelocityTracker velocity_tracker;
	private final int touch_slop;
	private final int max_velocity;
	private float down_x, down_y, last_x;
	private boolean dragging;
	private int current = 0;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touch_slop = config.getScaledTouchSlop();
		max_velocity = config.getScaledMaximumFlingVelocity();
	}

	/**
	 * Puts all pages of the adapter into the flow and shows the first one.
	 */
	public void setAdapter(ViewFlowAdapter adapter) {
		// Every page view is created here once, and getView is always called with a null convert
		// view.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		current = 0;
		scrollTo(0, 0);
	}

	public void setOnViewSwitchListener(ViewFlowPageChangeListener listener) {
		this.listener = listener;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
		// The indicator is told about the flow right away so it can measure and draw its dots.
		indicator.setViewFlow(this);
	}

	public int getSelectedItemPosition() {
		return current;
	}

	/**
	 * Shows the page at once and reports it, even when it is already the current one.
	 */
	public void setSelection(int position) {
		if (getChildCount() == 0)
			return;
		scroller.forceFinished(true);
		// Clamped to the page range: position 9 with 4 pages selects page 3.
		current = Math.max(0, Math.min(getChildCount() - 1, position));
		scrollTo(current * getWidth(), 0);
		notifyPageChanged();
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(getChildCount() - 1, page));
		int dx = page * getWidth() - getScrollX();
		// Duration is two ms per pixel, capped at 600 ms: 100 px takes 200 ms, and a full 480 px
		// page takes 600 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
		if (page != current) {
			current = page;
			notifyPageChanged();
		}
	}

	private void notifyPageChanged() {
		View view = getChildAt(current);
		if (indicator != null)
			indicator.onViewFlowPageChanged(view, current);
		if (listener != null)
			listener.onViewFlowPageChanged(view, current);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int child_width_spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int max_height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(child_width_spec, heightMeasureSpec);
			max_height = Math.max(max_height, child.getMeasuredHeight());
		}
		// Under an exact height spec the flow takes that height; otherwise it is as tall as its
		// tallest page.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : max_height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// While an animation runs, a relayout leaves the scroll alone. Otherwise it realigns to
		// the current page, which keeps that page in view after a width change.
		if (scroller.isFinished())
			scrollTo(current * width, 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null)
			indicator.onScrolled(h, v, oldh, oldv);
	}

	/**
	 * Takes over the touch once it moves sideways more than it moves up or down, so the pages'
	 * own lists still scroll vertically.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down_x = last_x = ev.getX();
			down_y = ev.getY();
			// A touch that lands during a settle animation is intercepted at once, so the user can
			// catch the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - down_x);
			if (dx > touch_slop && dx > Math.abs(ev.getY() - down_y)) {
				dragging = true;
				last_x = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		if (velocity_tracker == null)
			velocity_tracker = VelocityTracker.obtain();
		velocity_tracker.addMovement(ev);

		int width = getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			down_x = last_x = ev.getX();
			down_y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (last_x - ev.getX());
			last_x = ev.getX();
			// Clamped between the first and the last page, so dragging past either end scrolls no
			// further.
			int x = Math.max(0, Math.min((getChildCount() - 1) * width, getScrollX() + delta));
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
			velocity_tracker.computeCurrentVelocity(1000, max_velocity);
			float velocity = velocity_tracker.getXVelocity();
			// Positive velocity is a swipe to the right, which goes back one page.
			if (velocity > SNAP_VELOCITY && current > 0) {
				snapToPage(current - 1);
			} else if (velocity < -SNAP_VELOCITY && current < getChildCount() - 1) {
				snapToPage(current + 1);
			} else {
				// Otherwise it snaps to the nearest page: scroll 300 on width 480 gives (300 +
				// 240) / 480 = 1.
				snapToPage(width > 0 ? (getScrollX() + width / 2) / width : current);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToPage(width > 0 ? (getScrollX() + width / 2) / width : current);
			endDrag();
			break;
		}
		// Consumes every event, including the down, so the rest of the gesture's moves and the up
		// arrive here.
		return true;
	}

	private void endDrag() {
		dragging = false;
		if (velocity_tracker != null) {
			velocity_tracker.recycle();
			velocity_tracker = null;
		}
	}
}

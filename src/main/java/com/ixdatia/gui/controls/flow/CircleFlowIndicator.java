/*
 * Draws a row of outlined dots, one per child page of the attached ViewFlow, and one filled dot.
 * The filled dot's position is the flow's horizontal scroll divided by its width, so it slides
 * between dots during a swipe. The flow calls setViewFlow, onScrolled and onViewFlowPageChanged,
 * and each of them only records its value and invalidates.
 */
package com.ixdatia.gui.controls.flow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewFlow; the filled dot follows the flow's scroll position.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint paint_inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint_active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow view_flow;
	private int current_scroll = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		paint_inactive.setStyle(Paint.Style.STROKE);
		paint_inactive.setColor(Color.GRAY);
		paint_active.setStyle(Paint.Style.FILL);
		paint_active.setColor(Color.WHITE);
	}

	@Override
	public void setViewFlow(ViewFlow view_flow) {
		this.view_flow = view_flow;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		current_scroll = h;
		invalidate();
	}

	@Override
	public void onViewFlowPageChanged(View view, int position) {
		invalidate();
	}

	private int getCount() {
		// Zero until a flow is attached, which makes onDraw return without drawing.
		return view_flow != null ? view_flow.getChildCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii, a diameter plus a diameter of gap: three pages at radius 4 px
		// need 48 px before padding.
		int width = (int) (getCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2 + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0)
			return;

		float spacing = radius * 4;
		// Centres the dot row horizontally; the first centre is half a spacing in from the row's
		// start.
		float left = (getWidth() - count * spacing) / 2 + spacing / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, paint_inactive);
		}

		int flow_width = view_flow.getWidth();
		// Scroll 720 on a 480 px wide flow gives 1.5, halfway between the second and third dots.
		// Before the flow has a width, the selected page is used instead.
		float offset = flow_width > 0 ? (float) current_scroll / flow_width : view_flow.getSelectedItemPosition();
		canvas.drawCircle(left + offset * spacing, cy, radius, paint_active);
	}
}

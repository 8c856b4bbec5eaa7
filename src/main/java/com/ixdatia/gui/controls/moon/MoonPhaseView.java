package com.ixdatia.gui.controls.moon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the moon with its lit part. Phase angle in degrees: 0 new, 90 first quarter, 180 full,
 * 270 last quarter. In the northern hemisphere the waxing moon is lit on the right; in the
 * southern one the picture is mirrored.
 */
public class MoonPhaseView extends View {

	private static final int DARK_COLOR = 0xFF404040;
	private static final int LIT_COLOR = 0xFFF4F1D0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float angle = 0;
	private boolean north = true;

	public MoonPhaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhase(float angle) {
		this.angle = angle;
		invalidate();
	}

	public void setHemisphere(boolean north) {
		this.north = north;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float r = Math.min(w, h) / 2;
		// Nothing is drawn when the padding leaves no room.
		if (r <= 0)
			return;
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;

		paint.setColor(DARK_COLOR);
		canvas.drawCircle(cx, cy, r, paint);

		// The waning half is drawn as the mirrored waxing moon of the same age to full.
		float a = angle % 360;
		// Java's % keeps the sign, so -90 becomes 270 here.
		if (a < 0)
			a += 360;
		// Exactly 180 counts as waxing, so a full moon is never mirrored.
		boolean waning = a > 180;
		if (waning)
			a = 360 - a;

		// Lit limb on the right, closed by the terminator: half an ellipse whose width shrinks from
		// the full radius (new) to nothing (quarter) and grows again on the other side (full).
		float rx = (float) (r * Math.cos(Math.toRadians(a)));
		Path lit = new Path();
		// Starts at the top and sweeps clockwise through the right edge to the bottom.
		lit.arcTo(new RectF(cx - r, cy - r, cx + r, cy + r), -90, 180);
		// At 60 degrees rx is r/2, and the terminator bulges to the right, leaving a crescent.
		// Past 90 degrees rx turns negative and the arc runs through the left, leaving a gibbous
		// moon.
		lit.arcTo(new RectF(cx - Math.abs(rx), cy - r, cx + Math.abs(rx), cy + r), 90, rx > 0 ? -180 : 180);
		lit.close();

		canvas.save();
		// The path is lit on the right, so it is mirrored for a waning moon in the north and a
		// waxing one in the south.
		if (waning == north)
			canvas.scale(-1, 1, cx, cy);
		paint.setColor(LIT_COLOR);
		canvas.drawPath(lit, paint);
		canvas.restore();
	}
}

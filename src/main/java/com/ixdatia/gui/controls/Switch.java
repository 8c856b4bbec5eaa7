/*
 * Draws an on/off switch as the right-hand compound drawable of a CompoundButton, so the button's
 * text sits to its left and the button's own check handling toggles it on tap. The drawable is
 * stateful: the button pushes its drawable state to it. A change in the checked state redraws it
 * with a different track colour and thumb side.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * On/off switch drawn in code, so it also works before API 14 (which lacks android.widget.Switch).
 * The text is shown at the left and the switch at the right; a tap toggles it.
 */
public class Switch extends CompoundButton {

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);

		float density = context.getResources().getDisplayMetrics().density;
		// Intrinsic bounds make the drawable 56 x 28 dp; at density 2 that is 112 x 56 px.
		setCompoundDrawablesWithIntrinsicBounds(null, null, new SwitchDrawable(density), null);
		setCompoundDrawablePadding((int) (8 * density));
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setFocusable(true);
	}

	/**
	 * Track with a thumb on the left when off and on the right when checked.
	 */
	private static class SwitchDrawable extends Drawable {
		/**
		 * State set that matches any state array containing state_checked.
		 */
		private static final int[] CHECKED = { android.R.attr.state_checked };

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int width;
		private final int height;
		private boolean checked;

		SwitchDrawable(float density) {
			width = (int) (56 * density);
			height = (int) (28 * density);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// Half the height, so the track ends are semicircles and the thumb centre sits one
			// radius in from either end.
			float radius = b.height() / 2f;
			paint.setColor(checked ? 0xFF33B5E5 : Color.GRAY);
			canvas.drawRoundRect(new RectF(b), radius, radius, paint);

			// The thumb's radius is an eighth of the height smaller than the track's: bounds 56 px
			// tall give a track radius of 28 and a thumb radius of 21.
			float inset = b.height() / 8f;
			float thumb_x = checked ? b.right - radius : b.left + radius;
			paint.setColor(Color.WHITE);
			canvas.drawCircle(thumb_x, b.exactCenterY(), radius - inset, paint);
		}

		@Override
		public boolean isStateful() {
			return true;
		}

		@Override
		protected boolean onStateChange(int[] state) {
			boolean new_checked = StateSet.stateSetMatches(CHECKED, state);
			// Returning false for an unchanged state tells the caller that nothing needs
			// redrawing.
			if (new_checked == checked)
				return false;
			checked = new_checked;
			invalidateSelf();
			return true;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

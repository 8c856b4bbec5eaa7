/*
 * Draws the dashboard backdrop: a flat colour over the whole canvas, then the dashboard bitmap
 * scaled to the canvas height and centred horizontally. The constructor keeps the resource only if
 * it is a BitmapDrawable. The target rectangle is computed on the first draw from that canvas's
 * size and reused on every later draw.
 */
package com.ixdatia.gui.controls.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixdatia.hunting.R;

public class DashboardBackground extends Drawable {

	public final static String TAG = "DashboardBackground";
	public final static int bg_color = Color.rgb(180,211,231); //blueish bg color
	private Paint paint = new Paint();
	private RectF bg_rect = new RectF();
	private BitmapDrawable bg_drawable;
	/**
	 * Set after the first draw, so later canvases of another size keep the first layout.
	 */
	private boolean inited = false;

	public DashboardBackground(Context ctx){
		final Drawable d = ctx.getResources().getDrawable(R.drawable.dashboardbg);
		if(d instanceof BitmapDrawable){
			bg_drawable = (BitmapDrawable)d;
		}
	}

	private void init(Canvas canvas) {
		if(!inited){
			if(bg_drawable!=null){
				//align the picture top with the canvas top, width is scaled accordingly
				final float h_scale = (float)canvas.getHeight()/(float)bg_drawable.getIntrinsicHeight();
				final float scaled_width = (float)bg_drawable.getIntrinsicWidth()*h_scale;
				// Example: a 400x800 bitmap on a 480x400 canvas gives h_scale 0.5 and scaled_width
				// 200, so left is 140 and right is 340; an image wider than the canvas gets a
				// negative left and is cropped on both sides.
				bg_rect.left = (canvas.getWidth()-scaled_width)/2f;
				bg_rect.right = (canvas.getWidth()+scaled_width)/2f;
				bg_rect.top = 0;
				bg_rect.bottom = canvas.getHeight();
				Log.d(TAG,"canvas:"+canvas.getWidth()+"x"+canvas.getHeight()+", bg_rect:"+bg_rect);
			}
			// Set even without a bitmap, so from then on only the colour fill is drawn.
			inited = true;
		}
	}


	@Override
	public void draw(Canvas canvas) {
		init(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bg_color);
		// The fill comes first so the strips beside a narrower bitmap show the colour.
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

		if(bg_drawable!=null){
			// A null source rect takes the whole bitmap and stretches it into bg_rect.
			canvas.drawBitmap(bg_drawable.getBitmap(), null, bg_rect, paint);
		}
	}

	/**
	 * Alpha and colour filter requests are ignored; drawing keeps using the class's own paint.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Views behind this drawable need not be drawn.
		return PixelFormat.OPAQUE;
	}

}

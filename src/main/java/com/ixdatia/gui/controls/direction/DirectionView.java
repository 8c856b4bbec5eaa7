/*
 * Draws a compass rose rotated by the compass angle, with one overlay on top chosen by state: an
 * unknown-direction icon, an arrow rotated by the direction angle, or a current-location marker.
 * onSizeChanged precomputes one scale-and-centre matrix for each drawable size, fitting the rose
 * to the full content area, the arrow to half of it and the marker to an eighth. setValues stores
 * the state and angles and requests a redraw. onDraw rotates about the content centre and then
 * applies the matching matrix.
 */
package com.ixdatia.gui.controls.direction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixdatia.hunting.R;

public class DirectionView extends View {
    /**
     * Any other state value draws the rose with no overlay.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ARROW = 1;
    public static final int STATE_CUR_LOCATION = 2;

    private static final String TAG = "DirectionView";

    private Drawable bm_compass, bm_arrow, bm_unknown, bm_cur_location;

    private int state = STATE_UNKNOWN;
    /**
     * Centre of the content area, measured from the top-left padding corner. onDraw translates to
     * that corner before rotating around it.
     */
    private float cx, cy;
    private float compass = 0f,
            direction = 0f;
    private Matrix compass_matrix = new Matrix(),
            direction_matrix = new Matrix(),
            cur_location_matrix = new Matrix();

    public DirectionView(Context context) {
        super(context);
        init(context);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DirectionView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The angles are passed straight to Canvas.rotate, so they are in degrees, with positive
     * values turning clockwise on screen.
     */
    public void setValues(int state, float compass, float direction) {
        Log.d(TAG, "setValues(), state:" + state + ", compass:" + compass + ", direction:" + direction);
        this.state = state;
        this.compass = compass;
        this.direction = direction;
        invalidate();
    }

    private void init(Context context) {
        bm_compass = context.getResources().getDrawable(R.drawable.compass_rose_400x400);
        bm_arrow = context.getResources().getDrawable(R.drawable.direction_arrow);
        bm_unknown = context.getResources().getDrawable(R.drawable.direction_unknown);
        bm_cur_location = context.getResources().getDrawable(R.drawable.icon_map_mylocation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSide(widthMeasureSpec),
                measureSide(heightMeasureSpec));
    }

    private int measureSide(int measureSpec) {
        // This is in raw pixels, with no density scaling.
        final int preferred = 100;
        return getMeasurement(measureSpec, preferred);
    }

    /**
     * EXACTLY uses the given size. AT_MOST takes the smaller value, so a limit of 80 gives 80 and
     * a limit of 300 gives 100. UNSPECIFIED ignores the spec size and gives 100.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // The size of this view has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }

        return measurement;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged(), w:" + w + ", h:" + h);

        // Only the area inside the padding is used for fitting and centring.
        int vwidth = w - getPaddingLeft() - getPaddingRight();
        int vheight = h - getPaddingTop() - getPaddingBottom();

        cx = vwidth / 2f;
        cy = vheight / 2f;

        int dwidth = bm_compass.getIntrinsicWidth();
        int dheight = bm_compass.getIntrinsicHeight();
        bm_compass.setBounds(0, 0, dwidth, dheight);

        // Fit keeping aspect ratio: for a 200x300 area and a 400x400 rose, scale = min(0.5, 0.75)
        // = 0.5. Then dx = (int)(0 + 0.5) = 0 and dy = (int)(50 + 0.5) = 50, with the +0.5 and the
        // int cast rounding to whole pixels.
        float scale = Math.min((float) vwidth / (float) dwidth,
                (float) vheight / (float) dheight);

        float dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
        float dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
        Log.d(TAG, "scale:" + scale + ", dx:" + dx + ", dy:" + dy);

        // The scale is applied first and the offset after it, so dx and dy are in view pixels and
        // are not scaled.
        compass_matrix.setScale(scale, scale);
        compass_matrix.postTranslate(dx, dy);

        dwidth = bm_arrow.getIntrinsicWidth();
        dheight = bm_arrow.getIntrinsicHeight();
        bm_arrow.setBounds(0, 0, dwidth, dheight);
        // The unknown icon gets the arrow's bounds and shares direction_matrix, so it is drawn in
        // the arrow's box whatever its own intrinsic size.
        bm_unknown.setBounds(0, 0, dwidth, dheight);

        // The same fit as the rose, halved, so the arrow spans at most half the content area.
        scale = Math.min((float) vwidth / (float) dwidth,
                (float) vheight / (float) dheight) / 2f;

        dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
        dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
        Log.d(TAG, "scale:" + scale + ", dx:" + dx + ", dy:" + dy);

        direction_matrix.setScale(scale, scale);
        direction_matrix.postTranslate(dx, dy);

        dwidth = bm_cur_location.getIntrinsicWidth();
        dheight = bm_cur_location.getIntrinsicHeight();
        bm_cur_location.setBounds(0, 0, dwidth, dheight);

        // One eighth of a full fit keeps the location marker small at the centre.
        scale = Math.min((float) vwidth / (float) dwidth,
                (float) vheight / (float) dheight) / 8f;

        dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
        dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
        Log.d(TAG, "scale:" + scale + ", dx:" + dx + ", dy:" + dy);

        cur_location_matrix.setScale(scale, scale);
        cur_location_matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // The rose is always drawn first, under every overlay.
        draw(canvas, compass, compass_matrix, bm_compass);

        if (state == STATE_UNKNOWN)
            draw(canvas, 0f, direction_matrix, bm_unknown);
        else if (state == STATE_ARROW)
            draw(canvas, direction, direction_matrix, bm_arrow);
        else if (state == STATE_CUR_LOCATION)
            draw(canvas, 0f, cur_location_matrix, bm_cur_location);

        canvas.restore();
    }

    /**
     * The rotation about (cx, cy) is set before concat, so the drawable is scaled and centred
     * first and then rotated about the view centre. save and restore keep each call's transform
     * from leaking into the next.
     */
    private void draw(Canvas canvas, float rotate, Matrix matrix, Drawable drawable) {
        canvas.save();
        canvas.rotate(rotate, cx, cy);
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}

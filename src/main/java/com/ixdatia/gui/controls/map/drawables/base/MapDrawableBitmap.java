/*
 * Renders a MapDrawable into a cached ARGB bitmap. Each get runs the drawable's pending layout,
 * reuses the bitmap while the size is unchanged or replaces it otherwise, clears it and redraws.
 * The same bitmap instance comes back on repeated calls and is overwritten by the next call.
 */
package com.ixdatia.gui.controls.map.drawables.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

public class MapDrawableBitmap
{
    private static final String TAG = "MapDrawableBitmap";

    private static final Bitmap EMPTY_BM = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private MapDrawable drawable;
    private Bitmap      bitmap;
    private Canvas      canvas;


    public MapDrawableBitmap(MapDrawable drawable)
    {
        this.drawable = drawable;
    }

    public Bitmap get()
    {
        Log.d(TAG, "get()");

        drawable.calculate();

        // Do not draw anything if empty...
        if (drawable.getWidth() == 0 || drawable.getHeight() == 0)
            return EMPTY_BM;

        if (bitmap != null)
            Log.d(TAG, "has bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());

        // Initialize bitmap
        if (bitmap == null ||
            (bitmap.getWidth() != drawable.getWidth() ||
             bitmap.getHeight() != drawable.getHeight()))
        {

            Log.d(TAG, "creating new bitmap: " + drawable.getWidth() + "x" + drawable.getHeight());

            bitmap = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        // Clearing is needed because a reused bitmap still holds the previous frame's pixels.
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);

		drawable.draw(canvas);

        return bitmap;
    }
}

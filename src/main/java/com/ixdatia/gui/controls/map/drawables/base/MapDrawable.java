/*
 * Base class for map drawables that lay themselves out lazily. Subclasses measure in onCalculate
 * and paint in onDraw, both through one shared CanvasHelper. A need_calculate flag, set at
 * construction and by setNeedCalculate, makes calculate run onCalculate only once before the next
 * draw or bitmap request. getBitmap delegates to MapDrawableBitmap, which renders the drawable
 * offscreen at the computed size.
 */
package com.ixdatia.gui.controls.map.drawables.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixdatia.gui.controls.CanvasHelper;

public abstract class MapDrawable extends Drawable
{
	private static final String      TAG = "MapDrawable";
	private CanvasHelper             ch = new CanvasHelper();
	private MapDrawableBitmap        bitmap = new MapDrawableBitmap(this);
	private boolean                  need_calculate;
	private int                      width;
	private int                      height;


	protected MapDrawable()
	{
		setNeedCalculate();
	}

	public abstract void onCalculate(CanvasHelper ch);
	public abstract void onDraw(CanvasHelper ch);

	/**
	 * The helper is bound to the canvas before calculate, so the measuring in onCalculate uses the
	 * same helper as the drawing.
	 */
	@Override
	@SuppressLint("WrongCall")
	public final void draw(Canvas canvas)
	{
		ch.setCanvas(canvas);
        calculate();
		onDraw(ch);
    }

    /**
     * Drawable alpha and filter calls are ignored; subclasses set alpha and filter through the
     * helper while drawing.
     */
    @Override
	public final void setAlpha(int alpha)
	{}

    @Override
	public final void setColorFilter(ColorFilter cf)
	{}

    @Override
	public final int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

	public void setDimensions(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Sizes are rounded up so fractional text widths are not clipped; for example, 100.2 becomes
	 * 101.
	 */
	public void setDimensions(float width, float height)
	{
		this.width = (int)Math.ceil(width);
		this.height = (int)Math.ceil(height);
	}

	public void setNeedCalculate()
    {
        Log.d(TAG, "setNeedCalculate()");
		need_calculate = true;
	}

	public Bitmap getBitmap()
    {
		return bitmap.get();
    }

	public void calculate()
    {
        if (need_calculate)
        {
			Log.d(TAG, "calculating...");
            onCalculate(ch);
            need_calculate = false;
        }
		else
			Log.d(TAG, "no need to calculate");
    }
}

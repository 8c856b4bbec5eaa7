/*
 * Wraps an Android Canvas with one shared Paint so UI elements can draw shapes, bitmaps, paths,
 * arcs and text through simple calls. Setters change that Paint, so each style choice carries into
 * all later draws until it is changed again. Draw methods that take rotation and scale save the
 * canvas, move to the item's center, rotate, scale, draw at a local origin and restore. A canvas
 * must be bound through setCanvas or getCurrent before any draw.
 */
package com.ixdatia.gui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import com.ixdatia.gui.controls.camera.IUIElement;

import org.apache.commons.lang.StringUtils;

public class CanvasHelper {

    private static final String TAG = "CanvasHelper"; 
	private Canvas m_canvas;
	private int m_width = 0;
	private int m_height = 0;
	public Throwable exception;
	private Rect tmp_src =new Rect();
	private RectF tmp_dst =new RectF();
	private final Paint m_paint;
	private Matrix m_matrix;
	private Matrix m_inverse_matrix;
	
	/**
	 * The default Paint is white, with 16 px text, anti-aliasing and stroke style, so shapes are
	 * outlined until setFill(true) is called.
	 */
	public CanvasHelper() {
		m_paint = new Paint();
		m_paint.setTextSize(16);
		m_paint.setAntiAlias(true);
		m_paint.setFilterBitmap(true);
		m_paint.setDither(true);
		m_paint.setColor(0xFFFFFFFF);

		m_paint.setStyle(Style.STROKE);

		m_matrix = new Matrix();
		m_inverse_matrix = new Matrix();
		
	}
	
	public Canvas getCanvas() { return m_canvas; }
	public void setCanvas(Canvas canvas) { m_canvas = canvas; }
	
	/**
	 * Copies the canvas's current transform and computes its inverse; the copies do not follow
	 * later translate or rotate calls, so this must run again after the transform changes. If the
	 * matrix cannot be inverted, Matrix.invert leaves the inverse as it was.
	 */
	public void calcMatrices() {
		m_matrix.set(m_canvas.getMatrix());
		m_matrix.invert(m_inverse_matrix);
	}
	
	public Paint getPaint() {
		return m_paint;
	}
	
	public Matrix getMatrix() {
		return m_matrix;
	}
	
	public Matrix getInverseMatrix() {
		return m_inverse_matrix;
	}
	
	public void setFill(boolean fill) {
		if (fill)
			m_paint.setStyle(Style.FILL);
		else
			m_paint.setStyle(Style.STROKE);
	}
	
	public void setColor(int c) {
		m_paint.setColor(c);
	}
	
	public void setStrokeWidth(float w) {
		m_paint.setStrokeWidth(w);
	}
	
	public void setStrokeJoin(boolean round) {
		m_paint.setStrokeJoin(round ? Join.ROUND : Join.MITER);
	}
	
	public void setStrokeCap(boolean round) {
		m_paint.setStrokeCap(round ? Cap.ROUND : Cap.BUTT);
	}
	
	public void setShader(Shader shader) {
		m_paint.setShader(shader);
	}

	public void setTypeface(Typeface typeface) {
		m_paint.setTypeface(typeface);
	}

	public void setAlpha(int alpha) {
		m_paint.setAlpha(alpha);
	}
	
	public void setColorFilter(ColorFilter filter) {
		m_paint.setColorFilter(filter);
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		m_canvas.drawLine(x1, y1, x2, y2, m_paint);
	}

	/**
	 * Takes a width and height, not a right and bottom edge: drawRect(10, 20, 30, 40) covers
	 * 10..40 by 20..60.
	 */
	public void drawRect(float x, float y, float width, float height) {
		m_canvas.drawRect(x, y, x + width, y + height, m_paint);
	}
	
	public void drawRoundRect(float x, float y, float width, float height, float radius) {
		m_canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, m_paint);
	}
	
	/**
	 * Canvas transforms apply to the bitmap in reverse order: it is shifted so its center sits at
	 * the origin, then scaled, rotated and moved to (cx, cy). A 100x50 bitmap at scale 2 becomes
	 * 200x100, centered on (cx, cy).
	 */
	public void drawBitmapByCenterPoint(Bitmap bitmap, float cx, float cy, float rotation, float scale) {

		float bmp_height = (float)bitmap.getHeight();
		float bmp_width = (float)bitmap.getWidth();

		m_canvas.save();
		m_canvas.translate(cx, cy);
		m_canvas.rotate(rotation);
		m_canvas.scale(scale, scale);
		m_canvas.translate(-(bmp_width / 2.0f), -(bmp_height / 2.0f));
		m_canvas.drawBitmap(bitmap, 0, 0, m_paint);
		m_canvas.restore();
	}
	
	public void drawBitmap(Bitmap bitmap, float left, float top, float rotation, float scale) {
		float bmp_width = (float) bitmap.getWidth();
		float bmp_height = (float) bitmap.getHeight();
		
		Log.d(TAG, "drawBitmap(), left:"+left+", top:"+top+"bmp_width:"+bmp_width+", bmp_height:"+bmp_height);
		m_canvas.save();
		// The pivot is the bitmap's center, so with rotation 0 and scale 1 the top-left lands at
		// (left, top); otherwise the bitmap turns and grows about that center.
		m_canvas.translate(left + bmp_width / 2.0f, top + bmp_height / 2.0f);
		m_canvas.rotate(rotation);
		m_canvas.scale(scale, scale);
		m_canvas.translate(-(bmp_width / 2.0f), -(bmp_height / 2.0f));
		m_canvas.drawBitmap(bitmap, 0, 0, m_paint);
		m_canvas.restore();
	}

	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst) {
		m_canvas.drawBitmap(bitmap, src, dst, m_paint);
	}
	
	public void drawPath(Path path) {
		if (path != null)
			m_canvas.drawPath(path, m_paint);
	}

	public void drawPath(Path path, float x, float y, float width, float height, float rotation, float scale) {
		m_canvas.save();
		m_canvas.translate(width / 2.0f + x, height / 2.0f + y);
		m_canvas.rotate(rotation);
		m_canvas.scale(scale, scale);
		m_canvas.translate(-(width / 2.0f), -(height / 2.0f));
		m_canvas.drawPath(path, m_paint);
		m_canvas.restore();
	}
	
	public void drawCircle(float x, float y, float radius) {
		m_canvas.drawCircle(x, y, radius, m_paint);
	}

	public void drawArc(RectF oval, float start_angle, float sweep_angle, boolean use_center, float rotation, float scale) {
		m_canvas.save();
		m_canvas.translate(oval.left + oval.width() / 2.0f, oval.top + oval.height() / 2.0f);
		m_canvas.rotate(rotation);
		m_canvas.scale(scale, scale);
		m_canvas.translate(-(oval.width() / 2.0f), -(oval.height() / 2.0f));
		// The oval is rebased to (0, 0) at the same size, so rotation and scale pivot about the
		// oval's own center.
		RectF new_oval = new RectF(0.0f, 0.0f, oval.width(), oval.height()); 
		m_canvas.drawArc(new_oval, start_angle, sweep_angle, use_center, m_paint);
		m_canvas.restore();
	}
	
	public void drawText(float x, float y, String text, boolean underline) {
		if (!StringUtils.isEmpty(text)) {
			// Underline is set on the shared Paint and stays on for later text; null or empty text
			// draws nothing and leaves the underline flag as it was.
			m_paint.setUnderlineText(underline);
			m_canvas.drawText(text, x, y, m_paint);
		}
	}
	
	public void drawTextWithBackground(String txt, float x, float y, boolean bg) {
		float padw = 4;
		float padh = 2;
		// Example: text 40 wide with ascent 12 and descent 4 gives w = 48 and h = 20, so the box
		// spans x-24..x+24 and y-10..y+10 and the baseline falls at (x-20, y+4), centering the
		// text.
		float w = getTextWidth(txt) + 2*padw; 
		float h = getTextAscent() + getTextDescent() + 2*padh;
		
		if (bg) {
			setColor(0xFF000000);
			setFill(true);
			drawRect(x - w/2, y - h/2, w , h);
			
			setColor(0xFFFFFFFF);
			setFill(false);
			drawRect(x - w/2, y - h/2, w , h);
		}
		
		// When bg is true this leaves the Paint white, in stroke style, with stroke width 0; when
		// it is false only the stroke width changes.
		setStrokeWidth(0);
		drawText(x + padw - w/2, y + getTextAscent() + padh - h/2, txt, false);
	}
	
	public void drawContrastText(String txt, float x, float y, int txt_color, int contrast_color) {
		// Draws the text twice at the same spot: first a 4-wide outline in the contrast color,
		// then the filled text on top. Here y is the top of the text, because the ascent is added
		// to reach the baseline.
		float asc = getTextAscent();
		setColor(contrast_color);
		setFill(false);
		setStrokeWidth(4);
		drawText(x, y + asc, txt, false);
		setColor(txt_color);
		setFill(true);
		setStrokeWidth(1);
		drawText(x, y + asc, txt, false);
	}
		
	public void drawElement(IUIElement e, float x, float y, float rotation, float scale) {
		m_canvas.save();
		// With no rotation and unit scale, a plain translate puts the element's top-left at (x,
		// y); otherwise the element turns and scales about its center. It then draws itself in
		// local coordinates through this helper.
		if (rotation == 0.0f && scale == 1.0f) 
			m_canvas.translate(x, y);
		else 
		{
			m_canvas.translate(x + e.getWidth() / 2.0f, y + e.getHeight() / 2.0f);
			m_canvas.rotate(rotation);
			m_canvas.scale(scale, scale);
			m_canvas.translate(-(e.getWidth() / 2.0f), -(e.getHeight() / 2.0f));
		}
		e.draw(this);
		m_canvas.restore();
	}

	public void drawElementByCenterPoint(IUIElement e, float center_x, float center_y, float rotation, float scale) {
		m_canvas.save();
		if (rotation == 0.0f && scale == 1.0f)
			m_canvas.translate(center_x - e.getWidth()/2f, center_y - e.getHeight()/2f);
		else
		{
			m_canvas.translate(center_x, center_y);
			m_canvas.rotate(rotation);
			m_canvas.scale(scale, scale);
			m_canvas.translate(-(e.getWidth() / 2.0f), -(e.getHeight() / 2.0f));
		}
		e.draw(this);
		m_canvas.restore();
	}

	public void drawPicture(Picture picture, Rect dst, float rotation, float scale) {
		// Every drawPicture overload throws a RuntimeException, whatever its arguments.
		throw new RuntimeException("Do not use drawPicture, it conflits with hardware acceleration.");
	}
	
	public float getTextWidth(String txt) {
		return (txt == null) ? 0.0f : m_paint.measureText(txt);
	}

	public float getTextLineHeight() {
		return getTextAscent() + getTextDescent() + getTextLead();
	}
	
	public float getTextAscent() {
		return -m_paint.ascent();
	}
	
	public float getTextDescent() {
		return m_paint.descent();
	}
	
	public float getTextLead() {
		return 0.0f;
	}
	
	public void setFontSize(float size) {
		m_paint.setTextSize(size);
	}

	public void setWidth(int width) {
		m_width = width;
	}
	
	public int getWidth() {
		// A stored width of 0 or less falls back to the canvas width, so an unset width follows
		// the canvas.
		return m_width > 0 ? m_width : m_canvas.getWidth();
	}

	public void setHeight(int height) {
		m_height = height;
	}
	
	public int getHeight() {
		return m_height > 0 ? m_height : m_canvas.getHeight();
	}
	
	public void translate(int dx, int dy) {
		m_canvas.translate(dx, dy);
	}
	
	public void drawPicture(Picture picture) {
		throw new RuntimeException("Do not use drawPicture, it conflits with hardware acceleration.");
	}

	public void drawPicture(Picture picture, RectF dst) {
		throw new RuntimeException("Do not use drawPicture, it conflits with hardware acceleration.");
	}
	
	public void drawPicture(Picture picture, Rect dst) {
		throw new RuntimeException("Do not use drawPicture, it conflits with hardware acceleration.");
	}
	
	/**
	 * One process-wide helper: getCurrent rebinds it to the canvas passed in and returns it, or
	 * returns null if none was set, so all callers share one instance and one Paint.
	 */
	private static CanvasHelper current;
	public static void setCurrent(CanvasHelper canvas) {
		current = canvas;
	}
	
	public static CanvasHelper getCurrent(Canvas canvas) {
		if(CanvasHelper.current == null)
			return null;
		
		CanvasHelper.current.setCanvas(canvas);
		return CanvasHelper.current;
	}
	
}

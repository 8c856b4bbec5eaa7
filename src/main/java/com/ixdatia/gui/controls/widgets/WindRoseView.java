package com.ixdatia.gui.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.fragments.MapFragment;
import com.ixdatia.hunting.R;

/**
 * Compass rose turned against the map camera bearing, with a wind arrow or an unknown-wind icon
 * drawn over it.
 */
public class WindRoseView extends View {
	private CanvasHelper ch = new CanvasHelper();
	private Bitmap winddirection;
	private Bitmap windunknown;
	private Bitmap compass_rose;
	private MapFragment map_frag;
	private Double wind_direction;
	private Double wind_speed;

	public WindRoseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public WindRoseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WindRoseView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		ScreenMetricsService screen_metrics = App.instance().getScreenMetrics();
		
		Bitmap cs_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.compas_rose_96x96);
		Bitmap wd_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_winddirection);
		Bitmap wu_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_windunknown);

		// Rose 64 dp, arrow 32 dp; sources are scaled once and the decoded originals recycled
		// right away, unless scaling returned the original itself.
		int compass_rose_size = screen_metrics.convertFromDIPs(64);
		int wind_size = screen_metrics.convertFromDIPs(32);

		compass_rose = Bitmap.createScaledBitmap(cs_bmp, compass_rose_size, compass_rose_size, true);
		winddirection = Bitmap.createScaledBitmap(wd_bmp, wind_size, wind_size, true);
		windunknown = Bitmap.createScaledBitmap(wu_bmp, wind_size, wind_size, true);
		
		if (cs_bmp != compass_rose) cs_bmp.recycle();
		if (wd_bmp != winddirection) wd_bmp.recycle();
		if (wu_bmp != windunknown) wu_bmp.recycle();
	}

	/**
	 * Both sides measure against the rose width, so the view stays square unless constraints say
	 * otherwise.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSide(widthMeasureSpec), measureSide(heightMeasureSpec));
	}

	private int measureSide(int measureSpec) {
		int preferred = compass_rose.getWidth();
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * Utility to return a default size. Uses the supplied size if the
	 * MeasureSpec imposed no constraints. Will get larger if allowed by the
	 * MeasureSpec.
	 * 
	 * @param measureSpec
	 *            Information about the space to which the view is being drawn.
	 * @param preferred
	 *            The default size the view would like to be.
	 * @return The size this view should be.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement;

		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what we were told to
			// be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}

	protected void onDraw(android.graphics.Canvas canvas) {
		ch.setCanvas(canvas);
		ch.setWidth(canvas.getWidth());
		ch.setHeight(canvas.getHeight());
		int center_x = getWidth() / 2;
		int center_y = getHeight() / 2;
		// Without a map fragment the bearing is 0 and the rose points north-up.
		float camera_bearing = 0.0f;
		if (map_frag != null) {
			camera_bearing = map_frag.getCameraBearing();
		}
		// Rotated by -bearing so north tracks the map as the camera turns.
		ch.drawBitmapByCenterPoint(compass_rose, center_x, center_y, -camera_bearing, 1.0f);
		// If either value is missing, the unknown icon replaces the arrow.
		if ((wind_direction == null) || (wind_speed == null)) {
			ch.drawBitmapByCenterPoint(windunknown, center_x, center_y, 0.0f, 1.0f);
		} else {
			// At speeds of 0.05 or below no arrow is drawn, so calm shows the rose alone.
			if (wind_speed > 0.05) {
				ch.drawBitmapByCenterPoint(winddirection, center_x, center_y, (float) wind_direction.doubleValue() - camera_bearing,
						1.0f);
			}
		}
	};

	public void setMapFragment(MapFragment map_frag) {
		this.map_frag = map_frag;
	}

	/**
	 * Stores values only; callers must invalidate to redraw, as WindWidget.refresh does.
	 */
	public void setWind(Double wind_direction, Double wind_speed) {
		this.wind_direction = wind_direction;
		this.wind_speed = wind_speed;
	}
}

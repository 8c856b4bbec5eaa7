/*
 * Draws the radar disc in the camera view: background, outer and half-radius rings, cross lines, a
 * view-angle wedge, POI dots turned by heading, the azimuth above and the radar range below. init
 * must run before draw, because it sets the POI list, the radius and the wedge edges.
 * calculateOnOrientationChange refreshes the rotation and azimuth text, and setPositionApproximate
 * decides whether POI dots are drawn.
 */
package com.ixdatia.gui.controls.camera;

import android.graphics.Canvas;
import android.graphics.Color;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.CanvasHelper;

import java.util.List;

public class RadarUIElement implements IUIElement
{
	private float radius_pix;
	/**
	 * Diameter, also returned as the element's width and height; zero until init.
	 */
	private float two_radius_pix;
	private float half_radius_pix;	

	private Line2D view_angle_left = new Line2D();
	private Line2D view_angle_right = new Line2D();

	private float canvas_rotate_deg;
	private float font_size;
	private String radius_string;
	private String azimuth_string;

	private boolean is_position_appr;

	private List<POICameraOverlay> pois;

	public float getRadarRadiusPix()
	{
		return this.radius_pix;
	}

	public void setPositionApproximate(boolean is_position_appr)
	{
		this.is_position_appr = is_position_appr;
	}

	public RadarUIElement()
	{
		super();
		this.font_size = App.instance().getScreenMetrics().CameraFontSecondarySize;
	}

	public void init(List<POICameraOverlay> pois, double view_angle_degr, float radius_pix)
	{
		this.pois = pois;
		this.radius_pix = radius_pix;

		// Each wedge edge starts at (0, -radius), is turned by half the view angle each way and is
		// offset by (radius, radius), which puts it on the rim in element coordinates.
		this.view_angle_left.set(0, -radius_pix);
		this.view_angle_left.rotate(view_angle_degr / 2.0d);
		this.view_angle_left.add(radius_pix, radius_pix);

		this.view_angle_right.set(0, -radius_pix);
		this.view_angle_right.rotate(-view_angle_degr / 2.0d);
		this.view_angle_right.add(radius_pix, radius_pix);

		// The label shows the distance getRadarRadius returns for the current unit setting,
		// formatted once at init.
		this.radius_string = DistanceConverter.formatDist(RadarUIElement.getRadarRadius());
		this.azimuth_string = "";

		this.half_radius_pix = radius_pix / 2f;
		this.two_radius_pix = radius_pix * 2f;
	}

	public void calculateOnOrientationChange()
	{
		OrientationService orientService = App.instance().getOrientation();

		int orientDegreeInt = orientService.getOrientDegrees()[0];
		// Example: heading 90 gives a canvas rotation of -180 and the text "90° " followed by the
		// azimuth code.
		this.canvas_rotate_deg = -orientDegreeInt - 90;
		this.azimuth_string = orientDegreeInt + "\u00b0 " + orientService.getAzimuthCode();
	}

	@Override
	public void draw(CanvasHelper ch)
	{
		ch.setFill(true);
		ch.setColor(AppColors.RadarFillColor);           
		ch.drawCircle(radius_pix, radius_pix, radius_pix);

		ch.setFill(false);
		ch.setColor(AppColors.RadarLineColor);           
		ch.setStrokeWidth(2f); 
		ch.drawCircle(radius_pix, radius_pix, radius_pix);
		ch.setStrokeWidth(1f); 
		ch.drawLine(radius_pix, 0, radius_pix, two_radius_pix);
		ch.drawLine(0, radius_pix, two_radius_pix, radius_pix);

		ch.drawCircle(radius_pix, radius_pix, half_radius_pix);
		ch.drawLine(view_angle_left.x, view_angle_left.y, radius_pix, radius_pix);
		ch.drawLine(view_angle_right.x, view_angle_right.y, radius_pix, radius_pix);

		// POI dots appear only when the approximate-position flag is set; they are drawn in a
		// frame moved to the centre and rotated by heading, and restore undoes both before the
		// labels.
		if (is_position_appr && pois.size() > 0)
		{
			Canvas c = ch.getCanvas();		
			c.save();
			c.translate(radius_pix, radius_pix);
			c.rotate(canvas_rotate_deg);

			for (POICameraOverlay poi : pois)
			{
				poi.drawOnRadar(ch);
			}

			c.restore();
		}

		ch.setColor(Color.WHITE);
		ch.setFontSize(font_size);        
		// The azimuth sits just above the top edge and the range 10 pixels above the bottom.
		ch.drawTextWithBackground(azimuth_string, radius_pix, -5, true);
		ch.drawTextWithBackground(radius_string, radius_pix, radius_pix * 2f - 10f, false);		
	}

	@Override
	public float getWidth()
	{
		return two_radius_pix;
	}

	@Override
	public float getHeight()
	{
		return two_radius_pix;
	}

	static public float getRadarRadius()
	{
		// Picks one of two radii by the imperial setting.
		return  App.instance().getSettings().isImperial() ? 609.65f : 500f;
	}
}

/*
 * Polygon area with display attributes. The constructor stores the points as given and derives the
 * box from their extreme coordinates; getInfoText builds a multi-line description from the name,
 * comments and a size passed in by the caller, and getTestAreas returns two sample polygons.
 */
package com.ixdatia.common.model;

import android.graphics.Color;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.utils.converters.AreaConverter;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AreaInfo {
	/**
	 * The list is kept as passed, not copied, so later changes to it do not update the derived
	 * points.
	 */
	private List<GeoPoint> points;
	private GeoPoint center_point, sw_point, ne_point;
	public String name;
	public String comments;
	public int color;
	public int visibility;
	public String getName() {
		return name;
	}
	public List<GeoPoint> getPoints() {
		return points;
	}
	public GeoPoint getCenterPoint() {
		return center_point;
	}
	public GeoPoint getSWPoint() {
		return sw_point;
	}
	public GeoPoint getNEPoint() {
		return ne_point;
	}
	public AreaInfo(List<GeoPoint> points, String name, String comments, int color, int visibility) {
		this.points = points;
		this.name = name;
		this.comments = comments;
		this.color = color;
		this.visibility = visibility;
		
		//calculate center point and bb
		double min_lat = 1e10, max_lat = -1e10, min_lng = 1e10, max_lng = -1e10;
		for (GeoPoint p : points) {
			if (p.getLatitude() < min_lat) min_lat = p.getLatitude();
			if (p.getLatitude() > max_lat) max_lat = p.getLatitude();
			if (p.getLongitude() < min_lng) min_lng = p.getLongitude();
			if (p.getLongitude() > max_lng) max_lng = p.getLongitude();
		}
		// Midpoint of the box, not the polygon's centroid. Example: latitudes 50406630 to 50409912
		// give a center latitude of 50408271.
		center_point = new GeoPoint((min_lat + max_lat) / 2, (min_lng + max_lng) / 2);
		sw_point = new GeoPoint(min_lat, min_lng);
		ne_point = new GeoPoint(max_lat, max_lng);
	}
	/**
	 * Each part is added only when present, and a newline is inserted only between parts, so no
	 * empty lines appear; a size of zero or below is left out.
	 */
	public static String getInfoText(AreaInfo area, double area_size) {
		StringBuilder res = new StringBuilder();
		if (StringUtils.isNotEmpty(area.name))
			res.append(String.format("%s: %s", App.instance().getString(R.string.area_name), area.name));
		if (StringUtils.isNotEmpty(area.comments)) {
			if (res.length() > 0) res.append("\n");
			res.append(String.format("%s: %s", App.instance().getString(R.string.area_comments), area.comments));
		}
		if (area_size > 0) {
			if (res.length() > 0) res.append("\n");
			// The size is narrowed to float before AreaConverter formats it.
			res.append(String.format("%s: %s", App.instance().getString(R.string.area_size), AreaConverter.formatArea((float)(area_size))));
		}
		return res.toString();
	}
	
	//test data
	public static List<AreaInfo> getTestAreas() {
		List<AreaInfo> areas = new ArrayList<AreaInfo>();
		List<GeoPoint> points;
		points  = new ArrayList<GeoPoint>();
		points.add(new GeoPoint(50406576.0, 30621107.0));
		points.add(new GeoPoint(50408148.0, 30627480.0));
		points.add(new GeoPoint(50405112.0, 30630119.0));
		points.add(new GeoPoint(50402500.0, 30627716.0));
		points.add(new GeoPoint(50404538.0, 30622201.0));
		// The color strings carry an alpha byte before RGB, as Color.parseColor accepts in
		// #AARRGGBB form.
		areas.add(new AreaInfo(points, "Area#1", "No comments", Color.parseColor("#5000FF00"), 0));
		points  = new ArrayList<GeoPoint>();
		points.add(new GeoPoint(50408490.0, 30628896.0));
		points.add(new GeoPoint(50409912.0, 30635118.0));
		points.add(new GeoPoint(50406630.0, 30632243.0));
		areas.add(new AreaInfo(points, "Area#2", "", Color.parseColor("#500000FF"), 1));
		return areas;
	}
}

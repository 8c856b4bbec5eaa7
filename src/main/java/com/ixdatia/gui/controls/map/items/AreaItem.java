/*
 * Shows one area on a Google Map as an outlined polygon plus a centred name marker, whose icon is
 * a TextDrawable bitmap. Attaching creates both map objects and computes the area size for the
 * info text. setZoomLevel flags the item dirty. updateSelfOnMap then fills the polygon and shows
 * the name below zoom 16, and otherwise makes the fill transparent and hides the name. Hit testing
 * follows the same zoom rule, and detaching removes both map objects.
 */
package com.ixdatia.gui.controls.map.items;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.AreaInfo;
import com.ixdatia.common.utils.GeoUtils;
import com.ixdatia.common.utils.SphericalUtil;
import com.ixdatia.gui.controls.map.drawables.TextDrawable;
import com.ixdatia.gui.controls.map.items.base.MapItem;
import com.ixdatia.gui.controls.map.layers.AreasLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.apache.commons.lang.StringUtils;

public class AreaItem extends MapItem<AreasLayer>
{
	public static final String TAG = "AreaItem";

	/**
	 * This is the bit passed to the base invalidate/isInvalid calls; setZoomLevel sets it and
	 * updateSelfOnMap clears it through setValid.
	 */
	public static final int FLAG_DIRTY = 0x00010000;

    public  static final int AREA_MAX_TEXT_DISPLAY_LENGTH = 20;

    public AreaInfo getArea()
	{
		return area;
	}

    /**
     * area_size stays 0 until attachSelfToMap has computed it.
     */
    public String getInfoText()
    {
        return AreaInfo.getInfoText(area, area_size);
    }

	public static final float NOT_FILL_AREAS_ZOOM_LEVEL = 16.0f;

	private int       fill_color;
	private Polygon   area_polygon;
	private Marker    area_name_marker;
	private AreaInfo  area;
	private float     zoom_level;
    private TextDrawable area_name_drawable;
    private double    area_size;

	public AreaItem(AreaInfo area)
	{
		this.area = area;
		// The fill keeps the area's RGB but uses alpha 120, so the map shows through.
		this.fill_color = Color.argb(120,
			Color.red(area.color),
			Color.green(area.color),
			Color.blue(area.color));

        area_name_drawable = new TextDrawable();
        // The name is set only here, so the marker icon text never changes for this item.
        area_name_drawable.setText(StringUtils.abbreviate(area.name, AREA_MAX_TEXT_DISPLAY_LENGTH));
    }

	public void setZoomLevel(float zoom_level)
	{
		Log.d(TAG, "setZoomLevel(), zoom_level:" + zoom_level);

		// zoom_level starts at 0, so a first call with 0 does not mark the item dirty.
		if (this.zoom_level == zoom_level)
			return;

		this.zoom_level = zoom_level;
		invalidate(AreaItem.FLAG_DIRTY);
	}

	@Override
    public void attachSelfToMap(GoogleMap map, AreasLayer layer)
	{
		Log.d(TAG, "attachSelfToMap()");

		PolygonOptions area_options = getAreaPolygonOptions();
        // The size is computed from the same non-null points that make up the drawn polygon.
        area_size = SphericalUtil.computeArea(area_options.getPoints());

        area_polygon = map.addPolygon(getAreaPolygonOptions());
        // The marker is created hidden, and only updateSelfOnMap makes it visible once the dirty
        // flag is set.
        area_name_marker = map.addMarker(getAreaNameMarkerOptions());
	}

	@Override
    public void updateSelfOnMap(GoogleMap map, AreasLayer layer)
	{
		Log.d(TAG, "updateSelfOnMap()");

		// Without the dirty flag nothing changes, which keeps repeated update passes cheap.
		if (!isInvalid(AreaItem.FLAG_DIRTY))
			return;

		if (isAreaFilled())
		{
			Log.d(TAG, "setting filled");
			area_polygon.setFillColor(fill_color);
			area_name_marker.setVisible(true);
		}
		else
		{
			Log.d(TAG, "setting not filled");
			area_polygon.setFillColor(Color.TRANSPARENT);
			area_name_marker.setVisible(false);
		}

		setValid();
	}

	@Override
    public void detachSelfFromMap(GoogleMap map_view, AreasLayer layer)
	{
		Log.d(TAG, "detachSelfFromMap()");

		if (area_polygon != null)
		{
			area_polygon.remove();
			area_polygon = null;
		}

		if (area_name_marker != null)
		{
			area_name_marker.remove();
			area_name_marker = null;
		}
	}

	@Override
    public boolean hitTest(GoogleMap map, LatLng point, Point scr_point)
	{
		if (!isAreaFilled())
			return false;

		GeoPoint geo_point = GeoPoint.fromLatLng(point);

		return GeoUtils.isPointInPolygon(geo_point, area.getPoints());
	}

	private PolygonOptions getAreaPolygonOptions()
	{
		Log.d(TAG, "getAreaPolygonOptions()");

		PolygonOptions options = new PolygonOptions()
			.strokeWidth(5.0f)
			.strokeColor(area.color)
			.fillColor(Color.TRANSPARENT);

		for (GeoPoint p : area.getPoints())
		{
			// Null vertices are skipped rather than added to the polygon.
			if (p == null)
				continue;

			final LatLng ll = new LatLng(p.getLatitude(), p.getLongitude());
			Log.d(TAG, "adding point:" + ll);
			options.add(ll);
		}

		return options;
	}

	private MarkerOptions getAreaNameMarkerOptions()
	{
		MarkerOptions options = new MarkerOptions()
			.anchor(.5f, .5f)
			.draggable(false)
			.position(new LatLng(area.getCenterPoint().getLatitude(), area.getCenterPoint().getLongitude()))
			.icon(BitmapDescriptorFactory.fromBitmap(area_name_drawable.getBitmap()))
			.visible(false);
		return options;
	}

	private boolean isAreaFilled()
	{
		Log.d(TAG, "isAreaFilled(), zoom_level:" + zoom_level);

		// For example, zoom 15.5 fills the area and shows its name, while zoom 16 or higher leaves
		// it unfilled.
		return zoom_level < NOT_FILL_AREAS_ZOOM_LEVEL;
	}
}

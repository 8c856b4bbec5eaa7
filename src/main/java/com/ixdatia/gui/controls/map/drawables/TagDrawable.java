/*
 * Draws a map tag marker: a square icon bitmap, an optional green direction fan inside a white
 * ring, and an optional shortened name label below. Setters that affect layout (icon, direction,
 * name) call setNeedCalculate only when the value really changes. The base class then runs
 * onCalculate once before the next draw, which sizes the drawable and places the ring, icon and
 * label. onDraw paints them and uses the server and active state to choose alpha and color filter.
 * Server, active and camera bearing only change how things are painted, so their setters do not
 * request a recalculation.
 */
package com.ixdatia.gui.controls.map.drawables;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoDirection;
import com.ixdatia.common.geo.GeoSector;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.drawables.base.PoiDrawable;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class TagDrawable extends PoiDrawable
{
	private static final String TAG = "TagDrawable";

	private int         def_icon_id = R.drawable.tag_default;
	private Bitmap      bitmap;
	private float       font_size;
    private String      icon;
	private boolean     is_server = false;
	private boolean     is_active = true;
	private int         direction = 0;
    private GeoSector[] dir_sectors;
	private float       camera_bearing;
	private String      name;
    private String      text;

	private float  center_x;
	private float  center_y;
	private RectF  dir_rect;
	private float  dir_radius;
	private float  bitmap_x;
	private float  bitmap_y;
	private float  text_x;
	private float  text_y;


    /**
     * Resolves the icon resource name to a drawable id, using the default tag icon when the lookup
     * returns 0. An unchanged name returns early, which skips rescaling the bitmap again.
     */
    public void setIcon(String icon)
	{
		Log.d(TAG, "setIcon(), icon:" + icon);
        if (StringUtils.equals(this.icon, icon))
			return;

        int poi_icon_id = Utils.getDrawableResourceId(App.instance().getContext(), icon);
		if (poi_icon_id == 0)
			poi_icon_id = def_icon_id;

        setIcon(poi_icon_id);
        this.icon = icon;
	}

	/**
	 * The cast requires the resource to be a BitmapDrawable. The icon is scaled without filtering
	 * to a MapPOISize square, and font_size is only set here, so it stays 0 until an icon has been
	 * set.
	 */
	private void setIcon(int icon_id)
	{
		Log.d(TAG, "setIcon(), icon_id:" + icon_id);
		Drawable d = App.instance().getDrawable(icon_id);
		BitmapDrawable bd = (BitmapDrawable)d;

		ScreenMetricsService sms = App.instance().getScreenMetrics();

		int poi_size = (int)sms.MapPOISize;
		bitmap = Bitmap.createScaledBitmap(bd.getBitmap(), poi_size, poi_size, false);
		font_size = sms.MapFontPrimarySize;

        setNeedCalculate();
	}

	public String getIcon()
	{
		return icon;
	}

	/**
	 * Because direction starts at 0 with no sectors, a first call with 0 returns early and leaves
	 * dir_sectors null, so no fan is drawn.
	 */
	public void setDirection(int direction)
	{
		if (this.direction == direction)
			return;

		this.direction = direction;
        this.dir_sectors = GeoDirection.getSectors(direction);

		setNeedCalculate();
	}

	public int getDirection()
	{
		return direction;
	}

	public void setName(String name)
	{
		if (StringUtils.equals(this.name, name))
			return;

		this.name = name;
		// Only the displayed text is shortened, to at most POI_MAX_TEXT_DISPLAY_LENGTH (20)
		// characters; getName still returns the full name.
		this.text = StringUtils.abbreviate(name, POI_MAX_TEXT_DISPLAY_LENGTH);
        setNeedCalculate();
	}

	public String getName()
	{
		return name;
	}

	public void setServer(boolean is_server)
	{
		this.is_server = is_server;
	}

	public boolean isServer()
	{
		return is_server;
	}

	public void setActive(boolean is_active)
	{
		this.is_active = is_active;
	}

	public boolean isActive()
	{
		return is_active;
	}

	public void setCameraBearing(float camera_bearing)
	{
		this.camera_bearing = camera_bearing;
	}

	public float getCameraBearing()
	{
		return camera_bearing;
	}

	@Override
	public void onCalculate(CanvasHelper ch)
	{
		Log.d(TAG, "onCalculate()");

		// With no icon the size is 0×0, so MapDrawableBitmap hands out its 1×1 empty bitmap and
		// onDraw paints nothing.
		if (bitmap == null)
		{
			setDimensions(0, 0);
			return;
		}

		float bm_size = bitmap.getWidth();
		float w = bm_size;
		float h = bm_size;
        float dir_size = 0;

        // direction sector
		if (dir_sectors != null)
		{
			// The fan circle is 1.5 times the icon size: a 48 px icon gives a 72 px circle, which
			// becomes the starting width and height.
			dir_size = (bm_size * 3) / 2;
			w = h = dir_size;
		}

        float text_w = 0;
		float text_h = 0;
		if (StringUtils.isNotBlank(text))
		{
			ch.setFontSize(font_size);
			// The extra 2 px keeps contrast-drawn text from touching the bitmap edge.
			text_w = ch.getTextWidth(text) + 2;
			text_h = ch.getTextLineHeight();
			if (w < text_w)
				w = text_w;
			// Two line heights are added so the icon stays vertically centred. For example, icon
			// 48, fan 72, text width 100 and line height 20 give w=100 and h=112, centre (50,56),
			// icon at (26,32), text at (0,92).
			h += text_h * 2;
		}
		center_x = w / 2f;
		center_y = h / 2f;
		dir_radius = dir_size / 2f;
		dir_rect = new RectF(center_x - dir_radius,
                             center_y - dir_radius,
                             center_x + dir_radius,
                             center_y + dir_radius);
		bitmap_x = center_x - bm_size / 2f;
		bitmap_y = center_y - bm_size / 2f;
		if (text_w > 0)
		{
			text_x = center_x - text_w / 2f;
			text_y = h - text_h;
		}
		else
		{
            // This sentinel means there is no label; onDraw checks it before drawing text.
            text_x = -Integer.MAX_VALUE;
            text_y = -Integer.MAX_VALUE;
		}
		setDimensions(w, h);
	}

	@Override
	public void onDraw(CanvasHelper ch)
	{
		if (bitmap == null)
			return;

		// The fan is drawn only for active tags. Every sector gets the same rotation, which is
		// taken from camera_bearing, so the fan follows map rotation.
		if (is_active && dir_sectors != null)
		{
			ch.setFill(true);
			ch.setColor(Color.GREEN);
            for (int i = 0; i < dir_sectors.length; i++)
            {
                GeoSector dir_sector = dir_sectors[i];
                ch.drawArc(dir_rect,
                           dir_sector.start_angle,
                           dir_sector.sweep_angle,
                           true,
                           -camera_bearing - 90f,
                           1);
            }

			ch.setFill(false);
			ch.setColor(Color.WHITE);
			ch.setStrokeWidth(1.5f);
			ch.drawCircle(center_x, center_y, dir_radius);
		}

		// Server state takes precedence, and inactive tags are drawn at half alpha with the
		// inactive filter.
		if (is_server)
		{
			ch.setAlpha(255);
			ch.setColorFilter(AppColors.POIPublicColorFilter);
		}
		else if (is_active)
		{
			ch.setAlpha(255);
			ch.setColorFilter(null);
		}
		else
		{
			ch.setAlpha(127);
			ch.setColorFilter(AppColors.POIInactiveColorFilter);
		}

		ch.drawBitmap(bitmap, bitmap_x, bitmap_y, 0, 1);

		// Reset before the label so the text is drawn untinted and fully opaque.
		ch.setAlpha(255);
		ch.setColorFilter(null);

		if (text_x != -Integer.MAX_VALUE)
		{
			ch.setFontSize(font_size);
            ch.drawContrastText(text, text_x, text_y, Color.WHITE, Color.BLACK);
		}
	}
}

/*
 * Shows a section of moon data from one SolunarInfo: phase, moonrise, moonset, illumination and
 * next full moon, each as a cell. Moonrise and moonset cells are kept in fields so
 * notifyDataSetChanged can swap them in the list.
 */
package com.ixdatia.gui.adapters.moon;

import android.content.Context;
import android.util.Log;

import com.ixdatia.common.model.SolunarInfo;
import com.ixdatia.gui.adapters.base.DisplaySectionAdapter;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.adapters.cells.moon.MoonPhaseCell;
import com.ixdatia.hunting.R;

public class MoonSectionAdapter extends DisplaySectionAdapter<SolunarInfo>
{
	/**
	 * Kept so notifyDataSetChanged can compare rise and set times again on each refresh.
	 */
	private SolunarInfo sl_info;
	private TextCell<SolunarInfo> cell_rise;
	private TextCell<SolunarInfo> cell_set;
	
	public MoonSectionAdapter(Context context, SolunarInfo sl_info)
	{
		super(context);
		
		this.sl_info = sl_info;
		
		cell_rise = new TextCell<SolunarInfo>(null, "moonrise", R.drawable.icon_moonrise, R.string.moon_rise, sl_info, "getMoonRiseText");
		cell_set = new TextCell<SolunarInfo>(null, "moonset", R.drawable.icon_moonset, R.string.moon_set, sl_info, "getMoonSetText");

		// The phase cell must stay at index 0, because notifyDataSetChanged writes the rise and
		// set cells into indices 1 and 2.
		cells.add(new MoonPhaseCell(null, "moonphase", sl_info));
		cells.add(cell_rise);
		cells.add(cell_set);
		cells.add(new TextCell<SolunarInfo>(null, "illumination", R.drawable.icon_illumination, R.string.moon_illumination, sl_info, "getMoonIlluminationText"));
		TextCell<SolunarInfo> cell_fullmoon = new TextCell<SolunarInfo>(null, "fullmoon", R.drawable.icon_fullmoon, R.string.moon_fullmoon, sl_info, "getNextFullmoonDateText");
		cell_fullmoon.setEllipsize(false);
		cells.add(cell_fullmoon);
		Log.d("DisplaySectionAdapter", "getMoonPhaseAngle():" + sl_info.getMoonPhaseAngle());
		Log.d("DisplaySectionAdapter", "getMoonPhaseText():" + sl_info.getMoonPhaseText());
		Log.d("DisplaySectionAdapter", "getMoonRiseText():" + sl_info.getMoonRiseText());
		Log.d("DisplaySectionAdapter", "getMoonSetText():" + sl_info.getMoonSetText());
		Log.d("DisplaySectionAdapter", "getMoonIlluminationText():" + sl_info.getMoonIlluminationText());
		Log.d("DisplaySectionAdapter", "getNextFullmoonDateText():" + sl_info.getNextFullmoonDateText());
	}
	
	/**
	 * Until this runs, rise is shown before set as added in the constructor. Example: set at 05:10
	 * and rise at 18:40 puts the set cell at index 1. If either time is missing, or rise is not
	 * later than set, rise stays first.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		Log.d("DisplaySectionAdapter", "notifyDataSetChanged()");
		// Whichever of moonrise/moonset happens first is shown first
		if(sl_info.hasMoonRise() && sl_info.hasMoonSet() && (sl_info.getMoonSet() < sl_info.getMoonRise()))
		{
			Log.d("DisplaySectionAdapter", "Rise/Set: invert cell order");
			cells.set(1, cell_set);
			cells.set(2, cell_rise);
		}
		else
		{
			Log.d("DisplaySectionAdapter", "Rise/Set: normal cell order");
			cells.set(1, cell_rise);
			cells.set(2, cell_set);
		}
		super.notifyDataSetChanged();
	}
}

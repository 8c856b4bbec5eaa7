/*
 * Builds a read-only section of three rows, sunrise, sunset and daylight, each with its own icon
 * and label and all bound to the one SolunarInfo passed in.
 */
package com.ixdatia.gui.adapters.sun;

import android.content.Context;

import com.ixdatia.common.model.SolunarInfo;
import com.ixdatia.gui.adapters.base.DisplaySectionAdapter;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class SunSectionAdapter extends DisplaySectionAdapter<SolunarInfo> {

	public SunSectionAdapter(Context context, SolunarInfo sl_info) {
		super(context);
        // The last argument is a method name given as a string, so the compiler does not check it
        // against SolunarInfo and a rename there goes unnoticed.
        cells.add(new TextCell<SolunarInfo>(null, "sunrise", R.drawable.icon_sunrise, R.string.sun_rise, sl_info, "getSunRiseText"));
		cells.add(new TextCell<SolunarInfo>(null, "sunset", R.drawable.icon_sunset, R.string.sun_set, sl_info, "getSunSetText"));
		cells.add(new TextCell<SolunarInfo>(null, "daylight", R.drawable.icon_daylight, R.string.sun_daylight, sl_info, "getDayLightText"));
	}

}

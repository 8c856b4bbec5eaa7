/*
 * Base adapter for one rounded section of a list. It holds the context and a LayoutInflater, uses
 * positions as item ids, and styles each row background by whether it is the first, last or only
 * row. The four corner arrays are shared statics, filled once in the static initializer and handed
 * to every styled drawable.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.ixdatia.common.App;
import com.ixdatia.hunting.R;

abstract public class BaseSectionAdapter extends BaseAdapter {

	static final public String TAG = "BaseSectionAdapter";
	protected LayoutInflater inflater;
	protected Context context;
	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * GradientDrawable.setCornerRadii takes eight values, an x and a y radius for the top-left,
	 * top-right, bottom-right and bottom-left corners in that order.
	 */
	static float [] no_corners = {
		0,0,
		0,0,
		0,0,
		0,0
	};
	static float [] all_corners = {
		0,0,
		0,0,
		0,0,
		0,0
	};
	static float [] top_corners = {
		0,0,
		0,0,
		0,0,
		0,0
	};
	static float [] bottom_corners = {
		0,0,
		0,0,
		0,0,
		0,0
	};
	static {
		// App.instance() must be ready when this class first loads. Indexes 0 to 3 are the two top
		// corners and 4 to 7 the two bottom ones, so a radius of 8 gives top_corners
		// {8,8,8,8,0,0,0,0}.
		float def_radius = App.instance().getDimensionPixelSize(R.dimen.RoundedDefRadius);
		for (int i = 0; i < 8; i++)
			all_corners[i] = def_radius;
		for (int i = 0; i < 4; i++)
			top_corners[i] = def_radius;
		for (int i = 4; i < 8; i++)
			bottom_corners[i] = def_radius;
	}

	public BaseSectionAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);    	
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isLast(int position)
	{
		// A one-row section is both first and last, and gets all corners rounded below.
		return (position == getCount() - 1);
	}
	
	public boolean isFirst(int position)
	{
		return (position == 0);
	}

	public void update()
	{
	}
	
	public static void setCornerRadiiBackground(View view, int position, boolean isFirst, boolean isLast) {
		// The cast expects a GradientDrawable background; a null background leaves the view
		// untouched.
		GradientDrawable gd = (GradientDrawable) view.getBackground();
		if (gd != null) {
			// Mutating first keeps the color and radius changes from reaching other views that
			// share the same drawable state.
			gd.mutate();
	        gd.setColor(Color.WHITE);
	        if (isFirst || isLast) {
				if (isFirst && isLast) {
					gd.setCornerRadii(all_corners);
				}
				else 
				if (isFirst) {
			        gd.setCornerRadii(top_corners);
				}    
			    else
			    if (isLast) 
			    	gd.setCornerRadii(bottom_corners);
	        }
	        else {
	        	gd.setCornerRadii(no_corners);
	        }
			view.setBackgroundDrawable(gd);
		}
	}
	
}

/*
 * Lets the user pick a set of compass directions as a bit mask: eight toggle buttons each own one
 * bit, and a ninth owns all eight. A toggle merges its flag into the mask or removes it through
 * GeoDirection. updateButtons then sets every button's checked state from the resulting mask.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ixdatia.common.geo.GeoDirection;
import com.ixdatia.hunting.R;

import java.util.HashMap;
import java.util.Map;

public class GeoDirectionPickerDialog extends BaseEditDialog {
	
	/**
	 * Maps each toggle button to the direction flag it stands for.
	 */
	private HashMap<ToggleButton,Integer> btns = new HashMap<ToggleButton,Integer>();
	/**
	 * True while updateButtons sets the buttons, so the listener ignores those changes.
	 */
	private boolean is_updating;
	private int direction;

	public GeoDirectionPickerDialog(Context context, OnValueSetListener listener) {
		super(context, listener);
		
		final View view = LayoutInflater.from(context).inflate(R.layout.view_geodirection, null);
		setView(view);
		//direction bit flags: N, NE, E, SE, S, SW, W, NW and all of them
		addButton(view, R.id.btn_n, 1);
		addButton(view, R.id.btn_ne, 2);
		addButton(view, R.id.btn_e, 4);
		addButton(view, R.id.btn_se, 8);
		addButton(view, R.id.btn_s, 16);
		addButton(view, R.id.btn_sw, 32);
		addButton(view, R.id.btn_w, 64);
		addButton(view, R.id.btn_nw, 128);
		// 255 is the sum of the eight single flags, 1+2+4+...+128.
		addButton(view, R.id.btn_all, 255);
	}
	
	@Override
	public void setValue(Object value) {
		// Expects a non-null Integer mask; the buttons are refreshed to match it at once.
		direction = (Integer)value;
		updateButtons();
	}
	
	@Override
	public Object getValue() {
		return direction;
	}	

	
	private CompoundButton.OnCheckedChangeListener on_checked_listener = new CompoundButton.OnCheckedChangeListener() {
	
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			// Without this guard each setChecked in updateButtons would re-enter the listener.
			if(is_updating) return; //we don't want to get recursed by button checks

			// The flag of the button that changed decides which bits are merged in or removed.
			final int direction_flag = btns.get(btn).intValue();
			if(isChecked)
				direction = GeoDirection.union(direction, direction_flag);
			else
				direction = GeoDirection.subtract(direction, direction_flag);

			updateButtons();
		}
	};

	private void addButton(View view, int btn_id, int direction_flag){
		ToggleButton btn = (ToggleButton)view.findViewById(btn_id);
		btn.setOnCheckedChangeListener(on_checked_listener);
		btns.put(btn, direction_flag);
	}
	
	/**
	 * Sets each button from the current mask, with the flag raised so the listener skips these
	 * changes.
	 */
	private void updateButtons(){
		is_updating = true;
		for(Map.Entry<ToggleButton, Integer> entry: btns.entrySet()){
			final ToggleButton btn = entry.getKey();
			final int direction_flag = entry.getValue().intValue();
			btn.setChecked(GeoDirection.contains(direction, direction_flag));
		}
		is_updating = false;
	}
}

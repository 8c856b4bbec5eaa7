/*
 * Edit dialog around an IconPickerView. It converts between the picker's selected icon id and the
 * caller's value, whose form depends on the provider: named providers use icon names,
 * UserStatusIconsService uses the status number as the id itself, and other providers use the
 * icon's index. setValue and getValue apply the same three cases in opposite directions.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdatia.common.iconproviders.UserStatusIconsService;
import com.ixdatia.common.iconproviders.base.IconProvider;
import com.ixdatia.common.iconproviders.base.NamedIconProvider;
import com.ixdatia.gui.controls.pickers.IconPickerView;

public class IconPickerDialog extends BaseEditDialog {

	private static final int MAX_ICON_COLUMNS = 4;
	private static final String TAG = "IconPickerDialog";
	
	private IconProvider icon_provider; 	
	private IconPickerView icon_picker;
	
	@Override
	public void setValue(Object value) {
		Log.d(TAG, "setValue():" +value);
		// A value must be a String for a named provider and an Integer otherwise; a mismatch or
		// null keeps this default.
		int icon_id = -1;//no icon if value doesn't match the provider
		if(icon_provider instanceof NamedIconProvider){
			//named icon provider uses icon names
			if(value instanceof String){
				NamedIconProvider named_icon_provider = (NamedIconProvider)icon_provider;
				icon_id = named_icon_provider.getIconIDByName((String)value);
			}
		}
		else{
			//non-named icon provider uses icon index in the array
			if(value instanceof Integer){
				//UserStatusIconsService uses user statuses as indexes
				if(icon_provider instanceof UserStatusIconsService)
					icon_id = (Integer)value;
				else
					icon_id = icon_provider.getIconIDByIndex((Integer)value);
			}
		}
		// The resolved id is applied even when it is the default, so a bad value clears any
		// earlier selection.
		icon_picker.setSelectedIconId(icon_id);
	}
	

	@Override
	public Object getValue() {
		// Uses the same provider branches as setValue, so a value returned here can be passed back
		// to setValue.
		int icon_id = icon_picker.getSelectedIconId();
		Log.d(TAG, "getValue():" +icon_id);
		Object value = null;
		if(icon_provider instanceof NamedIconProvider){
			NamedIconProvider named_icon_provider = (NamedIconProvider)icon_provider;
			value = named_icon_provider.getNameByIconID(icon_id);
		}
		else{
			//UserStatusIconsService uses user statuses as indexes
			if(icon_provider instanceof UserStatusIconsService){
				Log.d(TAG, "UserStatusIconsService...");
				value = icon_id;
			}
			else
				value = icon_provider.getIndexByIconID(icon_id);
		}
		
		return value;
	}	
	
	
	

	public IconPickerDialog(Context context, IconProvider icon_provider, OnValueSetListener listener) {
		super(context, listener);
		
		this.icon_provider = icon_provider; 
		icon_picker = new IconPickerView(context);
		// The provider and column count are handed to the picker, which builds its icons from
		// them.
		icon_picker.setIconProvider(icon_provider, MAX_ICON_COLUMNS);
		setView(icon_picker);
		
		// Width is VIEW_WIDTH dp converted to pixels, and height fills the parent.
		final int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_WIDTH, context.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(px, ViewGroup.LayoutParams.MATCH_PARENT);
		icon_picker.setLayoutParams(lp);
	}

}

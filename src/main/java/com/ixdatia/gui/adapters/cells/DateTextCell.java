/*
 * Text cell for a Date field that shows it through TimeHelper.dateToLongDateString and edits it
 * with a platform DatePickerDialog. getDialog opens the picker on today's date, and prepareDialog
 * moves it to the field's date when one exists. When the user picks a day, the listener builds a
 * new Date and passes it to onValueSet, which stores it and refreshes the owning adapter.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

import com.ixdatia.common.utils.TimeHelper;

import java.util.Calendar;
import java.util.Date;

public class DateTextCell<T> extends TextCell<T> {

	/**
	 * When true, a picked day is turned into TimeHelper.getMidday of that day instead of keeping
	 * the old time of day.
	 */
	private boolean round_day_to_midday = false;
    
    public void setRoundDateToMidday(boolean value) {
    	this.round_day_to_midday = value;
    }
    
    public DateTextCell(Object adapter, String key, int icon_id, int name_id, T obj) {
		super(adapter, key, icon_id, name_id, obj);
		setEllipsize(false);
	}
	
	@Override
	public String getTextValue() {
		String result;
		try {
			// A non-Date value fails the cast, and any error yields an empty string.
			Date date = (Date) getValue();
			result = TimeHelper.dateToLongDateString(date);
		} catch (Throwable ex) {
			ex.printStackTrace();
			result = "";
		}
		return result;
	}
    
	private DatePickerDialog.OnDateSetListener on_date_set = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				Calendar cal = Calendar.getInstance();
				Date date;
		    	if (round_day_to_midday) {
			        // The picker's month is zero-based, as Calendar expects. The time fields still
			        // hold the current time until getMidday replaces them.
			        cal.set(year, monthOfYear, dayOfMonth);
			    	date = TimeHelper.getMidday(cal.getTime());
		    	} else {
		        	// Copies the time from the current value so only the date part changes; with no
		        	// current value, the present time of day is used.
		        	Date date_old = (Date) getValue();
	        		Calendar cal_old =  Calendar.getInstance();
	        		if (date_old != null) cal_old.setTime(date_old);
			        cal.set(year, monthOfYear, dayOfMonth);
			        cal.set(Calendar.HOUR_OF_DAY, cal_old.get(Calendar.HOUR_OF_DAY));
			        cal.set(Calendar.MINUTE, cal_old.get(Calendar.MINUTE));
			        cal.set(Calendar.SECOND, cal_old.get(Calendar.SECOND));
			        cal.set(Calendar.MILLISECOND, cal_old.get(Calendar.MILLISECOND));
			    	date = cal.getTime();
		    	}
	        	
				onValueSet(date);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	};
    

    @Override
    public Dialog getDialog(Context ctx) {
        Calendar cal = Calendar.getInstance();
        
    	// Opens on today; prepareDialog may move it to the stored date.
    	DatePickerDialog dialog = new DatePickerDialog(ctx, on_date_set, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    
	@Override
    public void prepareDialog(Context ctx, Dialog dialog) throws Throwable {
    	// A null value leaves the picker on today. Unlike the base version, this sets no title.
    	if (dialog != null && getValue() != null) {
            DatePickerDialog date_dialog = (DatePickerDialog) dialog;
            
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) getValue());
            
            date_dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    	}
    }    
	
	
}

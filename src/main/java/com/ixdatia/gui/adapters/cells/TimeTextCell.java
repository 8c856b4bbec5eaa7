/*
 * Text cell holding a Date, of which it shows and edits only the time of day through the platform
 * TimePickerDialog. The dialog opens on the current time. prepareDialog moves it to the stored
 * time, rounded to the minute, when there is one. onTimeSet writes the picked hour and minute back
 * into the stored date through onValueSet.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.ixdatia.common.utils.TimeHelper;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class TimeTextCell<T> extends TextCell<T> implements TimePickerDialog.OnTimeSetListener {
	
	public TimeTextCell(Object adapter, String key, int icon_id, int name_id, T object) { 
		super(adapter, key, icon_id, name_id, object);
		setEllipsize(false);
	}
		
	@Override
	public String getTextValue() {
		String str = "";
		
		try {
			Date date = (Date)getValue();
			// Must use time format of current locale
			str = TimeHelper.dateToTimeString(date);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
				
		return str;
	}	
	
	public Dialog getDialog(Context ctx) {
		Calendar cal = Calendar.getInstance();
		// The picker's 12 or 24 hour mode comes from TimeHelper.is24HourFormat.
		return new TimePickerDialog(ctx, 
				this, 
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), 
				TimeHelper.is24HourFormat());
	}
	
	public void prepareDialog(Context ctx, Dialog dialog)  throws Throwable {		
		// Without a stored value the dialog keeps the current time set in getDialog.
		if (dialog != null && getValue() != null) {
			TimePickerDialog time_dialog = (TimePickerDialog)dialog;
			// DateUtils.round rounds half up, so 10:14:30 opens as 10:15 and 10:14:29 as 10:14.
			Calendar cal  = Calendar.getInstance();
				
			// Round time to the nearest minute
			Date rounded_date = DateUtils.round((Date)getValue(), Calendar.MINUTE);
				
			cal.setTime(rounded_date);						
			time_dialog.updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date date = null;
		Calendar cal = Calendar.getInstance();
		
		try {
			date = (Date)getValue();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// The picked time is applied to the existing date; without one, to today
		if (date != null)
			cal.setTime(date); 
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed, so the stored time is always a whole minute.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		try {
			onValueSet(cal.getTime());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}		
}

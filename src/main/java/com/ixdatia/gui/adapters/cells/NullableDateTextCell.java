/*
 * Date cell whose value may be null, shown then as a text from a string resource, with a dialog
 * option that clears the value. When is_utc is set the value is stored wrapped in UtcDate,
 * otherwise as a plain Date. getDateValue and onDateValueSet hide that difference from the rest of
 * the class. getDialog builds the dialog around today, and prepareDialog moves it to the stored
 * date or tomorrow. The two listeners write the result back through onValueSet.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.gui.controls.DatePickerOptionDialog;

import java.util.Calendar;
import java.util.Date;

public class NullableDateTextCell<T> extends DateTextCell<T> {
	
	/**
	 * Resolved once in the constructor from no_value_id, this text serves both as the display for
	 * a null date and as the dialog's option label.
	 */
	private String str_no_value;
	/**
	 * Decides whether the stored value is read and written as a UtcDate wrapper or as a plain
	 * Date.
	 */
	private boolean is_utc;
	
	@Override
	public String getTextValue() {
		String str = "";
		
		try {
			Date date = getDateValue();
			if (date == null)
				str = str_no_value;
			else { 
				str = TimeHelper.dateToLongDateString(date);
			}
		} catch(Throwable ex) {
			// Any failure, such as a stored value whose type does not match is_utc, is printed and
			// the text stays empty.
			ex.printStackTrace();
		}		
		
		return str;
	}

	public NullableDateTextCell(Object adapter, String key, boolean is_utc, int icon_id, int name_id, int no_value_id, T object) {
		super(adapter, key, icon_id, name_id, object);
		this.is_utc = is_utc;
		this.str_no_value = App.instance().getString(no_value_id);
	}
	
	

	// *********************************************************************
    // dialog
    // *********************************************************************
	
	@Override
	public Dialog getDialog(Context ctx) {
		// The picker starts on today, and prepareDialog then replaces that with the cell's date or
		// tomorrow.
		Calendar cal = Calendar.getInstance();
		return new DatePickerOptionDialog(ctx, 
											str_no_value, 
											on_option_clicked, 
											on_date_set, 
											cal.get(Calendar.YEAR),
											cal.get(Calendar.MONTH), 
											cal.get(Calendar.DAY_OF_MONTH));		
	}	
	
	@Override
	public void prepareDialog(Context ctx, Dialog dialog)  throws Throwable {		
		if (dialog != null) {
			DatePickerOptionDialog date_dialog = (DatePickerOptionDialog)dialog;

			// Display given date or - if date is null - tomorrow's date
			Calendar cal = Calendar.getInstance();
			
			// Get current value from field
			Date date = getDateValue();
			if (date != null)
				cal.setTime(date);
			else {
				cal.setTime(new Date());
				// With no date the picker opens on tomorrow, and add rolls over month ends: on the
				// 31st of a month it gives the 1st of the next month.
				cal.add(Calendar.DATE, 1);
			}
			
			date_dialog.updateDate(cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH),
									cal.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	private DatePickerOptionDialog.OnOptionClickedListener on_option_clicked = new DatePickerOptionDialog.OnOptionClickedListener() {
		@Override
		public void OnOptionClicked(DatePickerOptionDialog dialog) {
			try {
				// The option clears the value to null and then closes the dialog itself.
				onDateValueSet(null);
				dialog.dismiss();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	};
		
	private DatePickerOptionDialog.OnDateSetListener on_date_set = new DatePickerOptionDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {   
				Calendar cal = Calendar.getInstance();
				// Calendar starts at the current time, so every time field is overwritten below.
				// Picking a day therefore stores that day at 23:59:59.999 in the default time
				// zone.
				cal.set(year, monthOfYear, dayOfMonth);
				// Set hours to maximum because we are looking for the whole day
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				
				onDateValueSet(cal.getTime());
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	};

	/**
	 * A stored value whose type does not match is_utc makes the cast throw ClassCastException.
	 */
	private Date getDateValue() throws Throwable {
		if (is_utc) {
			UtcDate utcDate = (UtcDate)getValue();
			return (utcDate == null) ? null : utcDate.getInner();
		} else
			return (Date)getValue();
	}
	
	/**
	 * Null passes through unwrapped, so clearing gives a null value in both UTC and plain mode.
	 */
	private void onDateValueSet(Date date) {
		if (date == null) 
			onValueSet(null);
		else {
			if (is_utc)
				onValueSet(new UtcDate(date));
			else 
				onValueSet(date);
		}		
	}
}

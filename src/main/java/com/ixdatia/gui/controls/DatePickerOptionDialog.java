package com.ixdatia.gui.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Date picker dialog with an extra option button (e.g. "today" or "no date"). The option button
 * does not close the dialog; its listener decides whether to dismiss.
 */
public class DatePickerOptionDialog extends DatePickerDialog {

	public interface OnOptionClickedListener {
		void OnOptionClicked(DatePickerOptionDialog dialog);
	}

	private OnOptionClickedListener option_listener;

	public DatePickerOptionDialog(Context context, String option_text, OnOptionClickedListener option_listener,
			OnDateSetListener date_listener, int year, int month, int day) {
		// Month is 0-based, as in DatePickerDialog.
		super(context, date_listener, year, month, day);
		this.option_listener = option_listener;
		// Only makes the button exist; the cast picks the OnClickListener overload. The real
		// handler is set in onCreate.
		setButton(BUTTON_NEUTRAL, option_text, (DialogInterface.OnClickListener) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The button exists once the content is installed; a plain view listener replaces the
		// dialog's own handler, which would dismiss after every click.
		getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener a click does nothing and the dialog stays open.
				if (option_listener != null)
					option_listener.OnOptionClicked(DatePickerOptionDialog.this);
			}
		});
	}
}

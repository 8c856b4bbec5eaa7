/*
 * Keeps one double that every setter passes through limit, which clamps it to the optional range
 * and rounds it by formatting and parsing back, before updateView mirrors it into edit_text.
 * Button steps arrive through increment and decrement, which then call notifyChange; typed text is
 * read by updateValue, and validateInput also rewrites the field in the format's form.
 */
package com.ixdatia.gui.controls.pickers;

import android.content.Context;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Picker of a decimal value shown in a DecimalFormat pattern, optionally kept within min and
 * max; the buttons step by 1.
 */
public class DoublePicker extends Picker {

	private double value = 0;
	private boolean has_range = false;
	private double min_value;
	private double max_value;
	/**
	 * Locale.US symbols keep the decimal separator a dot on every device, matching the
	 * comma-to-dot replace in updateValue.
	 */
	private DecimalFormat format = createFormat("0.##");

	public DoublePicker(Context context) {
		super(context);
		updateView();
	}

	public void setMinMax(double min_value, double max_value) {
		this.min_value = min_value;
		this.max_value = max_value;
		has_range = true;
		// Re-applying the current value clamps it at once: 12 with range 0 to 10 becomes 10.
		setValue(value);
	}

	public void setFormat(String fmt_str) {
		format = createFormat(fmt_str);
		setValue(value);
	}

	public void setValue(double value) {
		this.value = limit(value);
		updateView();
	}

	public Double getValue() {
		return value;
	}

	private static DecimalFormat createFormat(String fmt_str) {
		return new DecimalFormat(fmt_str, new DecimalFormatSymbols(Locale.US));
	}

	/**
	 * Keeps the value in range and rounds it to what the format shows.
	 */
	private double limit(double value) {
		if (has_range)
			value = Math.max(min_value, Math.min(max_value, value));
		try {
			// With "0.##", 1.23456 formats as "1.23" and parses back to 1.23, so the stored value
			// holds no digits the field cannot show.
			return format.parse(format.format(value)).doubleValue();
		} catch (ParseException ex) {
			return value;
		}
	}

	@Override
	protected void increment() {
		setValue(value + 1);
		notifyChange();
	}

	@Override
	protected void decrement() {
		setValue(value - 1);
		notifyChange();
	}

	@Override
	protected void updateView() {
		String text = format.format(value);
		if (!text.equals(edit_text.getText().toString()))
			edit_text.setText(text);
	}

	@Override
	protected void updateValue() {
		try {
			// The replace lets "3,5" parse as 3.5.
			value = limit(Double.parseDouble(edit_text.getText().toString().trim().replace(',', '.')));
		} catch (NumberFormatException ex) {
			// keeps the last valid value
		}
	}

	@Override
	protected void validateInput(View v) {
		updateValue();
		updateView();
	}
}

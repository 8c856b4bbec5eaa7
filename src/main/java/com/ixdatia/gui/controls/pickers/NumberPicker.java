package com.ixdatia.gui.controls.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Picker of a number with a given count of decimals (scale); the buttons step by 1. Without a
 * sign the value cannot go below zero.
 */
public class NumberPicker extends Picker {

	private double value = 0;
	private int scale = 0;
	private Boolean use_sign = false;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateView();
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
		// The current value is rounded again to the new scale.
		setValue(value);
	}

	public Boolean getUseSign() {
		return use_sign;
	}

	public void setUseSign(Boolean use_sign) {
		this.use_sign = use_sign;
		// Turning the sign off sets a negative value to 0.
		setValue(value);
	}

	public void setValue(double value) {
		this.value = limit(value);
		updateView();
	}

	public Double getValue() {
		return value;
	}

	/**
	 * Rounds half up to the scale and drops negative values unless a sign is used.
	 */
	private double limit(double value) {
		// Without a sign, stepping down from 0 stays at 0.
		if (!use_sign && value < 0)
			value = 0;
		// Going through Double.toString rounds the decimal as printed: 2.675 at scale 2 gives
		// 2.68.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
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
		// Scale 2 gives "0.##", so trailing zeros are dropped: 1.50 shows as "1.5".
		StringBuilder pattern = new StringBuilder("0");
		if (scale > 0) {
			pattern.append('.');
			for (int i = 0; i < scale; i++)
				pattern.append('#');
		}
		String text = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.US)).format(value);
		if (!text.equals(edit_text.getText().toString()))
			edit_text.setText(text);
	}

	/**
	 * Takes the typed text as the value while it is a number; the text itself is corrected only
	 * when the input is validated.
	 */
	@Override
	protected void updateValue() {
		try {
			// Both ',' and '.' are accepted as the decimal separator.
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

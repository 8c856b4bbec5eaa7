package com.ixdatia.gui.controls.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.ixdatia.hunting.R;

/**
 * Increment or decrement button of a Picker; releasing it stops the repeat started by a long
 * press.
 */
public class PickerButton extends Button {

	private Picker picker;

	public PickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPicker(Picker picker) {
		this.picker = picker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// The button id decides which repeat to stop. Release and cancel both count, so a drag off
		// the button also stops it.
		if (picker != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			if (getId() == R.id.increment)
				picker.cancelIncrement();
			else if (getId() == R.id.decrement)
				picker.cancelDecrement();
		}
		// The event still goes to the button, so clicks and long presses keep working.
		return super.onTouchEvent(event);
	}
}

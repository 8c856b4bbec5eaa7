/*
 * Provides an abstract vertical stepper: the constructor inflates two PickerButtons and an
 * EditText and makes this object their click, long-click, touch, focus, key and text listener. A
 * tap validates the typed text, moves focus to the field and steps once. A long press sets a
 * direction flag and posts a Runnable that keeps stepping every speed milliseconds until
 * cancelIncrement() or cancelDecrement() clears the flag. The step, view, validation and touch
 * hooks only log here, so subclasses supply the behaviour and call notifyChange() to reach the
 * listener.
 */
package com.ixdatia.gui.controls.pickers;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdatia.hunting.R;

/**
 * Base class for Picker
 * Inflates a layout with increment and decrement buttons and a text field with id picker_input
 *
 */
abstract public class Picker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
                View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener, TextWatcher {

    public static final String TAG = "Picker";

    public interface OnChangedListener {
        void onChanged(Picker picker);
    }

    // Width of an input element
    private final int ELEMENT_WIDTH = 60;

    protected final PickerButton increment_btn, decrement_btn;
    protected final EditText edit_text;

    // Continuous events listener handler
    private final Handler handler;

    // Continuous events listener step
    private long speed = 300;

    private OnChangedListener listener;
    /**
     * Set by a long press on the matching button and polled by the repeating runnable; only the
     * cancel methods clear them.
     */
    private boolean increment;
    private boolean decrement;

    /**
     * Constructor for generate from layout XML, inherited method.
     *
     * @param context activity from constructor
     * @param attrs attrs from constructor
     * @param defStyle default style from constructor
     */
    public Picker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Picker orientation when adding children
        setOrientation(LinearLayout.VERTICAL);

        // Create inner elements and set their handlers
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.picker_input, this, true);


        // buttons
        handler = new Handler();
        increment_btn = (PickerButton) findViewById(R.id.increment);
        increment_btn.setOnClickListener(this);
        increment_btn.setOnLongClickListener(this);
        increment_btn.setOnTouchListener(this);
        increment_btn.setPicker(this);

        decrement_btn = (PickerButton) findViewById(R.id.decrement);
        decrement_btn.setOnClickListener(this);
        decrement_btn.setOnLongClickListener(this);
        decrement_btn.setOnTouchListener(this);
        decrement_btn.setPicker(this);

        // input
        edit_text = (EditText) findViewById(R.id.picker_input);
        edit_text.setOnFocusChangeListener(this);
        edit_text.setOnKeyListener(this);
        edit_text.addTextChangedListener(this);

        // super reads the enabled state from the XML attributes; when it is false, this pushes it
        // down to both buttons and the text field, which would otherwise stay enabled.
        if(!isEnabled()) setEnabled(false);
    }

    protected int getElementWidth() {
        return ELEMENT_WIDTH;
    }

    /**
     * Constructor for generate from layout XML, inherited method.
     *
     * @param context activity from constructor
     */
    public Picker(Context context) {
        this(context, null);
    }

    /**
     * Constructor for generate from layout XML, inherited method.
     *
     * @param context activity from constructor
     * @param attrs attrs from constructor
     */
    public Picker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set picker enabled.
     *
     * @param enabled Boolean flag.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        increment_btn.setEnabled(enabled);
        decrement_btn.setEnabled(enabled);
        edit_text.setEnabled(enabled);
    }

    /**
     * Set handler for value change.
     *
     * @param listener to change
     */
    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Delay in milliseconds between repeated steps; a new value applies from the runnable's next
     * repost.
     */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    // Counter ------------------------------------------------------------------------------------

    public void onClick(View view) {
        Log.d(TAG, "onClick()");

        // Validating first commits what was typed, so the step works on the current text.
        validateInput(edit_text);

        // move focus to text input
        if (!edit_text.hasFocus()) {
            edit_text.requestFocus();
        }

        if (R.id.increment == view.getId()) {
            increment();
        } else if (R.id.decrement == view.getId()) {
            decrement();
        }
    }

    protected void increment() {
        Log.d(TAG, "increment()");
    }

    protected void decrement() {
        Log.d(TAG, "decrement()");
    }

    protected void notifyChange() {
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    protected void updateView() {
        Log.d(TAG, "updateView()");
    }

    // Input --------------------------------------------------------------------------------------

    protected void updateValue() {
        Log.d(TAG, "updateValue()");
    }

    /**
     * Leaving the text field runs the same validation a button tap does.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange(), hasFocus=" + hasFocus);
        if (!hasFocus) {
            validateInput(v);
        }
    }

    protected void validateInput(View v) {
        Log.d(TAG, "validateInput()");
    }

    // Click --------------------------------------------------------------------------------------

    private final Runnable runnable = new Runnable() {
        // Steps once, then reposts itself after speed ms while its flag is true; once a cancel
        // method clears the flag, the next run neither steps nor reposts, ending the loop. With
        // the default 300 ms, holding about 1.5 s past the long press gives roughly six steps. If
        // both flags are set, increment wins.
        @Override
        public void run() {
            // increment
            if (increment) {
                increment();
                handler.postDelayed(this, speed);
                // decrement
            } else if (decrement) {
                decrement();
                handler.postDelayed(this, speed);
            }

        }
    };

    /**
     * Returning true consumes the long press, so releasing the button does not also fire onClick
     * and add one more step.
     */
    public boolean onLongClick(View view) {
        Log.d(TAG, "onLongClick()");

        onButtonsTouch();

        if (R.id.increment == view.getId()) {
            increment = true;
            handler.post(runnable);
        } else if (R.id.decrement == view.getId()) {
            decrement = true;
            handler.post(runnable);
        }

        return true;

    }

    /**
     * A run already posted still executes, but with the flag false it does nothing and does not
     * repost.
     */
    public void cancelIncrement() {
        Log.d(TAG, "cancelIncrement()");
        increment = false;
    }

    public void cancelDecrement() {
        Log.d(TAG, "cancelDecrement()");
        decrement = false;
    }

    /**
     * Returning false leaves the event to the button so click and long-click detection still work;
     * onButtonsTouch() thus runs on every touch event, down and up included.
     */
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch()");

        onButtonsTouch();

        return false;
    }

    protected void onButtonsTouch() {
        Log.d(TAG, "onButtonsTouch()");
    }

    // Keys and TextWatcher -----------------------------------------------------------------------

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Runs for both key down and key up, before the key changes the text; afterTextChanged()
        // calls updateValue() again afterwards. Returning false lets the EditText handle the key.
        Log.d(TAG, "onKey()");
        updateValue();
        return false;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged()");
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged()");
    }

    /**
     * Runs after every edit, including text set from code.
     */
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged()");
        updateValue();
    }
}

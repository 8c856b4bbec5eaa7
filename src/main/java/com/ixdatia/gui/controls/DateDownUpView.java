/*
 * Shows one date with previous-day and next-day buttons, and opens a date dialog when the date
 * area is tapped. All three routes change the same Calendar field and then call update, which
 * rewrites the label and notifies the listener. The dialog's option button only moves the dialog's
 * own picker to today.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

import java.util.Calendar;
import java.util.Date;

public class DateDownUpView extends RelativeLayout {
    /**
     * The callback interface called when date changes.
     */
    public interface OnDateChangedListener {
        /**
         * Called upon a date change.
         *
         * @param dateTime The newly selected date.
         */
        void onChanged(Date dateTime);
    }

    private TextView txt_date;
    private ImageButton btn_decrease;
    private ImageButton btn_increase;

    /**
     * Starts at the current date and time; the buttons and the dialog change only the day part, so
     * the time of day is kept.
     */
    private Calendar cal = Calendar.getInstance();
    private OnDateChangedListener listener;

    public DateDownUpView(Context context) {
        super(context);

        init(context);
    }

    public DateDownUpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public DateDownUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_datedownup, this);

        View datepicker_layout = view.findViewById(R.id.datedownup_layout);
        datepicker_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        txt_date = (TextView)view.findViewById(R.id.txt_date);

        btn_decrease = (ImageButton)view.findViewById(R.id.btn_decrease);
        btn_decrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls month and year over, so one day back from 1 January gives 31
                // December of the year before.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                update();
            }
        });

        btn_increase = (ImageButton)view.findViewById(R.id.btn_increase);
        btn_increase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                update();
            }
        });

        // Fills the label at construction; no listener is set yet, so nobody is notified of this
        // first date.
        update();
    }

    public void setDate(Date date) {
        // Only stores the date; the label and listener are refreshed on the next change from a
        // button or the dialog.
        cal.setTime(date);
    }

    public Date getDate() {
        return cal.getTime();
    }

    public void setOnDateChangedListener(OnDateChangedListener l) {
        listener = l;
    }

    // resets the dialog to today's date
    private DatePickerOptionDialog.OnOptionClickedListener on_option_clicked = new DatePickerOptionDialog.OnOptionClickedListener() {
        @Override
        public void OnOptionClicked(DatePickerOptionDialog dialog) {
            // This local Calendar shadows the field, so the view's own date stays unchanged unless
            // a date is then set in the dialog.
            Calendar cal = Calendar.getInstance();
            dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        }
    };

    private DatePickerOptionDialog.OnDateSetListener on_date_set = new DatePickerOptionDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as Calendar expects, so it passes straight through; the
            // field's hour and minute are kept.
            cal.set(year, monthOfYear, dayOfMonth);
            update();
        }
    };

    private void showDatePickerDialog() {
        // The dialog opens on the view's current date.
        DatePickerOptionDialog dialog = new DatePickerOptionDialog(
                getContext(),
                App.instance().getString(R.string.today),
                on_option_clicked,
                on_date_set,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE));

        AppGui.instance().showDialog(dialog);
    }

    private void update() {
        Date date = getDate();
        // The label shows the long date, a space and the weekday; the listener gets the date on
        // every update, even when the same day is set again.
        txt_date.setText(TimeHelper.dateToLongDateString(date) + " " + TimeHelper.dateToWeekDay(date));

        if (listener != null) listener.onChanged(date);
    }


}

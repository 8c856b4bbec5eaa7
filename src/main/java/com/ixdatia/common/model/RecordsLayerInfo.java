/*
 * Extends the layer settings with an optional date range and a show_public flag, persisted under
 * prefixed keys through CustomValuesService. After load and after each field change, the range is
 * widened to whole days, from the start of the first day to the end of the last.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.utils.TimeHelper;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class RecordsLayerInfo extends LayerInfo {

    private static final String FROM_DATE_KEY = "from_date";
    private static final String TILL_DATE_KEY = "till_date";
    private static final String SHOW_PUBLIC_KEY = "show_public";

    public Date from_date;
    public Date till_date;
    public boolean show_public = false;

    /**
     * Keeps from_date no later than till_date by moving the other end to the edited one. For
     * example, moving from_date to the 10th while till_date is the 5th sets till_date to the 10th;
     * alignDates then makes the range run from the start to the end of the 10th. Other field names
     * only trigger the alignment.
     */
    public void onModified(String field_name){
        if (StringUtils.equals(field_name, FROM_DATE_KEY)){
            if (from_date != null && till_date != null && from_date.after(till_date))
                till_date = from_date;
        }
        else if (StringUtils.equals(field_name, TILL_DATE_KEY)){
            if (from_date != null && till_date != null && till_date.before(from_date))
                from_date = till_date;
        }
        alignDates();
    }

    @Override
    public void reset(){
        super.reset();
        from_date = null;
        till_date = null;
        show_public = false;
    }

    @Override
    public void load(CustomValuesService custom_values, String prefix){
        super.load(custom_values, prefix);
        // Missing keys yield null dates and show_public false.
        from_date = custom_values.getDate(prefix + FROM_DATE_KEY, null);
        till_date = custom_values.getDate(prefix + TILL_DATE_KEY, null);
        show_public = custom_values.getBoolean(prefix + SHOW_PUBLIC_KEY, false);
        alignDates();
    }

    @Override
    public void save(CustomValuesService custom_values, String prefix){
        super.save(custom_values, prefix);
        custom_values.putDate(prefix + FROM_DATE_KEY, from_date);
        custom_values.putDate(prefix + TILL_DATE_KEY, till_date);
        custom_values.putBoolean(prefix + SHOW_PUBLIC_KEY, show_public);
    }

    @Override
    public String toString(){
        return String.format("visible: %b, from_date: %s, till_date: %s, show_public: %b",
                this.is_visible,
                TimeHelper.dateToDateString(from_date),
                TimeHelper.dateToDateString(till_date),
                show_public);
    }

    /**
     * Either date may be null, and a null date is left as is.
     */
    private void alignDates(){
        if (from_date != null)
            from_date = TimeHelper.getBeginOfDay(from_date);
        if (till_date != null)
            till_date = TimeHelper.getEndOfDay(till_date);
    }
}

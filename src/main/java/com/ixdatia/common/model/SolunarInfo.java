/*
 * Computes sun and moon data for one date and position through SolunarFacade and formats it for
 * display. setDate pins the calendar to noon and setPosition stores the coordinates; each then
 * calls calculate. calculate refreshes the Solunar result and searches forward for the next full
 * moon. Until setPosition receives a position, calculations use latitude 0 and longitude 0. The
 * getters only read the last result, so they reflect the most recent setDate or setPosition call.
 */
package com.ixdatia.common.model;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.solunarlib.MoonPhase;
import com.ixdatia.common.solunarlib.RiseSetTransit;
import com.ixdatia.common.solunarlib.Solunar;
import com.ixdatia.common.solunarlib.SolunarFacade;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.hunting.R;

import java.util.Calendar;
import java.util.Date;

public class SolunarInfo {

	public static final String TAG = "SolunarInfo";

	private Calendar cal;
	private Calendar cal_next_full_moon;
	private double latitude;
	private double longitude;
	private Solunar sl;
	
	public SolunarInfo(){
		cal = Calendar.getInstance();
		cal_next_full_moon = Calendar.getInstance();
        setDate(new Date()); //setHours(12)
	}
	
	/**
	 * The time of day is replaced by 12:00:00.000, so any time on the same day gives the same
	 * result.
	 */
	public void setDate(Date date){
		cal.setTime(date);
		
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		calculate();
	}

	public void setPosition(GeoPoint position){
		// A null position is ignored and keeps the previous coordinates and results.
		if (position != null){
			latitude = position.getLatitude();
			longitude = position.getLongitude();
			calculate();
		}
	}
	
	/**
	 * Every branch of the loop advances at least one day, so the full moon it finds is strictly
	 * after the selected date.
	 */
	private void calculate() {
		sl = SolunarFacade.getInstance().getForDate(cal, latitude, longitude);

        cal_next_full_moon.setTime(cal.getTime());
        double age = sl.getMoonPhase().getAge();
        int cycles = 0;
        Solunar tmp_sl;
        do {
            // step forward towards the next full moon depending on the moon age
            if (age < 12) {
                // Jumps toward day 12 of the cycle; for age 5.3 that is 12 - 5 = 7 days.
                int days_diff = 12 - (int)Math.floor(age);
                cal_next_full_moon.add(Calendar.DATE, days_diff);
            }
            else if (age > 15){
                // For age 20.7 this steps 29 - 20 = 9 days; from age 28 on, it steps one day.
                int days_diff = Math.max(1, 29 - (int)Math.floor(age));
                cal_next_full_moon.add(Calendar.DATE, days_diff);
            }
            else{
                // Ages from 12 to 15 inclusive step a single day at a time until the phase reads
                // full.
                cal_next_full_moon.add(Calendar.DATE, 1);
            }

            tmp_sl = SolunarFacade.getInstance().getForDate(cal_next_full_moon, latitude, longitude);
            // Later ages are truncated to whole days before the next step; the loop ends only when
            // the computed phase id is PHASE_FULL.
            age = (int)tmp_sl.getMoonPhase().getAge();
            cycles++;

        } while (tmp_sl.getMoonPhase().getPhaseId() != MoonPhase.PHASE_FULL);
        Log.d(TAG, "Next full moon calc cycles: " + cycles);
	}
	
	public boolean isNorthHemisphere(){
		// The equator, latitude 0, counts as northern.
		return latitude >= 0;
	}
	
	public double getSunRise(){
		return sl.getSolRST().getRise();
	}
	
	public String getSunRiseText(){
		return hoursToString(sl.getSolRST().getRise());
	}
	
	public double getSunSet(){
		return sl.getSolRST().getSet();
	}
	
	public String getSunSetText(){
		return hoursToString(sl.getSolRST().getSet());
	}

    public String getDayLightText(){
        RiseSetTransit rst = sl.getSolRST();
        // A set time earlier than the rise wraps by 24 hours: rise 22.5 and set 6.0 give 7.5
        // hours, which is 27,000,000 ms.
        double d = rst.getSet() - rst.getRise();
        if (d < 0)
            d += 24;
        long ms = (long)(3600 * 1000 * d);
        return TimeHelper.durationToShortString(ms);
    }
	
	public float getMoonPhaseAngle(){
		return (float)sl.getMoonPhase().getPhaseAngle();
	}
	
	public String getMoonPhaseText(){
        int str_id = getMoonPhaseStringId(sl.getMoonPhase().getPhaseId());
		// Phase ids with no mapped string return the literal text Unknown.
		return str_id == 0 ? "Unknown" : App.instance().getString(str_id);
	}
	
	public boolean hasMoonRise(){
	    Double d = sl.getMoonRST().getRise();
	    // A zero rise time is treated like a missing one, matching hoursToString, which prints a
	    // dash for both.
	    return d != null && d != 0;
	}
	
	public Double getMoonRise(){
	    return sl.getMoonRST().getRise();
	}
	
	public String getMoonRiseText(){
	    return hoursToString(sl.getMoonRST().getRise());
	}
	
	public boolean hasMoonSet(){
	    Double d = sl.getMoonRST().getSet();
	    return d != null && d != 0;
	}
	
        public Double getMoonSet(){
	    return sl.getMoonRST().getSet();
	}
	
	public String getMoonSetText(){
	    return hoursToString(sl.getMoonRST().getSet());
	}
	
	public String getMoonIlluminationText(){
	    // Illumination is printed with no decimals, followed by a percent sign.
	    return String.format("%.0f %%", sl.getMoonPhase().getIllumination());
	}
	
	public String getNextFullmoonDateText(){

        return TimeHelper.dateToLongDateString(cal_next_full_moon.getTime());
	}

	private int getMoonPhaseStringId(int phaseId) {
		if (phaseId == MoonPhase.PHASE_NEW)
			return R.string.moon_phase_new;
		else if (phaseId == MoonPhase.PHASE_FULL)
			return R.string.moon_phase_full;
		else if (phaseId == MoonPhase.PHASE_1STQUARTER)
			return R.string.moon_phase_1stquarter;
		else if (phaseId == MoonPhase.PHASE_LASTQUARTER)
			return R.string.moon_phase_lastquarter;
		else if (phaseId == MoonPhase.PHASE_WAXING_CRESCENT)
			return R.string.moon_phase_waxing_crescent;
		else if (phaseId == MoonPhase.PHASE_WANING_CRESCENT)
			return R.string.moon_phase_waning_crescent;
		else if (phaseId == MoonPhase.PHASE_WAXING_GIBBOUS)
			return R.string.moon_phase_waxing_gibbous;
		else if (phaseId == MoonPhase.PHASE_WANING_GIBBOUS)
			return R.string.moon_phase_waning_gibbous;
		return 0;
	}

	
    private Date hoursToTime(double h) { 
        // Splits fractional hours into hours, minutes and seconds on today's date. For example,
        // 7.5 gives 7 hours, then 450 - 420 = 30 minutes, then 0 seconds.
        double ff = Math.floor(h);
        double day_h = ff; 
        h = h*60;
        ff = h - day_h*60; 
        h = ff;
        double day_m = Math.floor(h); 
        ff = h - day_m; 
        h = ff; 
        double day_s = h*60; 
        Date time = new Date(); 
        time.setHours((int)day_h); 
        time.setMinutes((int)day_m); 
        time.setSeconds((int)day_s);
        return time; 
    }

	private String hoursToString(Double h){
        // Null or zero hours print as a dash.
        return h != null && h != 0 ? TimeHelper.dateToTimeString(hoursToTime(h)) : "-";
	}
}

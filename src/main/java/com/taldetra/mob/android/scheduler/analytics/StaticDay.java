/*
 * Converts between Dates and whole-day counts from dayOne, and back to Dates through an EST
 * calendar.
 */
package com.taldetra.mob.android.scheduler.analytics;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class StaticDay {
	protected static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final long MILLISECS_PER_HOUR = 60 * 60 * 1000;
	public static final long MILLISECS_PER_MINUTE = 60 * 1000;
	
	static final long dayOne = 946702800000L; // midnight, 1 January 2000, EST

	public static int day(Date date) {
		// Integer division truncates toward zero, so dayOne plus 36 hours gives 1, and any instant
		// less than a day before dayOne also gives 0.
		return (int) ((date.getTime() - dayOne) / MILLISECS_PER_DAY);
	}

	public static Date getDate(int day) {
        GregorianCalendar cal = new GregorianCalendar(getTimeZone());  
        cal.setTimeInMillis(dayOne);
        cal.add(Calendar.DATE, day);
        return cal.getTime();
	}

	public static Date getDayOne() {
		return new Date(dayOne);
	}

    
    public static TimeZone getTimeZone() {
    	return TimeZone.getTimeZone("EST");
    }


}

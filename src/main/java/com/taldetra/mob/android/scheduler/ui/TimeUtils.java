package com.taldetra.mob.android.scheduler.ui;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Questa classe contiene metodi di utility per la formattazione della data
 * e dell'ora dell'attivazione
 */
public class TimeUtils
{
    private static final String M12 = "h:mm aa";
    static final String M24 = "HH:mm";

    /**
     * Crea un Calendar per i parametri ora e minuti
     * @param hour l'ora (0-23)
     * @param minutes i minuti
     * @return il Calendar alla prossima occorrenza dell'ora indicata
     */
    static Calendar getCalendar(int hour, int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);

        // If the selected time is not later than the current time, set the date to tomorrow.
        if (hour < nowHour || (hour == nowHour && minutes <= nowMinute)) {
            // The day is added before the hour and minute are set, so Calendar handles month and
            // year rollover.
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static String formatTime(int hour, int minutes) {
        // This always uses the 12-hour pattern, whatever the device setting.
        return (String) DateFormat.format(M12, getCalendar(hour, minutes));
    }
    
    public static String formatTime(long time, Context context) {
        String timeFormat = DateFormat.is24HourFormat(context) ? M24 : M12;
        SimpleDateFormat d = new SimpleDateFormat(timeFormat);
        // The long is boxed and formatted as milliseconds since the epoch in the default time
        // zone.
        return d.format(time);
    }
}

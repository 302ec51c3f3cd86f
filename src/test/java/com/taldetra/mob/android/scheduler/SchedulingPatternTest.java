/*
 * Unit tests for cron-style SchedulingPattern parsing and matching, and for
 * SchedulerManager.nextMatch, with times built in the local time zone down to the minute.
 */
package com.taldetra.mob.android.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldetra.mob.android.scheduler.cron.SchedulingPattern;
import com.taldetra.mob.android.scheduler.cron.ValueMatcher;

import java.util.Calendar;

import org.junit.Test;

public class SchedulingPatternTest {

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based one. clear() zeroes the seconds
     * and milliseconds, so each value falls exactly on a minute.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void fieldsTakeListsRangesAndSteps() {
        // The fields are minute, hour, day of month, month and day of week. "8-20/2" means every
        // second hour from 8 up to and including 20, and the list allows Monday to Friday.
        SchedulingPattern pattern = new SchedulingPattern("0 8-20/2 * * 1,2,3,4,5");
        ValueMatcher hours = pattern.hourMatchers.get(0);
        assertEquals("8-20/2", hours.asString());
        assertTrue(hours.match(8) && hours.match(14) && hours.match(20));
        assertFalse(hours.match(9) || hours.match(22) || hours.match(6));
        ValueMatcher days = pattern.dayOfWeekMatchers.get(0);
        assertTrue(days.match(1) && days.match(5));
        assertFalse(days.match(0) || days.match(6));
        // Thursday 17 December 2026
        assertTrue(pattern.match(at(2026, 12, 17, 10, 0)));
        // The minute field is 0, so 10:01 fails even though the hour and day match.
        assertFalse(pattern.match(at(2026, 12, 17, 10, 1)));
        // Two days after that Thursday is a Saturday, which the weekday list leaves out.
        assertFalse(pattern.match(at(2026, 12, 19, 10, 0)));
        assertTrue(new SchedulingPattern("*/15 * * * *").minuteMatchers.get(0).match(45));
    }

    @Test
    public void subPatternsAndSundayAsSeven() {
        // '|' separates sub-patterns, each with its own matcher lists, and the doubled space
        // between fields is accepted.
        SchedulingPattern pattern = new SchedulingPattern("30 7 * * 7|0  18 * * 1");
        assertEquals("30 7 * * 7|0  18 * * 1", pattern.toString());
        assertEquals(2, pattern.minuteMatchers.size());
        // A day-of-week value of 7 is stored so that it matches 0, Sunday.
        assertTrue(pattern.dayOfWeekMatchers.get(0).match(0));
        // Sunday 20 and Monday 21 December 2026
        assertTrue(pattern.match(at(2026, 12, 20, 7, 30)));
        assertTrue(pattern.match(at(2026, 12, 21, 18, 0)));
        // A time matches when any one sub-pattern matches. Monday at 7:30 fits neither, because
        // the first sub-pattern wants Sunday and the second wants 18:00.
        assertFalse(pattern.match(at(2026, 12, 21, 7, 30)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fourFieldsAreRefused() {
        new SchedulingPattern("0 12 * *");
    }

    @Test(expected = IllegalArgumentException.class)
    public void valuesOutOfRangeAreRefused() {
        new SchedulingPattern("0 24 * * *");
    }

    @Test
    public void nextMatchIsStrictlyLaterAndCrossesDayAndMonthEnds() {
        SchedulingPattern noon = new SchedulingPattern("0 12 * * *");
        // The 15000 ms offset puts the start 15 seconds past the minute, and the result still
        // lands exactly on 12:00.
        assertEquals(at(2026, 12, 17, 12, 0), SchedulerManager.nextMatch(noon, at(2026, 12, 17, 9, 30) + 15000));
        // A start that is itself a match moves on to the next day, because the result must be
        // strictly later.
        assertEquals(at(2026, 12, 18, 12, 0), SchedulerManager.nextMatch(noon, at(2026, 12, 17, 12, 0)));
        assertEquals(at(2027, 1, 1, 12, 0), SchedulerManager.nextMatch(noon, at(2026, 12, 31, 13, 0)));
        // From the 1st at 9:00 the search goes to the 1st of the following month, however many
        // days the month has.
        assertEquals(at(2027, 3, 1, 9, 0), SchedulerManager.nextMatch(new SchedulingPattern("0 9 1 * *"), at(2027, 2, 1, 9, 0)));
    }
}

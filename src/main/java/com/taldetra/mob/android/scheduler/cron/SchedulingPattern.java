/*
 * Parses a cron expression made of one or more sub-patterns and tests times against it. The
 * constructor splits the text on "|" and fills the five matcher lists together, so index i of
 * every list belongs to sub-pattern i. match splits a time into its calendar fields and accepts it
 * when all five matchers at any one index accept. A bad sub-pattern throws during construction, so
 * a built instance always has one full set of matchers for each sub-pattern.
 */
package com.taldetra.mob.android.scheduler.cron;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One or more five-field cron patterns joined by "|"; a time matches when any of them matches.
 */
public class SchedulingPattern {
	private final String pattern;

	// one matcher per sub-pattern, in order
	public final List<ValueMatcher> minuteMatchers = new ArrayList<ValueMatcher>();
	public final List<ValueMatcher> hourMatchers = new ArrayList<ValueMatcher>();
	final List<ValueMatcher> dayOfMonthMatchers = new ArrayList<ValueMatcher>();
	final List<ValueMatcher> monthMatchers = new ArrayList<ValueMatcher>();
	public final List<ValueMatcher> dayOfWeekMatchers = new ArrayList<ValueMatcher>();

	public SchedulingPattern(String pattern) {
		this.pattern = pattern;
		// The limit -1 keeps empty pieces, so "a|" or "a||b" yields an empty sub-pattern, which
		// then fails the five-field check below.
		for (String sub : pattern.split("\\|", -1)) {
			// Trimming first stops leading spaces from giving an empty first field. For example, "
			// 0 8 * * 1" splits into exactly five fields.
			String[] fields = sub.trim().split("\\s+");
			if (fields.length != 5) {
				throw new IllegalArgumentException("Invalid pattern: \"" + sub + "\"");
			}
			minuteMatchers.add(new ValueMatcher(fields[0], 0, 59));
			hourMatchers.add(new ValueMatcher(fields[1], 0, 23));
			dayOfMonthMatchers.add(new ValueMatcher(fields[2], 1, 31));
			monthMatchers.add(new ValueMatcher(fields[3], 1, 12));
			// The range 0..7 lets both 0 and 7 stand for Sunday, which ValueMatcher treats as one
			// day.
			dayOfWeekMatchers.add(new ValueMatcher(fields[4], 0, 7));
		}
	}

	/**
	 * Returns true when the time, in the default time zone, matches any sub-pattern. Seconds are ignored.
	 */
	public boolean match(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int minute = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months run from 0, so adding 1 puts January at 1, matching the 1..12 range of
		// the month matchers.
		int month = c.get(Calendar.MONTH) + 1;
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so subtracting 1 gives 0 for Sunday through 6
		// for Saturday.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		// With "0 8 * * 1|30 12 * * *", a Monday at 8:00 matches at i = 0, and any day at 12:30
		// matches at i = 1.
		for (int i = 0; i < minuteMatchers.size(); i++) {
			if (minuteMatchers.get(i).match(minute) && hourMatchers.get(i).match(hour)
					&& dayOfMonthMatchers.get(i).match(dayOfMonth) && monthMatchers.get(i).match(month)
					&& dayOfWeekMatchers.get(i).match(dayOfWeek)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return pattern;
	}
}

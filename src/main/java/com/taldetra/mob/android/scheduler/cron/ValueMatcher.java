package com.taldetra.mob.android.scheduler.cron;

/**
 * The values allowed by one field of a cron pattern, kept with the text it was parsed from.
 */
public class ValueMatcher {
	private final String text;
	private final int min;
	private final boolean[] values;

	/**
	 * Parses a comma list of "*", "n" or "a-b", each optionally followed by "/step".
	 */
	public ValueMatcher(String text, int min, int max) {
		this.text = text;
		this.min = min;
		values = new boolean[max - min + 1];
		for (String element : text.split(",", -1)) {
			int step = 1;
			int slash = element.indexOf('/');
			if (slash != -1) {
				step = Integer.parseInt(element.substring(slash + 1));
				element = element.substring(0, slash);
			}
			int from;
			int to;
			if ("*".equals(element)) {
				from = min;
				to = max;
			} else {
				int dash = element.indexOf('-');
				if (dash != -1) {
					from = Integer.parseInt(element.substring(0, dash));
					to = Integer.parseInt(element.substring(dash + 1));
				} else {
					from = Integer.parseInt(element);
					// "5/10" runs from 5 up to the field's max
					to = slash != -1 ? max : from;
				}
			}
			if (from < min || to > max || from > to || step < 1) {
				throw new IllegalArgumentException("Invalid value in \"" + text + "\"");
			}
			for (int v = from; v <= to; v += step) {
				values[v - min] = true;
			}
		}
		// day of week (0-7): 0 and 7 are both Sunday
		if (max == 7) {
			values[0] = values[7] = values[0] || values[7];
		}
	}

	public boolean match(int value) {
		return values[value - min];
	}

	/**
	 * Returns the field's text exactly as written.
	 */
	public String asString() {
		return text;
	}
}

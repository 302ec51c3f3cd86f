package com.taldetra.mob.android.scheduler.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;

/**
 * A list preference whose dialog checks any set of days of the week, Monday first.
 */
public class RepeatPreference extends ListPreference {
	private final String[] mDayNames = new String[7];

	// the saved days, and the working copy edited while the dialog is open
	private DaysOfWeek mDaysOfWeek = new DaysOfWeek(0);
	private DaysOfWeek mNewDaysOfWeek = new DaysOfWeek(0);

	public RepeatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getWeekdays() is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7)
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		for (int i = 0; i < 7; i++) {
			mDayNames[i] = weekdays[(i + 1) % 7 + 1];
		}
		setEntries(mDayNames);
		setEntryValues(mDayNames);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setMultiChoiceItems(mDayNames, mNewDaysOfWeek.getBooleanArray(),
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mNewDaysOfWeek.set(which, isChecked);
					}
				});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			mDaysOfWeek = new DaysOfWeek(mNewDaysOfWeek.mDays);
			updateSummary();
		} else {
			mNewDaysOfWeek = new DaysOfWeek(mDaysOfWeek.mDays);
		}
	}

	public void setDaysOfWeek(DaysOfWeek dow) {
		mDaysOfWeek = new DaysOfWeek(dow.mDays);
		mNewDaysOfWeek = new DaysOfWeek(dow.mDays);
		updateSummary();
	}

	public DaysOfWeek getDaysOfWeek() {
		return mDaysOfWeek;
	}

	private void updateSummary() {
		boolean[] days = mDaysOfWeek.getBooleanArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (days[i]) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(mDayNames[i]);
			}
		}
		setSummary(sb.toString());
	}

	/**
	 * A set of days of the week: bit 0 is Monday .. bit 6 Sunday.
	 */
	public static class DaysOfWeek {
		private int mDays;

		public DaysOfWeek(int bits) {
			mDays = bits;
		}

		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		/**
		 * Returns seven flags, index 0 Monday .. 6 Sunday.
		 */
		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = (mDays & (1 << i)) != 0;
			}
			return ret;
		}
	}
}

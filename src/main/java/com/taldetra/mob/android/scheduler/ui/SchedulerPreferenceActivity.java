/*
 * Lets the user edit a task's cron schedule and notification options on a preference screen built
 * in code, then hands the result to ScheduledService as intent extras. onCreate reads feature
 * flags through MetaDataUtils and builds the rows, then parses the incoming or default pattern
 * into field state through initializePreferences. applyDatasetChanges turns that state (freqValue,
 * ltimes and the from and to hours) back into enabled flags and summaries after every edit. On
 * each pause, saveAlarm rebuilds a cron string from the same state and the activity starts the
 * service with it.
 */
package com.taldetra.mob.android.scheduler.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import com.taldetra.mob.android.scheduler.ScheduledService;
import com.taldetra.mob.android.scheduler.cron.SchedulingPattern;
import com.taldetra.mob.android.scheduler.cron.ValueMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * A class that provides an user friendly interface to change the scheduling settings using a {@link PreferenceActivity}.
 * 
 * Sample:
 * <pre>
 * Intent intent = new Intent(this, SchedulerPreferenceActivity.class);
 * intent.putExtra("task.name", taskName);
 * intent.putExtra("task.class", taskClass.getName());
 * intent.putExtra("cron.enabled", true);
 * startActivity(intent);
 * </pre>
 */
public class SchedulerPreferenceActivity extends PreferenceActivity {
	/**
	 * Type tags read by createPreference to choose the Preference subclass; a null or unknown tag
	 * gives a plain Preference.
	 */
	static final String PREFERENCE_TYPE_CHECKBOX = "CheckBoxPreference";
	static final String PREFERENCE_TYPE_REPEAT = "RepeatPreference";
	static final String PREFERENCE_TYPE_LIST = "ListPreference";
	/**
	 * Used when the launching intent has no "cron" extra or an empty one; saveAlarm rebuilds
	 * exactly this string from freqValue "2h" with hours 8 to 20 and no days selected.
	 */
	static final String DEF_SCHEDULE = "0 8-20/2 * * *";

	private RepeatPreference mRepeatPref;
	private CheckBoxPreference mEnabled;

	// manual settings
	private Preference mFrom;
	private Preference mTo;

	/**
	 * The from and to fields start at 9:00 and 20:00 until initializePreferences or a time picker
	 * sets them; only the hours reach the cron string and the summaries.
	 */
	int mFromHour = 9;

	int mFromMinutes = 0;

	int mToHour = 20;

	int mToMinutes = 0;

	private ListPreference mFrequencyPref;
	/**
	 * Holds either a count with an "m" (minutes) or "h" (hours) suffix, such as "15m", or "s" for
	 * a list of specific times.
	 */
	String freqValue = "2h";

	/**
	 * Its enabled state is what saveAlarm checks to choose between writing the ltimes list and
	 * writing an interval pattern.
	 */
	Preference timeListPreference;

	/**
	 * Boxed flags filled once in onCreate; a missing key reads as true.
	 */
	Boolean showDaysOfWeek;
	Boolean showFrequency;
	Boolean showWhatTimeFrequency;
	Boolean showEnabledFromTo;
	Boolean showNotificationSettings;

	/**
	 * notificationTypes stays null unless a non-blank list is configured, and null means a single
	 * unsuffixed notification section; the two arrays are read index by index.
	 */
	String[] notificationTypes;
	String[] notificationTypesLabels;

	/**
	 * Kept in ascending hour-then-minute order by sorting after each add; saveAlarm writes one
	 * cron entry per element.
	 */
	final ArrayList<SimpleTime> ltimes = new ArrayList<SchedulerPreferenceActivity.SimpleTime>();
	/**
	 * Read only for the starting state of the notification checkboxes.
	 */
	private SharedPreferences prefs;
	private PreferenceScreen preferenceScreen;
	/**
	 * Passed through unchanged from the launching intent to the service intent.
	 */
	String taskClassName;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		showDaysOfWeek = MetaDataUtils.getBoolean(this, "SchedulerPreferenceActivity.show.daysOfWeek", true);
		showFrequency = MetaDataUtils.getBoolean(this, "SchedulerPreferenceActivity.show.frequency", true);
		showWhatTimeFrequency = MetaDataUtils.getBoolean(this, "SchedulerPreferenceActivity.show.SelectAtWhatTimes", true);
		showEnabledFromTo = MetaDataUtils.getBoolean(this, "SchedulerPreferenceActivity.show.enabledFromTo", true);
		showNotificationSettings = MetaDataUtils.getBoolean(this, "SchedulerPreferenceActivity.show.notificationSettings",
				true);

		// A blank or absent list leaves notificationTypes null, which selects the single default
		// notification section below.
		final String ntRaw = MetaDataUtils.getString(this, "SchedulerPreferenceActivity.notificationTypes", null);

		if (ntRaw != null && !"".equals(ntRaw.trim())) {
			notificationTypes = ntRaw.split(",");
		}
		// Missing labels split to a one-element array; when that length differs from the type
		// count, a generated label is used for each type, for example types "a,b" become
		// "Notification type: a" and "Notification type: b".
		notificationTypesLabels = MetaDataUtils.getString(this, "SchedulerPreferenceActivity.notificationTypesLabels", "")
				.split(",");
		if (notificationTypes != null && notificationTypesLabels.length != notificationTypes.length) { // user did not set
																										// the labels
																										// use the
																										// types
			notificationTypesLabels = new String[notificationTypes.length];
			for (int i = 0; i < notificationTypes.length; i++) {
				notificationTypesLabels[i] = "Notification type: " + notificationTypes[i];
			}
		}

		// ensure the title is set
		preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		// The screen is attached before rows are added, and preferences are later looked up
		// through it by key in saveAlarm.
		setPreferenceScreen(preferenceScreen);
		preferenceScreen.setTitle("General Settings");

		String title = "Scheduler Configuration";
		// add the header
		HeaderPreference header = new HeaderPreference(this);
		// Orders 0 and 1 put the header and main category first; notification categories use order
		// 2 so they follow.
		header.setOrder(0);

		// add a category header
		preferenceScreen.addPreference(header);
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		category.setOrder(1);
		preferenceScreen.addPreference(category);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Enabled preference
		mEnabled = (CheckBoxPreference) createPreference(
				PREFERENCE_TYPE_CHECKBOX,
				getResourceString(this, "scheduler_preference_activity.enabled.title", "Enabled"),
				getResourceString(this, "scheduler_preference_activity.enabled.summary", "Uncheck to disable"), "cron.enabled",
				-1, false, null, null, null);
		// Like every row from createPreference, this checkbox is not persistent, so its value only
		// leaves the activity through the intent built in saveAlarm.
		category.addPreference(mEnabled);

		// rowPosition tracks the list position of the time list row, counted as header 0, category
		// 1, enabled 2. Each optional row added before the time list must bump it, or a long click
		// clears times from the wrong row.
		int rowPosition = 2;
		// days of week selection
		if (showDaysOfWeek) {
			// The days row sits before the time list, so the long-click target shifts down by one.
			rowPosition++;
			mRepeatPref = (RepeatPreference) createPreference(
					PREFERENCE_TYPE_REPEAT,
					getResourceString(this, "scheduler_preference_activity.daysOfWeek.title", "Days of the week"), null,
					"cron.daysofweek", -1, false, null, null, null);
			category.addPreference(mRepeatPref);
		}

		// A plain Preference (null type); clicks open a time picker instead of a built-in dialog.
		timeListPreference = createPreference(
				null,
				getResourceString(this, "scheduler_preference_activity.atThisTime.title", "At This Times"),
				null,
				"times",
				-1,
				false,
				null,
				null,
				null);

		if (showFrequency) {
			// Parses "label:code" pairs separated by ";" into a map whose keys become the visible
			// entries and whose values become the stored codes such as "5m" or "2h".
			final Map<String, String> freqValues = StringUtils
					.optionsToMap(
							";",
							':',
							getResourceString(this, "scheduler_preference_activity.frequency",
									"Every 5 Minutes:5m;Every 10 Minutes:10m;Every 15 Minutes:15m;Every 30 Minutes:30m;" +
											"Every Hour:1h;Every 2 Hours:2h;Every 3 Hours:3h;Every 4 Hours:4h"));

			String[] entries = freqValues.keySet().toArray(new String[freqValues.keySet().size()]);
			String[] entryValues = freqValues.values().toArray(new String[freqValues.values().size()]);

			// Adds one extra option with the code "s", which switches applyDatasetChanges to
			// specific-times mode.
			if (showWhatTimeFrequency) {
				String[] entries2 = new String[entries.length + 1];
				System.arraycopy(entries, 0, entries2, 0, entries.length);
				String[] entryValues2 = new String[entryValues.length + 1];
				System.arraycopy(entryValues, 0, entryValues2, 0, entryValues.length);

				entries2[entries.length] = getResourceString(this,
						"scheduler_preference_activity.frequency.summary.selectAtWhatTimes",
						"Select At what Times");
				entryValues2[entryValues.length] = "s";

				entries = entries2;
				entryValues = entryValues2;

			}
			mFrequencyPref = (ListPreference) createPreference(
					PREFERENCE_TYPE_LIST,
					getResourceString(this, "scheduler_preference_activity.frequency.title", "Frequency"),
					null,
					"cron.daysofweek",
					-1,
					false,
					getResourceString(this, "scheduler_preference_activity.frequency.title", "Frequency"),
					entries,
					entryValues);
			// Returning true lets the list store the chosen value, while freqValue is copied first
			// so applyDatasetChanges sees the new mode.
			mFrequencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					freqValue = String.valueOf(newValue);
					applyDatasetChanges();
					return true;
				}
			});

			// The frequency row also precedes the time list, so the position moves again.
			rowPosition++;
			category.addPreference(mFrequencyPref);

			// if frequency is visible this must be disabled
			// until frequency will be set on "enable select at which times"
			timeListPreference.setEnabled(false);
		}

		// Each picked time is appended, the list is re-sorted and the summary rebuilt; the picker
		// opens at the latest time in the list, or 9:00 when it is empty.
		timeListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				new TimePickerDialog(SchedulerPreferenceActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								ltimes.add(new SimpleTime(hourOfDay, minute));
								Collections.sort(ltimes);
								applyDatasetChanges();
							}
						}, getLastHour(), getLastMinute(), DateFormat.is24HourFormat(SchedulerPreferenceActivity.this)).show();
				return false;
			}

			private int getLastHour() {
				return ltimes.size() == 0 ? 9 : ltimes.get(ltimes.size() - 1).hour;
			}

			private int getLastMinute() {
				return ltimes.size() == 0 ? 0 : ltimes.get(ltimes.size() - 1).minute;
			}
		});

		category.addPreference(timeListPreference);
		rowPosition++;
		// Copied into a final local so the long-click listener below can capture it.
		final int timeListPosition = rowPosition;

		// manual time selection
		if (showEnabledFromTo) {
			// These rows get no click listener; onPreferenceTreeClick matches them by identity and
			// opens their pickers.
			mFrom = createPreference(
					null,
					getResourceString(this, "scheduler_preference_activity.enabledFrom.title", "Enabled From..."),
					null, "cron.from", -1, false, null, null, null);
			mTo = createPreference(null,
					getResourceString(this, "scheduler_preference_activity.enabledTo.title", "Enabled To..."), null,
					"cron.to", -1, false, null, null, null);

			category.addPreference(mFrom);
			category.addPreference(mTo);
		}

		// one section per notification type, or a single default section
		if (showNotificationSettings) {
			// Section keys get the type as a suffix, such as "cron.statusBar.a", which saveAlarm
			// later uses to find the checkboxes again.
			if (notificationTypes != null) {
				for (int i = 0; i < notificationTypes.length; i++) {
					addNotificationSettingSection(notificationTypes[i], notificationTypesLabels[i]);
				}
			} else {
				addNotificationSettingSection(null, null);
			}
		}

		String cronValue = getIntent().getStringExtra("cron");
		// The checkbox is set from the intent, defaulting to checked when the extra is absent.
		mEnabled.setChecked(getIntent().getBooleanExtra("cron.enabled", true));
		String taskName = getIntent().getStringExtra("task.name");
		title = taskName == null ? "Scheduler Configuration" : taskName + " Configuration";

		Log.i("taldetra-scheduler", "Config Scheduler for: " + title);
		setTitle(title);

		// A long click on the time list row empties the list; any other row is passed on by
		// returning false.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == timeListPosition) {
					ltimes.clear();
					applyDatasetChanges();
					return true;
				}
				return false;
			}
		});
		taskClassName = getIntent().getStringExtra("task.class");

		String tempSchedule;

		if (cronValue != null && cronValue.length() != 0) {
			tempSchedule = cronValue;
		} else {
			tempSchedule = DEF_SCHEDULE;
		}
		// Runs last because it ends in applyDatasetChanges, which touches the rows created above.
		initializePreferences(new SchedulingPattern(tempSchedule));
	}

	private void addNotificationSettingSection(String notType, String title) {
		// An empty suffix gives plain keys such as "cron.led" for the single default section.
		String keySuffix = notType == null ? "" : "." + notType;
		// ensure the title is set
		PreferenceCategory category = new PreferenceCategory(this);

		if (notType == null) {
			category.setTitle("Notification options");
		} else {
			category.setTitle(title + " Options");
		}
		category.setOrder(2);
		preferenceScreen.addPreference(category);

		CheckBoxPreference statusBar = (CheckBoxPreference) createPreference(
				PREFERENCE_TYPE_CHECKBOX,
				title == null ? getResourceString(this,
						"scheduler_preference_activity.notification_type.enabled.title", "Status bar Notification")
						: title,
				getResourceString(this, "scheduler_preference_activity.notification_type.enabled.summary",
						"Enable notifications in the status bar when new notification arrives"), "cron.statusBar"
						+ keySuffix, -1, false, null, null, null);

		category.addPreference(statusBar);

		CheckBoxPreference sound = (CheckBoxPreference) createPreference(PREFERENCE_TYPE_CHECKBOX,
				getResourceString(this, "scheduler_preference_activity.sound.title", "Sound"),
				getResourceString(this, "scheduler_preference_activity.sound.summary",
						"Also play sound when notification arrives"), "cron.sound" + keySuffix, -1, false, null, null,
				null);
		category.addPreference(sound);
		// Sound, vibrate and led depend on the status-bar key, so they are disabled while that
		// checkbox is unchecked.
		sound.setDependency(statusBar.getKey());

		CheckBoxPreference vibrate = (CheckBoxPreference) createPreference(PREFERENCE_TYPE_CHECKBOX,
				getResourceString(this, "scheduler_preference_activity.vibrate.title", "Vibrate"),
				getResourceString(this, "scheduler_preference_activity.vibrate.summary",
						"Also vibrate when notification arrives"), "cron.vibrate" + keySuffix, -1, false, null, null,
				null);
		category.addPreference(vibrate);
		vibrate.setDependency(statusBar.getKey());

		CheckBoxPreference led = (CheckBoxPreference) createPreference(PREFERENCE_TYPE_CHECKBOX,
				getResourceString(this, "scheduler_preference_activity.led.title", "Led"),
				getResourceString(this, "scheduler_preference_activity.led.summary",
						"Also blink led when notification arrives"), "cron.led" + keySuffix, -1, false, null, null,
				null);
		category.addPreference(led);
		led.setDependency(statusBar.getKey());

		// Defaults come from a comma list of key=value pairs, looked up per type by suffixing the
		// meta-data key; only the exact value "enabled" counts as on.
		Map<String, String> defaults = StringUtils.optionsToMap(",", '=', MetaDataUtils.getString(this,
				"SchedulerPreferenceActivity.notificationTypes.defaultSettings" + (notType == null ? "" : "." + notType),
				"statusBar=enabled,vibrate=disabled,led=disabled,sound=disabled"));

		// A value already stored under the same key in the default shared preferences wins over
		// the configured default.
		led.setChecked(prefs.getBoolean("cron.led" + keySuffix, "enabled".equals(defaults.get("led"))));
		sound.setChecked(prefs.getBoolean("cron.sound" + keySuffix, "enabled".equals(defaults.get("sound"))));
		vibrate.setChecked(prefs.getBoolean("cron.vibrate" + keySuffix, "enabled".equals(defaults.get("vibrate"))));
		statusBar.setChecked(prefs.getBoolean("cron.statusBar" + keySuffix, "enabled".equals(defaults.get("statusBar"))));
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The from and to rows are matched by identity; the picker opens at the current value and
		// its result is re-rendered through applyDatasetChanges.
		if (preference == mFrom) {
			new TimePickerDialog(SchedulerPreferenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mFromHour = hourOfDay;
					mFromMinutes = minute;
					applyDatasetChanges();
				}
			}, mFromHour, mFromMinutes, DateFormat.is24HourFormat(this)).show();
		} else if (preference == mTo) {
			new TimePickerDialog(SchedulerPreferenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mToHour = hourOfDay;
					mToMinutes = minute;
					applyDatasetChanges();
				}
			}, mToHour, mToMinutes, DateFormat.is24HourFormat(this)).show();
		}

		// Other rows, such as the frequency list and days of week, still get the framework's
		// normal click handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		// Saving happens on every pause, so leaving the screen by any route sends the current
		// schedule to the service.
		startService(saveAlarm());
		super.onPause();
	}

	/**
	 * Apply the dataset changes to the list or single view.
	 */
	final void applyDatasetChanges() {
		// display time
		if (showFrequency) {
			// Without a frequency row, freqValue is forced to "s", so the interval branch below,
			// which uses mFrequencyPref, is reached only when that row exists.
			mFrequencyPref.setValue(freqValue);
		} else {
			freqValue = "s";
		}

		// With from and to shown but frequency hidden, only the from and to rows are editable and
		// the time list stays off.
		if (showEnabledFromTo && !showFrequency) {
			timeListPreference.setEnabled(false);
			mFrom.setEnabled(true);
			mTo.setEnabled(true);
		} else {
			// Specific-times mode enables the time list and disables the from and to rows, since
			// saveAlarm then ignores them.
			if (freqValue.equals("s")) {

				if (showFrequency) {
					mFrequencyPref.setSummary(getResourceString(this,
							"scheduler_preference_activity.frequency.summary.atSpecificTime",
							"At Specific Times"));
				}
				timeListPreference.setEnabled(true);

				if (showEnabledFromTo) {
					mFrom.setEnabled(false);
					mTo.setEnabled(false);
				}

				if (ltimes.isEmpty()) {
					timeListPreference
							.setSummary(
									getResourceString(this,
											"scheduler_preference_activity.atThisTime.summary.clickToSelectWhatTime",
											"Click to select what time"));
				} else {
					timeListPreference
							.setSummary(ltimes.toString()
									+ " "
									+ getResourceString(this,
											"scheduler_preference_activity.atThisTime.summary.clickToAddLongClickToReset",
											"click to add, long click to reset"));
				}
			} else {
				// Strips the one-letter suffix to get the count, for example "15m" gives 15 and
				// the summary "Every 15 Minutes".
				int step = Integer.parseInt(freqValue.substring(0, freqValue.length() - 1));
				if (freqValue.endsWith("m")) {
					mFrequencyPref.setSummary(getResourceString(this,
							"scheduler_preference_activity.frequency.summary.every",
							"Every")
							+ " "
							+ step
							+ " "
							+ getResourceString(this,
									"scheduler_preference_activity.frequency.summary.minutes",
									"Minutes"));
				} else {
					mFrequencyPref.setSummary(getResourceString(this,
							"scheduler_preference_activity.frequency.summary.every",
							"Every")
							+ " "
							+ step
							+ " "
							+ getResourceString(this,
									"scheduler_preference_activity.frequency.summary.hours",
									"Hours"));
				}

				// Interval mode disables the time list, which makes saveAlarm write an interval
				// pattern with the from and to hours.
				timeListPreference.setEnabled(false);
				if (showEnabledFromTo) {
					mFrom.setEnabled(true);
					mTo.setEnabled(true);
				}
				timeListPreference.setSummary(
						getResourceString(this,
								"scheduler_preference_activity.atThisTime.summary",
								"Run 1,2,3... times a day. Choose Frequency > Select Times to enable"));
			}
		}

		// Summaries show whole hours only, because the minute argument passed here is 0.
		if (showEnabledFromTo) {
			mFrom.setSummary(getResourceString(this,
					"scheduler_preference_activity.enabledFrom.summary",
					"From")
					+ " " + TimeUtils.formatTime(mFromHour, 0));
			mTo.setSummary(getResourceString(this,
					"scheduler_preference_activity.enabledTo.summary",
					"To")
					+ " " + TimeUtils.formatTime(mToHour, 0));
		}
	}

	/**
	 * Translates a parsed pattern back into field state; it appends to ltimes, so it relies on
	 * being called once on a fresh list.
	 */
	private void initializePreferences(SchedulingPattern pattern) {

		if (showDaysOfWeek) {
			// initialize days of week
			ValueMatcher dowMatcher = pattern.dayOfWeekMatchers
					.get(0);
			// RepeatPreference indexes Monday as 0 and Sunday as 6, while cron numbers Sunday 0,
			// so each cron day is shifted into its slot.
			RepeatPreference.DaysOfWeek dow = new RepeatPreference.DaysOfWeek(0);
			dow.set(0, dowMatcher.match(1)); // Mon
			dow.set(1, dowMatcher.match(2));
			dow.set(2, dowMatcher.match(3));
			dow.set(3, dowMatcher.match(4));
			dow.set(4, dowMatcher.match(5));
			dow.set(5, dowMatcher.match(6));
			dow.set(6, dowMatcher.match(0)); // Sun

			mRepeatPref.setDaysOfWeek(dow);
		}

		// initialize hours
		if (showEnabledFromTo && !showFrequency) {
			// nothing to do if options disabled
		} else {
			// Several hour matchers, or no "/" anywhere in the pattern, are read as a list of
			// fixed times, each hour and minute matcher parsed as a single number.
			if (pattern.hourMatchers.size() > 1 || !pattern.toString().contains("/")) {
				// it's a sequence of hours
				freqValue = "s";
				for (int i = 0; i < pattern.hourMatchers.size(); i++) {
					ltimes.add(new SimpleTime(Integer.parseInt(pattern.hourMatchers.get(i).asString()), Integer
							.parseInt(pattern.minuteMatchers.get(i).asString())));
				}
				Collections.sort(ltimes);

			} else {

				// Only the first matcher pair is read for an interval pattern; a "/" in the minute
				// field wins over one in the hour field.
				String minuteString = pattern.minuteMatchers.get(0).asString();
				String hourString = pattern.hourMatchers.get(0).asString();

				if (minuteString.contains("/")) {
					freqValue = Integer
							.parseInt(minuteString.substring(minuteString.indexOf("/") + 1, minuteString.length())) + "m";
				} else if (hourString.contains("/")) {

					// For an hour field rendered as "8-20/2", the step after "/" gives "2h".
					freqValue = Integer.parseInt(hourString
							.substring(hourString.indexOf("/") + 1, hourString.length())) + "h";

				}

				//
				// Now retrieve the from an to parameters
				//
				if (!hourString.startsWith("*")) {
					// retrieve the from
					mFromHour = Integer.parseInt(hourString
							.substring(0, hourString.indexOf("-")));

					// retrieve the to
					mToHour = Integer.parseInt(hourString
							.substring(hourString.indexOf("-") + 1, hourString.indexOf("/") == -1 ? hourString.length()
									: hourString.indexOf("/")));
				}
			}
		}
		applyDatasetChanges();
	}

	/**
	 * Builds the service intent with the cron string and all notification flags; the keys must
	 * match those used when the rows were created.
	 */
	private Intent saveAlarm() {

		StringBuilder sb = new StringBuilder();

		if (timeListPreference.isEnabled()) {
			// An empty list becomes 9:00 so the pattern never has zero entries, and this also
			// changes ltimes itself.
			if (ltimes.isEmpty()) { // always select something
				ltimes.add(new SimpleTime(9, 0));
			}

			// Each time becomes its own full pattern joined by "|", for example 7:30 and 18:00 on
			// Monday and Wednesday give "30 7 * * 1,3|0 18 * * 1,3".
			for (SimpleTime time : ltimes) {
				if (sb.length() > 0) {
					sb.append("|");
				}
				sb.append(time.minute).append(" ").append(time.hour).append(" * * ");
				appendDaysOfWeek(sb);
			}
		} else {
			// minutes
			if (freqValue.endsWith("m")) {
				if ("5m".equals(freqValue)) {
					sb.append("*/5 ");
				} else if ("10m".equals(freqValue)) {
					sb.append("*/10 ");
				} else if ("15m".equals(freqValue)) {
					sb.append("*/15 ");
				} else if ("20m".equals(freqValue)) {
					sb.append("*/20 ");
				} else if ("30m".equals(freqValue)) {
					sb.append("*/30 ");
				}
			} else {
				sb.append("0 ");
			}
			// hours
			if (showEnabledFromTo) {
				// For "2h" with from 8 and to 20 this writes "8-20", then "/2 " and "* * *" below,
				// giving "0 8-20/2 * * *".
				sb.append(mFromHour).append("-").append(mToHour);
			} else {
				sb.append(" *");
			}

			if (freqValue.endsWith("h")) {
				if ("1h".equals(freqValue)) {
					sb.append("/1 ");
				} else if ("2h".equals(freqValue)) {
					sb.append("/2 ");
				} else if ("3h".equals(freqValue)) {
					sb.append("/3 ");
				} else if ("4h".equals(freqValue)) {
					sb.append("/4 ");
				} else if ("6h".equals(freqValue)) {
					sb.append("/6 ");
				} else if ("8h".equals(freqValue)) {
					sb.append("/8 ");
				} else {
					sb.append(" ");
				}
			} else {
				sb.append(" ");
			}
			sb.append("* * ");
			appendDaysOfWeek(sb);
		}
		Intent intent = new Intent(this, ScheduledService.class);
		intent.putExtra("save", true);
		intent.putExtra("cron", sb.toString());
		intent.putExtra("cron.enabled", mEnabled.isChecked());
		intent.putExtra("task.class", taskClassName);

		// Each flag is read back from the live checkbox found by its key, so the casts depend on
		// those rows having been added in onCreate.
		if (showNotificationSettings) {
			if (notificationTypes != null) {
				intent.putExtra("notificationTypes", notificationTypes);

				for (int i = 0; i < notificationTypes.length; i++) {
					boolean val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.statusBar."
							+ notificationTypes[i])).isChecked();
					intent.putExtra("cron.statusBar." + notificationTypes[i], val);

					val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.vibrate." + notificationTypes[i]))
							.isChecked();
					intent.putExtra("cron.vibrate." + notificationTypes[i], val);
					val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.led." + notificationTypes[i]))
							.isChecked();
					intent.putExtra("cron.led." + notificationTypes[i], val);
					val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.sound." + notificationTypes[i]))
							.isChecked();
					intent.putExtra("cron.sound." + notificationTypes[i], val);
				}
			} else {
				boolean val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.statusBar")).isChecked();
				intent.putExtra("cron.statusBar", val);

				val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.vibrate")).isChecked();
				intent.putExtra("cron.vibrate", val);
				val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.led")).isChecked();
				intent.putExtra("cron.led", val);
				val = ((CheckBoxPreference) preferenceScreen.findPreference("cron.sound")).isChecked();
				intent.putExtra("cron.sound", val);
			}
		}
		return intent;
	}

	/**
	 * Writes checked days as 1-based numbers, Monday 1 through Sunday 7; with Monday and Friday
	 * checked it writes "1,5", and with none checked or the row hidden it writes "*".
	 */
	private void appendDaysOfWeek(StringBuilder sb) {
		StringBuffer daysOfWeekString = new StringBuffer();
		boolean[] daysOfWeek = new boolean[0];
		if (showDaysOfWeek) {
			daysOfWeek = mRepeatPref.getDaysOfWeek().getBooleanArray();
		}

		for (int i = 0; i < daysOfWeek.length; i++) {
			if (daysOfWeek[i]) {
				daysOfWeekString.append(i + 1);
				daysOfWeekString.append(",");
			}
		}
		if (daysOfWeekString.length() > 0) {
			// Removes the trailing comma left by the loop.
			daysOfWeekString.delete(daysOfWeekString.length() - 1, daysOfWeekString.length());
		}
		if (daysOfWeekString.length() == 0) {
			daysOfWeekString.append("*");
		}
		sb.append(daysOfWeekString.toString());
	}

	private Preference createPreference(String type, String title, String summary, String key, int order,
			boolean persistent, CharSequence dialogTitle, CharSequence[] entries, CharSequence[] entryValues) {
		Preference preference = null;
		if (PREFERENCE_TYPE_CHECKBOX.equals(type)) {
			preference = new CheckBoxPreference(this);
		} else if (PREFERENCE_TYPE_REPEAT.equals(type)) {
			preference = new RepeatPreference(this, null);
		} else if (PREFERENCE_TYPE_LIST.equals(type)) {
			preference = new ListPreference(this);
			((ListPreference) preference).setEntries(entries);
			((ListPreference) preference).setDialogTitle(dialogTitle);
			((ListPreference) preference).setEntryValues(entryValues);
		} else {
			preference = new Preference(this);
		}

		preference.setKey(key);
		// An order of -1 leaves the framework's default ordering in place.
		if (order != -1) {
			preference.setOrder(order);
		}

		preference.setTitle(title);
		preference.setSummary(summary);
		// Every caller passes false, so the framework does not save these rows itself.
		preference.setPersistent(persistent);
		return preference;
	}

	/**
	 * Looks up a string resource by name in the app's package; an unknown name gives id 0, the
	 * lookup throws and the default text is returned, so an app can relabel the screen by defining
	 * strings with these names.
	 */
	protected static String getResourceString(Context ctx, String key, String defaultString) {
		String result = defaultString;
		try {
			int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
			result = ctx.getResources().getString(id);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Ordered by hour, then minute; toString feeds the bracketed list shown in the time list
	 * summary.
	 */
	static class SimpleTime implements Comparable<SimpleTime> {
		Integer hour;
		Integer minute;

		public SimpleTime(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
		}

		@Override
		public String toString() {
			return TimeUtils.formatTime(hour, minute);
		}

		public int compareTo(SimpleTime another) {
			int i = hour.compareTo(another.hour);
			return i == 0 ? minute.compareTo(another.minute) : i;
		}
	}

}

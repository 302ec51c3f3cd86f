package com.taldetra.mob.android.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldetra.mob.android.scheduler.cron.SchedulingPattern;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps each task's cron pattern in the default shared preferences and arms an alarm at its next
 * match. The alarm reaches SchedulerReceiver, which has ScheduledService run the task.
 */
public class SchedulerManager {
	private static final SchedulerManager instance = new SchedulerManager();

	static final String TASKS = "taldetra-scheduler.tasks";
	static final String CRON = "taldetra-scheduler.cron.";
	static final String ENABLED = "taldetra-scheduler.enabled.";
	static final String PAUSED = "taldetra-scheduler.paused.";

	/** Four years of minutes, so that a 29 February pattern still finds its day. */
	static final int MAX_MINUTES = 4 * 366 * 24 * 60;

	public static SchedulerManager getInstance() {
		return instance;
	}

	/**
	 * Stores the pattern of the task and enables it; restart arms it.
	 */
	public void saveTask(Context context, String cron, Class<?> taskClass) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Set<String> tasks = new HashSet<String>(pref.getStringSet(TASKS, new HashSet<String>()));
		tasks.add(taskClass.getName());
		pref.edit().putStringSet(TASKS, tasks)
				.putString(CRON + taskClass.getName(), cron)
				.putBoolean(ENABLED + taskClass.getName(), true)
				.commit();
	}

	/**
	 * Arms the alarm of an enabled task at the next match of its pattern, replacing the one armed
	 * before.
	 */
	public void restart(Context context, Class<?> taskClass) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String cron = pref.getString(CRON + taskClass.getName(), null);
		if (cron == null || !pref.getBoolean(ENABLED + taskClass.getName(), false)) {
			return;
		}
		long next = nextMatch(new SchedulingPattern(cron), System.currentTimeMillis());
		Log.i("taldetra-scheduler", taskClass.getName() + " next run at " + new Date(next));
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, next, alarmIntent(context, taskClass.getName()));
	}

	/**
	 * Cancels the alarm of the task and disables it.
	 */
	public void stop(Context context, Class<?> taskClass) {
		alarmManager(context).cancel(alarmIntent(context, taskClass.getName()));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ENABLED + taskClass.getName(), false).commit();
	}

	/**
	 * True while any saved task is enabled.
	 */
	public boolean isRunning(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		for (String name : pref.getStringSet(TASKS, new HashSet<String>())) {
			if (pref.getBoolean(ENABLED + name, false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies what SchedulerPreferenceActivity.saveAlarm puts in the intent: the notification
	 * options, kept under the keys the screen reads them back from, then the pattern of the task,
	 * armed or stopped as "cron.enabled" says.
	 */
	public void handleConfigurationResult(Context context, Intent data) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Bundle extras = data.getExtras();
		for (String key : extras.keySet()) {
			if (key.matches("cron\\.(statusBar|sound|vibrate|led).*")) {
				edit.putBoolean(key, extras.getBoolean(key));
			}
		}
		edit.commit();
		try {
			Class<?> taskClass = Class.forName(data.getStringExtra("task.class"));
			if (data.getBooleanExtra("cron.enabled", true)) {
				saveTask(context, data.getStringExtra("cron"), taskClass);
				restart(context, taskClass);
			} else {
				stop(context, taskClass);
			}
		} catch (ClassNotFoundException e) {
			Log.e("taldetra-scheduler", "Unknown task " + data.getStringExtra("task.class"), e);
		}
	}

	/**
	 * Runs again each task whose last run was skipped for want of a network.
	 */
	public void reScheduleNetworkTasks(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		for (String name : pref.getStringSet(TASKS, new HashSet<String>())) {
			if (pref.getBoolean(PAUSED + name, false)) {
				pref.edit().remove(PAUSED + name).commit();
				context.startService(new Intent(context, ScheduledService.class).putExtra("task.class", name));
			}
		}
	}

	public void restartPaused(Context context) {
		reScheduleNetworkTasks(context);
	}

	void pause(Context context, String taskClassName) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PAUSED + taskClassName, true).commit();
	}

	/**
	 * The first whole minute after from that the pattern matches.
	 */
	static long nextMatch(SchedulingPattern pattern, long from) {
		long time = from - from % 60000;
		for (int i = 0; i < MAX_MINUTES; i++) {
			time += 60000;
			if (pattern.match(time)) {
				return time;
			}
		}
		throw new IllegalArgumentException("No time matches " + pattern);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent alarmIntent(Context context, String taskClassName) {
		Intent intent = new Intent(context, SchedulerReceiver.class).setAction(SchedulerReceiver.ACTION_ALARM)
				.putExtra("task.class", taskClassName);
		return PendingIntent.getBroadcast(context, taskClassName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

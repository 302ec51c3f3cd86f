package com.taldetra.mob.android.scheduler;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.taldetra.mob.android.scheduler.analytics.AnalyticsManager;
import com.taldetra.mob.android.scheduler.ui.MetaDataUtils;
import com.taldetra.mob.android.scheduler.ui.StringUtils;

import java.util.Map;

/**
 * With "save", applies a schedule from SchedulerPreferenceActivity; with "task.class", runs that
 * task, logs the run, posts its notifications and arms its next run.
 */
public class ScheduledService extends IntentService {

	public ScheduledService() {
		super("ScheduledService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getBooleanExtra("save", false)) {
			SchedulerManager.getInstance().handleConfigurationResult(this, intent);
		} else if (intent.getStringExtra("task.class") != null) {
			runTask(intent.getStringExtra("task.class"));
		}
	}

	private void runTask(String taskClassName) {
		try {
			Class<?> taskClass = Class.forName(taskClassName);
			Task task = (Task) taskClass.newInstance();
			long start = System.currentTimeMillis();
			TaskResult result;
			if ("unknown".equals(NetworkChangeReceiver.getNetworkState(this))) {
				// NetworkChangeReceiver has it run once the network comes back.
				result = new TaskResult();
				result.status = TaskResult.STATUS_SKIPPED;
				SchedulerManager.getInstance().pause(this, taskClassName);
			} else {
				result = task.doWork(this);
			}
			Logger.log(this, task, start, System.currentTimeMillis(), result);
			for (NotificationMessage message : result.messages) {
				post(task, message);
			}
			SchedulerManager.getInstance().restart(this, taskClass);
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Task " + taskClassName + " failed", e);
		}
	}

	/**
	 * Posts the message unless the user turned off the status bar notifications of its type; sound,
	 * vibration and led are used when both the message and the user's settings allow them.
	 */
	private void post(Task task, NotificationMessage message) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// the defaults that SchedulerPreferenceActivity shows
		Map<String, String> defaults = StringUtils.optionsToMap(",", '=', MetaDataUtils.getString(this,
				"SchedulerPreferenceActivity.notificationTypes.defaultSettings",
				"statusBar=enabled,vibrate=disabled,led=disabled,sound=disabled"));
		if (!isOn(pref, defaults, "statusBar", message.type)) {
			return;
		}
		int flags = 0;
		if (message.sound && isOn(pref, defaults, "sound", message.type)) {
			flags |= Notification.DEFAULT_SOUND;
		}
		if (message.vibrate && isOn(pref, defaults, "vibrate", message.type)) {
			flags |= Notification.DEFAULT_VIBRATE;
		}
		if (message.led && isOn(pref, defaults, "led", message.type)) {
			flags |= Notification.DEFAULT_LIGHTS;
		}
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(message.iconResource)
				.setContentTitle(message.title)
				.setContentText(message.text)
				.setSubText(message.subText)
				.setTicker(message.title)
				.setDefaults(flags)
				.setAutoCancel(true)
				.setContentIntent(receiverIntent(SchedulerReceiver.ACTION_CLICK, task, message))
				.setDeleteIntent(receiverIntent(SchedulerReceiver.ACTION_CLEAR, task, message))
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(message.id, notification);
		AnalyticsManager.onNotificationCreated(this, task.getId());
	}

	/**
	 * A setting of the message's type falls back to the general one, which falls back to the
	 * default.
	 */
	private static boolean isOn(SharedPreferences pref, Map<String, String> defaults, String name, String type) {
		boolean general = pref.getBoolean("cron." + name, "enabled".equals(defaults.get(name)));
		return type == null ? general : pref.getBoolean("cron." + name + "." + type, general);
	}

	private PendingIntent receiverIntent(String action, Task task, NotificationMessage message) {
		Intent intent = new Intent(this, SchedulerReceiver.class).setAction(action)
				.putExtra("note.ref", task.getId())
				.putExtra("click.bundle", message.clickIntentBundle);
		if (message.clickIntentClass != null) {
			intent.putExtra("click.class", message.clickIntentClass.getName());
		}
		return PendingIntent.getBroadcast(this, message.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

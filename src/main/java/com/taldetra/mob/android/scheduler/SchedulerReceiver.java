/*
 * Branches on the intent action. A click reports to analytics and, when a click class was given,
 * opens that activity with the click bundle as extras; a clear only reports; an alarm passes its
 * task class name on to ScheduledService.
 */
package com.taldetra.mob.android.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldetra.mob.android.scheduler.analytics.AnalyticsManager;

/**
 * Takes the alarms of SchedulerManager, which start ScheduledService for their task, and the taps
 * and dismissals of the notifications that ScheduledService posts.
 */
public class SchedulerReceiver extends BroadcastReceiver {
	/**
	 * Set by SchedulerManager.alarmIntent, which carries the task name in "task.class".
	 */
	static final String ACTION_ALARM = "com.taldetra.mob.android.scheduler.ALARM";
	static final String ACTION_CLICK = "com.taldetra.mob.android.scheduler.CLICK";
	static final String ACTION_CLEAR = "com.taldetra.mob.android.scheduler.CLEAR";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// ScheduledService.receiverIntent stores the task id here; alarm intents have none, so
		// this is null for them.
		String noteRef = intent.getStringExtra("note.ref");
		if (ACTION_CLICK.equals(action)) {
			AnalyticsManager.onNotificationClicked(context, noteRef);
			String clickClass = intent.getStringExtra("click.class");
			if (clickClass != null) {
				// Flag needed because a receiver's context is not an activity.
				Intent open = new Intent().setClassName(context, clickClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = intent.getBundleExtra("click.bundle");
				if (bundle != null) {
					open.putExtras(bundle);
				}
				context.startActivity(open);
			}
		} else if (ACTION_CLEAR.equals(action)) {
			AnalyticsManager.onNotificationCleared(context, noteRef);
		} else if (ACTION_ALARM.equals(action)) {
			context.startService(new Intent(context, ScheduledService.class)
					.putExtra("task.class", intent.getStringExtra("task.class")));
		}
	}
}

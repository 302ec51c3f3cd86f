package com.taldetra.mob.android.scheduler;

import android.content.ContextWrapper;

/**
 * A job that the scheduler runs at the times of its pattern. It needs a public no-argument
 * constructor, since ScheduledService creates it from its class name.
 */
public interface Task {

	/**
	 * The name of the task in the log and in the analytics goals.
	 */
	String getId();

	/**
	 * Runs in ScheduledService's worker thread. Each message of the result is posted as a
	 * notification.
	 */
	TaskResult doWork(ContextWrapper context);
}

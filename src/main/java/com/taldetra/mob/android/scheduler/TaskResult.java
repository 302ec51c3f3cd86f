package com.taldetra.mob.android.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * What a run of a task gives: its status, as logged, and the notifications to post.
 */
public class TaskResult {
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = 1;
	/** The run was skipped for want of a network; it is done when the network comes back. */
	public static final int STATUS_SKIPPED = 2;

	public int status = STATUS_OK;
	public final List<NotificationMessage> messages = new ArrayList<NotificationMessage>();

	public void addMessage(NotificationMessage message) {
		messages.add(message);
	}
}

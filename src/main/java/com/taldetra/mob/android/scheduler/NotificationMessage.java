package com.taldetra.mob.android.scheduler;

import android.os.Bundle;

/**
 * A notification that a task asks ScheduledService to post. A tap opens the click class with the
 * click bundle as its extras.
 */
public class NotificationMessage {
	/** Picks the user's notification settings for this kind of message; null for the general ones. */
	String type;
	String title;
	String text;
	String subText;
	int iconResource;
	int id;
	boolean sound;
	boolean vibrate;
	boolean led;
	Class<?> clickIntentClass;
	Bundle clickIntentBundle;

	public NotificationMessage(String title, String text) {
		this(null, title, text, null, 0);
	}

	public NotificationMessage(String type, String title, String text, String subText, int iconResource) {
		this.type = type;
		this.title = title;
		this.text = text;
		this.subText = subText;
		this.iconResource = iconResource;
	}

	/**
	 * What the message allows; each is used only when the user's settings allow it too.
	 */
	public void setNotificationSettings(boolean sound, boolean vibrate, boolean led) {
		this.sound = sound;
		this.vibrate = vibrate;
		this.led = led;
	}

	public void setNotificationClickIntentClass(Class<?> clickIntentClass) {
		this.clickIntentClass = clickIntentClass;
	}

	public void setNotificationClickIntentBundle(Bundle clickIntentBundle) {
		this.clickIntentBundle = clickIntentBundle;
	}

	public void setNotificationIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	/**
	 * A message with the same id replaces the notification posted before.
	 */
	public void setNotificationId(int id) {
		this.id = id;
	}
}

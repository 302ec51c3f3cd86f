/*
 * Keeps a tab-separated run log of task executions in a private app file and reads it back. Each
 * log call first checks the creation time stored in default shared preferences; once that time is
 * more than fourteen days old, or was never set, deleteLog rewrites the file with a single reset
 * line and stores a fresh time before the new line is appended. loadLog parses each line back into
 * an Entry, newest first.
 */
package com.taldetra.mob.android.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Logger {


	static DateFormat
	df = new SimpleDateFormat();

	public static class Entry {
		@Override
		public String toString() {
			// Shows the start time in the default SimpleDateFormat pattern, plus the task name,
			// count and duration; end and status are not shown.
			return df.format(new Date(start))+" : "+taskName+" #"+num+" "+duration+" ms";
		}
		String taskName;
		long start;
		long end;
		long duration;
		int status;
		int num;
	}

	static final String LOG_FILENAME = "taldetra-scheduler.log";
	private static final String TALDETRA_SCHEDULER_CREATED_KEY = "taldetra-scheduler.created";

	public static void log(Context context, String taskName, long start, long end, int status, int num) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long created = pref.getLong(TALDETRA_SCHEDULER_CREATED_KEY, 0);
		if (System.currentTimeMillis()-created > AUTO_DELETE_TIME)
			deleteLog(context);
		
		Log.d("scheduler-log", taskName + " took ["+(end-start)+"] notif="+num+" status="+status);

		// Line fields in order: task name, start, end, duration, status, count; loadLog reads them
		// back by exactly this position.
		StringBuilder log = new StringBuilder(taskName);
		log.append("\t");
		log.append(start);
		log.append("\t");
		log.append(end);
		log.append("\t");
		log.append(end-start);
		log.append("\t");
		log.append(status);
		log.append("\t");
		log.append(num);
		log.append("\n");

		try {

			FileOutputStream fos = context.openFileOutput(LOG_FILENAME, Context.MODE_APPEND | Context.MODE_PRIVATE);
			fos.write(log.toString().getBytes());
			fos.close();

		} catch (Exception ex) {
			Log.e("taldetra-scheduler", "Error writing to log file ["+LOG_FILENAME+"]", ex);
		}
	}

	/**
	 * 14 days in milliseconds: 1000*60*60*24*14 = 1,209,600,000, which still fits in an int before
	 * widening to long.
	 */
	static final long AUTO_DELETE_TIME = 1000*60*60*24*14;

	public static void log(Context context, Task t, long start, long end, TaskResult r) {
		// The count written is the number of messages in the task result.
		log(context, t.getId(), start, end, r.status, r.messages.size());
	}

	public static void deleteLog(Context c) {
		long now = System.currentTimeMillis();

		StringBuilder log = new StringBuilder("Log Reset");
		log.append("\t");
		log.append(now);
		log.append("\t");
		log.append(now);
		log.append("\t");
		log.append(0);
		log.append("\t");
		log.append(0);
		log.append("\t");
		log.append(0);
		log.append("\n");

		try {

			// Without MODE_APPEND the file is truncated, so the reset line replaces all earlier
			// entries.
			FileOutputStream fos = c.openFileOutput(LOG_FILENAME, Context.MODE_PRIVATE);
			fos.write(log.toString().getBytes());
			fos.close();

		} catch (Exception ex) {
			Log.e("taldetra-scheduler", "Error writing to log file ["+LOG_FILENAME+"]", ex);
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = pref.edit();
		// Written after the file reset, so the next log call measures the fourteen days from this
		// moment.
		edit.putLong(TALDETRA_SCHEDULER_CREATED_KEY, System.currentTimeMillis());
		edit.commit();
	}

	public static List<Entry> loadLog(Context c) {
		List<Entry> entries = new LinkedList<Logger.Entry>();
		try {

			FileInputStream fis = c.openFileInput(LOG_FILENAME);

			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

			while (true) {
				String line = reader.readLine();
				if (line==null) break;

				String [] split = line.split("\t");
				Entry e = new Entry();
				e.taskName = split[0];
				e.start = Long.parseLong(split[1]);
				e.end = Long.parseLong(split[2]);
				e.duration = Long.parseLong(split[3]);
				e.status = Integer.parseInt(split[4]);
				e.num = Integer.parseInt(split[5]);

				// Inserting at index 0 reverses file order, so the most recent line comes first.
				entries.add(0,e);
			}
			reader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entries;
	}

}

/*
 * Tracks app installs, upgrades, sessions and named counters in the default SharedPreferences and
 * reports them over HTTP. onOpenApp records the install id and version history, then trackOpen
 * queues a session report when more than 30 minutes have passed since the stored session
 * timestamp. flushNow queues a throttled report of pending counts, and incrementGoal and
 * setUserParam add to the data those reports carry. All network work runs on one single-thread
 * executor, so queued tasks run in order and each rechecks the stored timestamps it depends on. A
 * report accepted with status 200 resets visits and goal counts through cleanData and records the
 * reported version as last opened.
 */
package com.taldetra.mob.android.scheduler.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldetra.mob.android.scheduler.Compatibility;
import com.taldetra.mob.android.scheduler.Logger;
import com.taldetra.mob.android.scheduler.SchedulerManager;
import com.taldetra.mob.android.scheduler.analytics.HttpUtils.HttpUtilsResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http Client utility to use taldetra analytics statistics
 * 
 *
 */
public class AnalyticsManager {

	/**
	 * 30 minutes in milliseconds (1,800,000); a gap longer than this between opens starts a new
	 * session.
	 */
	private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000;
	
	/**
	 * Minimum gap between successful flushes, measured on the elapsed-realtime clock so wall-clock
	 * changes don't shorten or stretch it.
	 */
	static final long FLUSH_INTERVAL_MILLIS = 180000; // 3*60 * 1000;
	
	private static final String PREFS_USER_PARAM_PREFIX_KEY = "taldetra.analytics.userparam.";
	private static final String PREFS_GOAL_PREFIX_KEY = "taldetra.analytics.goal.";
	
	private static final String TALDETRA_ANALYTICS = "taldetra-analytics";
	
	private static final String HOST = "http://api.analytics-tracker.example";
	private static final String RELATIVE_URL = "/api/json/track";
	/**
	 * Cached result of getVersion; stays null until a lookup yields a version name.
	 */
	private static volatile String version;
	
	static String USER_AGENT = null;
	
	static {
		// Resolved once per class load and sent with every report as the ua parameter.
		USER_AGENT = Compatibility.getInstance().getUa();
	}
	
	/**
	 * elapsedRealtime of the last accepted report; 0 means none yet in this process, which lets
	 * the first flush through.
	 */
	static volatile long lastElapsedFlushTs = 0;
	/**
	 * Returns null until onOpenApp has run once and generated the id.
	 */
	public static String getAppId (Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString("taldetra.analytics.appid", null);
	}
	
	public static void saveTimeInfoInPreferences(Context context, boolean overwrite) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// -1 marks an absent value.
		long currentTimeMillis = pref.getLong("BootReceiverSchedulerManager.currentTimeMillis", -1);
		long elapsedRealtime = pref.getLong("BootReceiverSchedulerManager.elapsedRealtime", -1);
		// Values already stored are kept unless overwrite is true. Either key being present
		// counts as stored.
		if (currentTimeMillis != -1 || elapsedRealtime != -1) {
			if (!overwrite) return;
		}
		
		// The wall-clock and elapsed-realtime values are taken together so they describe the same
		// instant.
		Editor editor = pref.edit();
		editor.putLong("BootReceiverSchedulerManager.currentTimeMillis", System.currentTimeMillis());
		editor.putLong("BootReceiverSchedulerManager.elapsedRealtime", SystemClock.elapsedRealtime());
		editor.commit();
	}
	
	
	
	public static final int OPEN_APP_OLD_SESSION = 0;
	public static final int OPEN_APP_FIRST_TIME = 1;
	public static final int OPEN_APP_UPGRADE = 2;
	public static final int OPEN_APP_NEW_SESSION = 3;
	
	/**
	 * Fired when application is launched.
	 * 
	 * Save or retrieve app id from preferences.
	 * 
	 * Check if application version is upgraded or first run.
	 * 
	 * Verify if current session is expired and, in this case, start tracking a new session.
	 * 
	 * Session are expired if SESSION_TIMEOUT_MILLIS millis are passed
	 * 
	 * - app not installed
	 *    - OPEN_APP_FIRST_TIME
	 * - app installed and upgraded
	 *    - OPEN_APP_UPGRADE
	 * - app installed and not upgraded but session expired
	 *    - OPEN_APP_NEW_SESSION
	 * - app installed and not upgraded and session not expired
	 *    - OPEN_APP_OLD_SESSION
	 * 
	 * @param ctx
	 */
	public static int onOpenApp (Context ctx) {
		
		
		// With overwrite false this stores the clock pair only if neither key exists yet.
		saveTimeInfoInPreferences(ctx, false);
		
		int ret = OPEN_APP_OLD_SESSION;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		long now = System.currentTimeMillis();
		
		String appId = pref.getString("taldetra.analytics.appid", null);
		String currentVersion = getVersion(ctx);
		
		// An empty stored id is treated like a missing one, so a new id is generated.
		if (appId == null || "".equals(appId)) {
			// App Installed
			ret = OPEN_APP_FIRST_TIME;
			
			// 12 characters: three derived from today's date followed by nine random ones.
			String newAppId = randomString(12);
			
			Editor editor = pref.edit();
			editor.putString("taldetra.analytics.appid", newAppId);
			
			// When getVersion fails, "1.0" is stored as both current and install version, and no
			// last-opened version is written.
			if (currentVersion != null) {
				editor.putString("taldetra.analytics.appversion.lastopend", currentVersion);
				editor.putString("taldetra.analytics.appversion.current", currentVersion);
				editor.putString("taldetra.analytics.appversion.install", currentVersion);
			} else {
				editor.putString("taldetra.analytics.appversion.current", "1.0");
				editor.putString("taldetra.analytics.appversion.install", "1.0");
			}
			
			editor.putLong("taldetra.analytics.installts", now);
			
			editor.commit();
			
			Logger.log(ctx, "App Installed. Id=" + newAppId, now, now, 0, 0);
		} else {
			// App already installed
			
			String oldAppVersion = pref.getString("taldetra.analytics.appversion.current", "1.0");
			// A null current version never counts as an upgrade. Example: stored "1.0" and current
			// "1.1" give OPEN_APP_UPGRADE and store "1.1".
			if (!oldAppVersion.equals(currentVersion) && currentVersion != null) {
				// App Upgraded
				ret = OPEN_APP_UPGRADE;
				Editor editor = pref.edit();
				editor.putString("taldetra.analytics.appversion.current", currentVersion);
				editor.commit();
				Logger.log(ctx, "App Upgraded. Ver=" + currentVersion, now, now, 0, 0);
			}
		}
		
		
		// trackOpen only turns an old-session result into a new-session one; first-run and upgrade
		// results are returned unchanged even when a new session also starts.
		if (trackOpen(ctx, pref)) {
			if (ret == OPEN_APP_OLD_SESSION) {
				ret = OPEN_APP_NEW_SESSION;
			}
		}
		
		return ret;
	}
	
	// starts a new tracking session in background when the last one has timed out;
	// returns true if a new session was started
	private static boolean trackOpen (Context ctx, 
			final SharedPreferences pref) {
		// 0 when no session was ever recorded, so the first open always exceeds the timeout.
		final long lastTs = pref.getLong("taldetra.analytics.sessionts", 0);
		final long now = System.currentTimeMillis();
		boolean ret = false;
		
		Log.i(TALDETRA_ANALYTICS, "Last Open " + (now - lastTs) + " millis ago UA=" + USER_AGENT);
		
		// store/send data using lastTs to calc visits
		if (now - lastTs > SESSION_TIMEOUT_MILLIS) {
			// The report itself runs later on the executor; true only means a report was queued.
			ret = true;
			
			executor.submit(new Runnable() {
				@Override
				public void run() {
					
					// The one-second delay and the reread of the stored session timestamp mean
					// that when two opens queue tasks close together, the later task sees the
					// timestamp written by the earlier one and does nothing.
					SystemClock.sleep(1000);
					
					final String packageName = ctx.getPackageName();
					long installTs = pref.getLong("taldetra.analytics.installts", 0);
					
					// A missing install timestamp is backfilled with this open's time, which makes
					// the install offsets below zero.
					if (installTs == 0) {
						Editor editor = pref.edit();
						editor.putLong("taldetra.analytics.installts", now);
						editor.commit();
						installTs = now;
					}
					
					final long lastTs = pref.getLong("taldetra.analytics.sessionts", 0);
					final String appId = pref.getString("taldetra.analytics.appid", "");
					final String installVersion = pref.getString("taldetra.analytics.appversion.install", "");
					final String currentVersion = pref.getString("taldetra.analytics.appversion.current", "");
					final String oldVersion = pref.getString("taldetra.analytics.appversion.lastopend", "");
				
					final long sessionTs = System.currentTimeMillis();
				
					Log.d(TALDETRA_ANALYTICS, "New Session. Last Open " + (sessionTs - lastTs) + " millis ago");
				
					// Rechecked on the executor thread because an earlier queued task may already
					// have started a session.
					if (sessionTs - lastTs > SESSION_TIMEOUT_MILLIS) {
						int today = StaticDay.day(new Date(sessionTs));
						int lastDay = StaticDay.day(new Date(lastTs));
						Log.e(TALDETRA_ANALYTICS, "lastOpenDay[" + lastDay + "]");
					
						int installDay = StaticDay.day(new Date(installTs));
					
						// Both offsets are differences of StaticDay.day values: now minus install,
						// and last session minus install.
						int dayAfterInstall = today-installDay;
						int dayAfterInstallLastOpen = lastDay-installDay;
						Editor editor = pref.edit();
					
						// lasTrack holds "first" after the initial report got a retryable result
						// and "next" after a later report did. This branch handles repeat
						// sessions; the else branch sends the initial report, with zero offsets
						// and the install version in all three version fields, when no session was
						// recorded or the initial report is still pending.
						if (lastTs != 0 && (!pref.contains("taldetra.analytics.lasTrack") || !"first".equals(pref.getString("taldetra.analytics.lasTrack", "")))) {
							Log.d(TALDETRA_ANALYTICS, "Days after install [" + dayAfterInstall + "] daysAfterInstallLastOpen [" +dayAfterInstallLastOpen + "] last open day [" + lastDay + "] now day [" + today + "]");
						
							// last open day LAST != NOW  or last open is "next"
							if (lastDay != today || (pref.contains("taldetra.analytics.lasTrack") && "next".equals(pref.getString("taldetra.analytics.lasTrack", "")))) {
								int count = pref.getInt("taldetra.analytics.visits", 0);
							
								int response = sendData(ctx, packageName, appId, dayAfterInstall, dayAfterInstallLastOpen, installVersion, currentVersion, oldVersion, count);
							
								// 1 clears the counters through cleanData, which commits on its
								// own; -1 sets the retry marker; 0 (a 4xx status) changes neither.
								if (response == 1) {
									cleanData(pref);
									editor.remove("taldetra.analytics.lasTrack");
									editor.putString("taldetra.analytics.appversion.lastopend", currentVersion);
								} else if (response == -1) {
									editor.putString("taldetra.analytics.lasTrack", "next");
								}
							
							}
						
							// Staged in editor and committed below. After a successful send,
							// cleanData has already committed 0, so visits becomes 1; otherwise a
							// stored count of 4 becomes 5.
							incrementPreferenceCount(ctx, pref, editor, "taldetra.analytics.visits");
						
						} else {
							int response = sendData(ctx, packageName, appId, 0, 0, installVersion, installVersion, installVersion, 0);
						
							if (response == 1) {
								cleanData(pref);
								editor.remove("taldetra.analytics.lasTrack");
								editor.putString("taldetra.analytics.appversion.lastopend", currentVersion);
							} else if (response == -1) {
								editor.putString("taldetra.analytics.lasTrack", "first");
							}
						}
					
						// Written whatever the report outcome, so the next report again needs a
						// 30-minute gap.
						editor.putLong("taldetra.analytics.sessionts", sessionTs);
						editor.commit();
					
						// Returns at once if the report above just succeeded, because that set
						// lastElapsedFlushTs less than three minutes ago.
						flushNow(ctx, pref);
					
						int count = pref.getInt("taldetra.analytics.visits", 0);
						Log.d(TALDETRA_ANALYTICS, "new visits [" + count + "] ");
					
						// Runs after every new session, on the executor thread.
						SchedulerManager.getInstance().restartPaused(ctx);
					}
				}
			});
		}
		return ret;
	}
	
	/**
	 * One worker thread, so session and flush tasks run one at a time in submission order, which
	 * the rechecks inside them rely on.
	 */
	static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	// sends pending data to the analytics server unless the last flush was too recent
	static void flushNow (final Context ctx, final SharedPreferences pref) {
	
		// Checked first on the caller's thread so no task is queued when a flush is clearly too
		// early. Example: last flush at 100,000 ms and now 250,000 ms give a gap of 150,000 ms,
		// under 180,000, so nothing is queued.
		final long now = SystemClock.elapsedRealtime();
		
		if (lastElapsedFlushTs != 0 && now - lastElapsedFlushTs < FLUSH_INTERVAL_MILLIS) {
			Log.d(TALDETRA_ANALYTICS, "*too early to flush [" + (now-lastElapsedFlushTs) + "] ");
			return;
		}
			
			
		executor.submit(new Runnable() {
			@Override
			public void run () {
				
				// After the 3.1-second delay the interval is checked again, since a task queued
				// earlier may have sent meanwhile.
				SystemClock.sleep(3100);
				
				long now = SystemClock.elapsedRealtime();
				
				if (lastElapsedFlushTs != 0 && now - lastElapsedFlushTs < FLUSH_INTERVAL_MILLIS) {
					return;
				}
								
				int count = pref.getInt("taldetra.analytics.visits", 0);
				
				final String packageName = ctx.getPackageName();
				
				final String appId = pref.getString("taldetra.analytics.appid", "");
				
				final String installVersion = pref.getString("taldetra.analytics.appversion.install", "");
				final String currentVersion = pref.getString("taldetra.analytics.appversion.current", "");
				final String oldVersion = pref.getString("taldetra.analytics.appversion.lastopend", "");
				
				// -1 for both day offsets sets a flush apart from a session report.
				int response = sendData(ctx, packageName, appId, -1, -1, installVersion, currentVersion, oldVersion, count);
				
				
				// A failed flush sets no retry marker; the counts stay stored and go out with a
				// later report.
				if (response == 1) {
					cleanData(pref);
					Editor editor = pref.edit();
					editor.remove("taldetra.analytics.lasTrack");
					editor.putString("taldetra.analytics.appversion.lastopend", currentVersion);
					editor.commit();
				}
			}
		});
		
		
	}
	
	// returns 1 if data was accepted, 0 on a client error, -1 if it should be retried
	static int sendData(Context ctx, String packageName, String appId, long day, long lastOpenDay, String installVersion, String appVersion, String lastOpenVersion, long count) {
		
		// The context's package name is tested here, not the packageName argument that is sent.
		String packName = ctx.getPackageName();
		
		int ret = -1;
		// only com.taldetra and com.bestappsmarket packages still report; others count as sent
		if (!packName.startsWith("com.taldetra") && !packName.startsWith("com.bestappsmarket")){
			Log.i(TALDETRA_ANALYTICS, "WARNING: taldetra analytics has been discontinued. Please email support@analytics-vendor.example for more information");
			// Other packages send nothing but are treated as accepted, which resets the flush
			// throttle and makes callers clear their counters.
			lastElapsedFlushTs = SystemClock.elapsedRealtime();
			return 1;
		}		
		
		HttpUtilsResponse res = HttpUtils.http(ctx, packageName, appId, true, true, HOST + RELATIVE_URL, 
				buildArrayParameters(ctx, day, lastOpenDay, installVersion, appVersion, lastOpenVersion, count));
		
		if (res != null) {
			
			// Only status 200 resets the flush throttle; a 4xx status gives 0, and any other
			// status or a null response gives -1, which callers treat as retryable.
			if (res.status == 200) {
				lastElapsedFlushTs = SystemClock.elapsedRealtime();
				ret = 1;
			} else if (res.status >= 400 && res.status < 500) {
					Log.e(TALDETRA_ANALYTICS, "sendData[" + res.status + "]");
					ret = 0;
			} else {
				ret = -1;
			}
		} else {
			Log.e(TALDETRA_ANALYTICS, "sendData[response null on url[" + HOST + RELATIVE_URL + "]]");
			ret = -1;
		}
		return ret;
	}
	
	private static Object[] buildArrayParameters(
			Context context,
			long day, 
			long lastOpenDay,
			String installVersion, 
			String appVersion, 
			String lastOpenVersion,
			long count) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		HashSet<String> userParamsKeys = getUserParamsKeys(pref);
		HashSet<String> goalsKeys = getGoalsKeys(pref);
		
		// The first sixteen slots hold the eight fixed name/value pairs written below.
		Object[] ret = new Object[16 + userParamsKeys.size() * 2 + goalsKeys.size() * 2]; 
		
		int i = 0;
		ret[i++] = "day";
		ret[i++] = day;
		ret[i++] = "visits";
		ret[i++] = count;
		ret[i++] = "lastOpenDay";
		ret[i++] = lastOpenDay;
		ret[i++] = "appVersion";
		ret[i++] = appVersion;
		ret[i++] = "installVersion";
		ret[i++] = installVersion;
		ret[i++] = "lastOpenVersion";
		ret[i++] = lastOpenVersion;
		ret[i++] = "apiVer";
		ret[i++] = "0.6/Milano";
		ret[i++] = "ua";
		ret[i++] = USER_AGENT;
		
		// Example: keys a and b with stored values x and y give "a:x,b:y"; blank keys, including
		// the empty one produced by the stored list's leading semicolon, are skipped.
		if (userParamsKeys.size() > 0) {
			ret[i++] = "userParam";
			StringBuilder sb = new StringBuilder();
			for (String key : userParamsKeys) {
				if (key != null && !"".equals(key.trim())) {
					if (sb.length() > 0) sb.append(",");
					sb.append(key).append(":").append(pref.getString(PREFS_USER_PARAM_PREFIX_KEY + key, ""));
				}
			}
			ret[i++] = sb;
		}	
		
		if (goalsKeys.size() > 0) {
			ret[i++] = "goals";
			StringBuilder sb = new StringBuilder();
			for (String key : goalsKeys) {
				int val = pref.getInt(PREFS_GOAL_PREFIX_KEY + key, 0);
				// Goals with a zero count, such as those just reset by cleanData, are left out.
				if (val > 0 && key != null && !"".equals(key.trim())) {
					if (sb.length() > 0) sb.append(",");
					sb.append(key).append(":").append(val);
				}
			}
			ret[i++] = sb;
		}
		
		return ret;
	}
	
	// clean preference information
	static void cleanData (SharedPreferences pref) {
	  // Commits on its own editor, apart from any edits a caller has staged. Goal names stay
	  // listed; only their counts return to 0.
	  Editor edit = pref.edit();
		edit.putInt("taldetra.analytics.visits", 0);
		
			
		for (String key : getGoalsKeys(pref)) {
			edit.putInt(PREFS_GOAL_PREFIX_KEY + key, 0);
		}
		
		edit.commit();
	}
	
	static void incrementPreferenceCount (Context ctx, SharedPreferences pref, Editor edit, String preference) {
		int cnt = pref.getInt(preference, 0);
		// With no editor the increment commits at once; otherwise it is only staged and the caller
		// must commit.
		if (edit == null) {
			edit = pref.edit();
			edit.putInt(preference, cnt+1);
			edit.commit();
		} else {
			cnt++;
			edit.putInt(preference, cnt);
		}
	}
	
	/**
	 * Increment a goal count
	 */
	public static void incrementGoal (Context context, String goalName) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		
		HashSet<String> usedKeys = getGoalsKeys(pref);
		
		// check if key is new
		if (!usedKeys.contains(goalName)) {
			usedKeys = goalsKeys = new HashSet<String>(usedKeys);
			usedKeys.add(goalName);
			// The stored list grows as ";name", so a first goal "x" on an empty list gives ";x".
			edit.putString(PREFS_GOALS_KEY, pref.getString(PREFS_GOALS_KEY, "") + ";" + goalName);
		}
		
		// Staged in the same editor as the list update, so both land in the single commit below.
		AnalyticsManager.incrementPreferenceCount(context, pref, edit, PREFS_GOAL_PREFIX_KEY + goalName);
		
		edit.commit();
		
		// Each goal increment asks for a flush, subject to the three-minute throttle.
		flushNow(context, pref);
	}

  private static String randomString(int length) {

    Calendar calendar = Calendar.getInstance();
		// The offset from 2010 indexes the key string; an offset below 0 or above the string's
		// length falls back to 1. Month (0 to 11) and day of month (1 to 31) index it directly.
		int year = calendar.get(Calendar.YEAR) - 2010;
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		String key = new String("QAa0bcLdUK2eHfJgTP8XhiFj61DOklNm9nBoI5pGqYVrs3CtSuMZvwWx4yE7zR");

		if (year < 0 || year > key.length()) {
			year = 1;
		}
		
		StringBuilder sb = new StringBuilder();

		// Seeded from wall time minus uptime.
		Random r = new Random(System.currentTimeMillis() - SystemClock.uptimeMillis());

		int ii = 1;
		// Example: length 12 gives three date characters plus nine random ones; a length of 3 or
		// less gives only random characters.
		int randomLength = length > 3 ? length - 3 : length;

		if (length > 3) {
			sb.append((key.charAt(year)));
			sb.append((key.charAt(month)));
			sb.append((key.charAt(day)));
		}

		while (ii <= randomLength) {
			sb.append((key.charAt(r.nextInt(key.length()))));
			ii++;
		}

		return sb.toString();

	}
	
	public static String getVersion(Context context) {
		// Looked up once; after a failure the field stays null and the next call tries again.
		if (version == null) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				version = info.versionName;
			
				if (version != null) {
					// Keeps the text before the first space, so "2.4 beta" becomes "2.4".
					int i = version.indexOf(" ");
					if (i > 0) {
						version = version.substring(0, i);
					}
				}
			
				Log.d(TALDETRA_ANALYTICS, "app=" + context.getPackageName() + " version=" + version);
			}
			catch(Throwable t) {
				Log.e(TALDETRA_ANALYTICS, "error getting app version", t);
			}
		}

		return version;
	  }
	
	//  notification manager methods

	/**
	 * Called by NotificationManager to increment the goal count of a notification on creation
	 * 
	 * @param context
	 * @param noteRef
	 */
	public static void onNotificationCreated (Context context, String noteRef) {
		Log.i(TALDETRA_ANALYTICS, "Notification created " + noteRef);
		// Counted as the goal "not-" plus the reference, which also asks for a flush.
		incrementGoal(context, "not-" + noteRef);
	}
	
	
	/**
	 * Called by NotificationManager to add 1 click to specific notification (noteRef)
	 * 
	 * @param context
	 * @param noteRef
	 */
	public static void onNotificationClicked (Context context, String noteRef) {
		Log.i(TALDETRA_ANALYTICS, "Add 1 click to " + noteRef);
		// Counted as the goal "not-click-" plus the reference.
		incrementGoal(context, "not-click-" + noteRef);
	}
	
	public static void onNotificationCleared (Context context, String noteRef) {
		// Only logged; no goal is counted.
		Log.i(TALDETRA_ANALYTICS, "Notification cleared " + noteRef);
	}
	
	/**
	 * Holds the semicolon-separated list of parameter names that loadKeys reads back.
	 */
	private static String PREFS_USER_PARAMS_KEY = "taldetra.analytics.userparams";
	private static final String PREFS_GOALS_KEY = "taldetra.analytics.goals";
	
	/**
	 * The key sets are loaded once per process. Callers add new keys to a copy that replaces the
	 * cached set, so it stays in step with the stored list and a report iterating the old set is
	 * not disturbed.
	 */
	static HashSet<String> userParamsKeys = null;
	/**
	 * Filled on first use by getGoalsKeys and replaced by incrementGoal when a new goal appears.
	 */
	static HashSet<String> goalsKeys = null;
	
	public static HashSet<String> getUserParamsKeys (SharedPreferences pref) {
		if (userParamsKeys == null) {
			userParamsKeys = loadKeys(pref, PREFS_USER_PARAMS_KEY);
		}
		return userParamsKeys;
	}
	
	public static HashSet<String> getGoalsKeys (SharedPreferences pref) {
		if (goalsKeys == null) {
			goalsKeys = loadKeys(pref, PREFS_GOALS_KEY);
		}
		return goalsKeys;
	}
	
	public static void setUserParam(SharedPreferences pref, String key, String value) {

		HashSet<String> usedKeys = getUserParamsKeys(pref);
		Editor edit = pref.edit();
		
		// check if key is new
		if (!usedKeys.contains(key)) {
			// Only a new key extends the stored list; an existing key just has its value
			// overwritten below.
			usedKeys = userParamsKeys = new HashSet<String>(usedKeys);
			usedKeys.add(key);
			edit.putString(PREFS_USER_PARAMS_KEY, pref.getString(PREFS_USER_PARAMS_KEY, "") + ";" + key);
		}
		
		// getUserParam reads this same prefixed name and returns null when it was never set.
		edit.putString(PREFS_USER_PARAM_PREFIX_KEY + key, value);
		edit.commit();
	}

	private static HashSet<String> loadKeys(SharedPreferences pref, String listKey) {
		HashSet<String> ret = new HashSet<String>();
		String keys = pref.getString(listKey, null);
		if (keys != null) {
			// Example: ";a;b" splits into "", "a" and "b", so the set holds an empty name that
			// buildArrayParameters skips.
			for (String s : keys.split(";")) {
				ret.add(s);
			}
		}
		return ret;
	}
	
	public static String getUserParam(SharedPreferences pref, String key) {
		return pref.getString(PREFS_USER_PARAM_PREFIX_KEY + key, null);
	}
}

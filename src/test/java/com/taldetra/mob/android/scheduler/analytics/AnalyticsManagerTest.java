/*
 * Tests how AnalyticsManager records the first launch, sessions, upgrades and goal counters in the
 * default shared preferences. drain() waits for the work that AnalyticsManager queues on its
 * executor, and only then are its results read.
 */
package com.taldetra.mob.android.scheduler.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldetra.mob.android.scheduler.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.tordeza.app.ImamAliRUActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

    /** Waits for the session task and the flush it queues. */
    private static void drain() throws Exception {
        // Two rounds are needed because the session task queues its flush while it runs, so the
        // flush can land after the first empty task. The second empty task is queued behind the
        // flush.
        AnalyticsManager.executor.submit(() -> { }).get();
        AnalyticsManager.executor.submit(() -> { }).get();
    }

    @Test
    public void openAppTellsFirstRunSessionsAndUpgradesAndCountsGoals() throws Exception {
        Robolectric.buildActivity(ImamAliRUActivity.class).setup();
        drain();
        String appId = pref.getString("taldetra.analytics.appid", "");
        // On first launch a 12-character app id is generated, the installed version is recorded,
        // an "App Installed" line with that id is logged, and the session timestamp is set.
        assertEquals(12, appId.length());
        assertEquals("1.0", pref.getString("taldetra.analytics.appversion.install", null));
        assertTrue(Logger.loadLog(context).get(0).toString().contains(" : App Installed. Id=" + appId + " #"));
        assertTrue(pref.getLong("taldetra.analytics.sessionts", 0) > 0);

        // Opening again right away falls inside the session just started.
        assertEquals(AnalyticsManager.OPEN_APP_OLD_SESSION, AnalyticsManager.onOpenApp(context));
        AnalyticsManager.onNotificationCreated(context, "BuzzRssReaderTask");
        AnalyticsManager.onNotificationClicked(context, "BuzzRssReaderTask");
        assertEquals(1, pref.getInt("taldetra.analytics.goal.not-BuzzRssReaderTask", 0));
        // Each event increments its own counter, keyed by event type and task name.
        assertEquals(1, pref.getInt("taldetra.analytics.goal.not-click-BuzzRssReaderTask", 0));
        drain();

        // Moving the session start 31 minutes into the past makes the next open count as a new
        // session.
        pref.edit().putLong("taldetra.analytics.sessionts", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        assertEquals(AnalyticsManager.OPEN_APP_NEW_SESSION, AnalyticsManager.onOpenApp(context));
        pref.edit().putString("taldetra.analytics.appversion.current", "0.9").commit();
        // A stored current version that differs from the running one, here "0.9" against "1.0", is
        // reported as an upgrade and replaced with the running version, while the app id stays the
        // same.
        assertEquals(AnalyticsManager.OPEN_APP_UPGRADE, AnalyticsManager.onOpenApp(context));
        assertEquals("1.0", pref.getString("taldetra.analytics.appversion.current", null));
        assertEquals(appId, pref.getString("taldetra.analytics.appid", ""));
    }
}

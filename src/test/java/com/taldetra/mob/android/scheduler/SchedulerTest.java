/*
 * Robolectric tests that drive the scheduler end to end, reading alarms from the shadow
 * AlarmManager and notifications from the shadow NotificationManager, and running services by
 * hand. A typical path is: launching the activity or calling SchedulerManager arms one alarm,
 * fire() sends that alarm's PendingIntent and idles the main looper so the started service is
 * queued, and runStartedService() then runs the work on the test thread. Results are checked in
 * three places: the posted Notification, the task log returned by Logger.loadLog, and the messages
 * logged under the analytics tag.
 */
package com.taldetra.mob.android.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.tordeza.app.ImamAliRUActivity;
import ru.tordeza.app.R;
import ru.tordeza.app.utils.taldetra.BuzzRssReaderTask;
import ru.tordeza.app.utils.taldetra.BuzzYoutubeTask;
import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    /**
     * Used as the RSS address handed to the tasks and as the "url" extra expected when a
     * notification covers several entries.
     */
    static final String FEED = "http://news-site.example/feed";

    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The tasks below fetch FEED, so the stub server is started before anything can issue a
        // request.
        LocalServer.start();
        // The shadows are fetched in each setUp because Robolectric gives every test a fresh
        // application and fresh system services.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs ScheduledService on the intent that was started last, as the system would. */
    static void runStartedService() {
        // getNextStartedService removes the intent from the shadow's queue, so each call consumes
        // one start, and it returns null when none is left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ScheduledService service = Robolectric.buildService(ScheduledService.class, intent).create().get();
        // onHandleIntent is called directly, so the task's work is finished by the time this
        // helper returns.
        service.onHandleIntent(intent);
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm is required, so a task armed twice fails here rather than passing
        // unnoticed.
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /** Asserts the alarm is set at the next hour:00 after now. */
    private static void assertNextAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The bound stops a trigger set one or more days too late from passing. For example, if
        // now is 14:00 and the hour is 12, only tomorrow's 12:00, 22 hours ahead, is accepted.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 24 * 3600 * 1000L);
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Sending the PendingIntent only queues its delivery, so the looper is idled to let it run
        // and queue the service start that runStartedService then takes.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    /** True when the analytics have recorded the message, as AnalyticsManager logs it. */
    private static boolean analyticsLogged(String message) {
        // ShadowLog keeps every android.util.Log call grouped by tag, and a message counts only on
        // an exact match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("taldetra-analytics")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newPostTaskRunsDailyAtNoonAndItsNotificationOpensPosts() throws Exception {
        Robolectric.buildActivity(ImamAliRUActivity.class).setup();
        // Idling for one second lets scheduling work that launch posted to the main looper run, so
        // the noon alarm exists before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNextAt(onlyAlarm(), 12);

        fire(onlyAlarm());
        Notification posted = notifications.getNotification(BuzzRssReaderTask.ALL_NOTIFICATION_ID);
        assertEquals("Приходские новости", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Опубликовано расписание праздничных служб.", posted.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_ali_notification, posted.getSmallIcon().getResId());
        assertTrue(analyticsLogged("Notification created BuzzRssReaderTask"));
        // Index 0 of the loaded log is read after each run, and the second run below reads the
        // same index for its result.
        assertEquals("BuzzRssReaderTask", Logger.loadLog(context).get(0).taskName);
        // Armed again; SchedulingPatternTest shows a run at 12:00 arms the next day's.
        assertNextAt(onlyAlarm(), 12);

        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the content intent starts the main activity, and getNextStartedActivity pops
        // that start so the extras can be checked.
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(ImamAliRUActivity.class.getName(), opened.getComponent().getClassName());
        // Several new entries: the feed address.
        assertEquals(FEED, opened.getStringExtra("url"));
        assertTrue(analyticsLogged("Add 1 click to BuzzRssReaderTask"));
        Activity posts = Robolectric.buildActivity(ImamAliRUActivity.class, opened).setup().get();
        // When the activity is started with a url extra, it opens on pager page 1.
        assertEquals(1, ((ViewPager) posts.findViewById(R.id.viewpager)).getCurrentItem());

        posted.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analyticsLogged("Notification cleared BuzzRssReaderTask"));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fire(onlyAlarm());
        assertTrue(notifications.getAllNotifications().isEmpty());
        // No entries are newer than the first run, so the newest log entry records zero items.
        assertEquals(0, Logger.loadLog(context).get(0).num);
    }

    @Test
    public void newVideoTaskPostsTheCountAndTheFirstTitle() throws Exception {
        BuzzYoutubeTask.setRssUrl(context, FEED);
        SchedulerManager.getInstance().saveTask(context, "0 18 * * *", BuzzYoutubeTask.class);
        // saveTask stores the cron text and restart arms its alarm. The alarm is fired at once,
        // whatever the clock shows.
        SchedulerManager.getInstance().restart(context, BuzzYoutubeTask.class);
        fire(onlyAlarm());

        Notification posted = notifications.getNotification(BuzzYoutubeTask.ALL_NOTIFICATION_ID);
        assertEquals("New video from Приходские новости", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Приходские новости: you've got 3 new Video", posted.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The sub text carries the title of the first new video, while the text carries the count.
        assertEquals("Расписание богослужений на Рождество", posted.extras.getString(NotificationCompat.EXTRA_SUB_TEXT));
    }

    @Test
    public void configurationResultSchedulesOrStopsTheTask() {
        Activity activity = Robolectric.buildActivity(ImamAliRUActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Launch already armed the new-post task, so its alarm is dropped to let onlyAlarm see
        // just the one set by the configuration result.
        alarms.getScheduledAlarms().clear();
        Intent config = new Intent().putExtra("task.class", BuzzRssReaderTask.class.getName())
                .putExtra("cron", "0 9 * * *").putExtra("cron.enabled", true).putExtra("cron.sound", true);
        handOver(activity, config);
        assertNextAt(onlyAlarm(), 9);
        // The sound flag from the result is also written to the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cron.sound", false));

        // The same intent with cron.enabled turned off cancels the alarm and stops the scheduler.
        handOver(activity, config.putExtra("cron.enabled", false));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(SchedulerManager.getInstance().isRunning(context));
    }

    private static void handOver(Activity activity, Intent data) {
        // Delivers the intent as a successful result under this request code, as the configuration
        // screen's return would.
        shadowOf(activity).callOnActivityResult(919817235, Activity.RESULT_OK, data);
    }

    @Test
    public void runWithoutNetworkIsDoneWhenTheNetworkComesBack() {
        BuzzRssReaderTask.setRssUrl(context, FEED);
        SchedulerManager.getInstance().saveTask(context, "0 12 * * *", BuzzRssReaderTask.class);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is reported as disconnected, so the run started below cannot fetch
        // anything.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        context.startService(new Intent(context, ScheduledService.class)
                .putExtra("task.class", BuzzRssReaderTask.class.getName()));
        runStartedService();
        assertTrue(notifications.getAllNotifications().isEmpty());
        // A run without a network is logged as skipped and posts nothing.
        assertEquals(TaskResult.STATUS_SKIPPED, Logger.loadLog(context).get(0).status);

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // Once the network is connected, the connectivity broadcast queues the postponed run as a
        // new service start, and the looper is idled to deliver it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertEquals(1, notifications.size());
        // Only one start was queued, so the postponed run is not repeated.
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void rssTaskKeepsOnlyEntriesNewerThanItsLastRun() {
        BuzzRssReaderTask.setRssUrl(context, FEED);
        // The stored last id marks an entry already seen, so only entries above it in the feed
        // count as new.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BuzzRssReaderTask.lastId",
                "http://news-site.example/2026/12/%D0%BF%D0%BE%D1%81%D1%82-%D0%B8-%D0%BC%D0%BE%D0%BB%D0%B8%D1%82%D0%B2%D0%B0/").commit();
        BuzzRssReaderTask task = new BuzzRssReaderTask();
        TaskResult result = task.doWork(context);
        assertEquals(1, result.messages.size());
        // One new entry: its own link.
        assertEquals("http://news-site.example/2026/12/raspisanie-na-rozhdestvo/", result.messages.get(0).clickIntentBundle.getString("url"));

        // The previous doWork stored the newest entry as the last id, so running again at once
        // yields no messages.
        assertTrue(task.doWork(context).messages.isEmpty());

        BuzzRssReaderTask.setRssUrl(context, "http://news-site.example/no-such-feed");
        // A feed address that cannot be fetched makes the task report an error status instead of
        // an empty result.
        assertEquals(TaskResult.STATUS_ERROR, task.doWork(context).status);
    }
}

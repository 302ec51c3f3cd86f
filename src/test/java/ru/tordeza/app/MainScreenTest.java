/*
 * Robolectric tests of the main screen: tab labels and pager paging, the url extra that opens the
 * posts page, the about rows with their icons and links, and the settings switch that stops and
 * restarts the new-post task. Each test launches through AppDriver, which starts the local server
 * and runs the app's background loads on the test thread, so lists are filled before anything is
 * checked.
 */
package ru.tordeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import com.taldetra.mob.android.scheduler.SchedulerManager;

import ru.tordeza.app.utils.preference.ImamAliPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppDriver app;

    @Before
    public void setUp() {
        // A new driver for each test starts the server and takes over the AsyncTask executor
        // before any activity is launched.
        app = new AppDriver();
    }

    @Test
    public void tabsMoveThePagerAndUrlOpensPosts() {
        // A null intent launches the activity as a plain start.
        ImamAliRUActivity activity = app.launch(null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Видео", tabs.getTabAt(0).getText().toString());
        assertEquals("Статьи", tabs.getTabAt(1).getText().toString());
        assertEquals("О нас", tabs.getTabAt(2).getText().toString());
        assertEquals("Tordeza", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(0, pager.getCurrentItem());
        tabs.getTabAt(2).select();
        // Selecting a tab moves the pager at once, with no looper idling needed.
        assertEquals(2, pager.getCurrentItem());

        Intent withUrl = new Intent(RuntimeEnvironment.getApplication(), ImamAliRUActivity.class)
                .putExtra("url", "http://news-site.example/feed");
        pager = app.launch(withUrl).findViewById(R.id.viewpager);
        // A relaunch that carries a url extra opens on page 1, the second tab.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aboutRowsShowIconsAndOpenTheirPages() {
        ImamAliRUActivity activity = app.launch(null);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(9, list.getCount());
        assertEquals("Мы в интернете и в социальных сетях", ((TextView) activity.findViewById(R.id.aboutHeader)).getText().toString());
        View vk = list.getAdapter().getView(2, null, list);
        assertEquals("ВКонтакте", ((TextView) vk.findViewById(R.id.aboutTitle)).getText().toString());
        // getCreatedFromResId shows which drawable resource the icon was inflated from.
        assertEquals(R.drawable.vk, shadowOf(((ImageView) vk.findViewById(R.id.aboutIcon)).getDrawable()).getCreatedFromResId());

        // performItemClick passes only the position to the listener, so a null view is enough.
        // Position 1 opens the site's root page.
        list.performItemClick(null, 1, 0);
        assertEquals(Uri.parse("http://news-site.example/"), nextStarted().getData());
        list.performItemClick(null, 4, 0);
        Intent twitter = nextStarted();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // The social rows open their pages through an ACTION_VIEW intent.
        assertEquals(Uri.parse("https://twitter.com/examplechannel"), twitter.getData());
        list.performItemClick(null, 8, 0);
        assertEquals(Uri.parse("https://odnoklassniki.ru/examplepage"), nextStarted().getData());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificationsSwitchStopsAndRestartsTheNewPostTask() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ImamAliRUActivity activity = app.launch(null);
        // As at any launch, the new-post alarm is armed only after queued work runs, hence the
        // one-second idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, alarms.getScheduledAlarms().size());

        activity = toggleNotifications(activity);
        // Turning the switch off cancels the alarm and stops the scheduler.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(SchedulerManager.getInstance().isRunning(context));

        activity = toggleNotifications(activity);
        // After switching back on, the relaunched activity arms the alarm again, once the deferred
        // work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(SchedulerManager.getInstance().isRunning(context));
    }

    /**
     * Opens the settings from the menu, flips the switch, goes back, and returns the restarted
     * main activity.
     */
    private ImamAliRUActivity toggleNotifications(ImamAliRUActivity activity) {
        ShadowActivity main = shadowOf(activity);
        main.clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = main.getNextStartedActivityForResult();
        // The settings screen is opened for a result with request code 1, which is the code
        // delivered back below.
        assertEquals(1, request.requestCode);
        assertEquals(ImamAliPreferenceActivity.class.getName(), request.intent.getComponent().getClassName());

        ImamAliPreferenceActivity settings = Robolectric.buildActivity(ImamAliPreferenceActivity.class, request.intent)
                .setup().get();
        ListView list = settings.getListView();
        // Clicking the first settings row flips the notifications switch, and the screen sets
        // RESULT_OK for its caller.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Handing the result to the main activity makes it finish and start itself again. The
        // restart intent is then launched through the driver, so the returned activity has
        // finished its loads.
        main.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        Intent restart = main.getNextStartedActivity();
        assertEquals(ImamAliRUActivity.class.getName(), restart.getComponent().getClassName());
        return app.launch(restart);
    }
}

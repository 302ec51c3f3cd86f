/*
 * Robolectric tests of the scheduler's screens. Settings tests open SchedulerPreferenceActivity
 * with a cron extra and check the rows it shows. They change rows through the same dialogs a user
 * would, then check, after the screen pauses, the alarm set or the cron carried by the started
 * service. The log test runs the RSS task twice through ScheduledService, checks the order of the
 * runs in the log screen's text, and checks that the send button shares that text. Main-looper
 * idling follows each action, so posted work finishes before the assertions run.
 */
package com.taldetra.mob.android.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetra.mob.android.scheduler.ui.RepeatPreference;
import com.taldetra.mob.android.scheduler.ui.SchedulerLogActivity;
import com.taldetra.mob.android.scheduler.ui.SchedulerPreferenceActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.tordeza.app.utils.taldetra.BuzzRssReaderTask;
import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SchedulerScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so the stub server is started before any screen or service run.
        LocalServer.start();
    }

    /** Starts the settings screen as its Javadoc shows. */
    private ActivityController<SchedulerPreferenceActivity> open(String cron) {
        // The "task.name" extra becomes part of the screen title ("News Configuration"). The
        // "cron" extra is the schedule the rows are built from.
        Intent intent = new Intent(context, SchedulerPreferenceActivity.class)
                .putExtra("task.name", "News")
                .putExtra("task.class", BuzzRssReaderTask.class.getName())
                .putExtra("cron", cron);
        ActivityController<SchedulerPreferenceActivity> controller = Robolectric.buildActivity(
                SchedulerPreferenceActivity.class, intent).setup();
        // Idling runs work posted during setup, so the preference rows exist before find reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @SuppressWarnings("deprecation")
    private static Preference find(SchedulerPreferenceActivity screen, String title) {
        // Rows are searched by their visible title in the list itself. This throws AssertionError
        // when no row matches.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row as a user would. */
    @SuppressWarnings("deprecation")
    private static void tap(SchedulerPreferenceActivity screen, Preference preference) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                // Clicking with a real row view runs the preference's own click handling, such as
                // opening its dialog.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenShowsTheScheduleAndSavesChosenTimes() {
        // "0 8-20/2 * * 1,2,3,4,5" means minute 0 of hours 8 to 20 in steps of 2, Monday to
        // Friday. It should show "Every 2 Hours", "From 8:00 AM" and "To 8:00 PM", with the first
        // five day flags set (index 0 is Monday).
        ActivityController<SchedulerPreferenceActivity> controller = open("0 8-20/2 * * 1,2,3,4,5");
        SchedulerPreferenceActivity screen = controller.get();
        assertEquals("News Configuration", screen.getTitle().toString());
        assertTrue(((CheckBoxPreference) find(screen, "Enabled")).isChecked());
        assertArrayEquals(new boolean[] {true, true, true, true, true, false, false},
                ((RepeatPreference) find(screen, "Days of the week")).getDaysOfWeek().getBooleanArray());
        Preference frequency = find(screen, "Frequency");
        assertEquals("Every 2 Hours", frequency.getSummary().toString());
        assertEquals("From 8:00 AM", find(screen, "Enabled From...").getSummary().toString());
        assertEquals("To 8:00 PM", find(screen, "Enabled To...").getSummary().toString());
        CheckBoxPreference vibrate = (CheckBoxPreference) find(screen, "Vibrate");
        assertTrue(((CheckBoxPreference) find(screen, "Status bar Notification")).isChecked());

        tap(screen, frequency);
        // Choosing item 8 of the frequency dialog switches the summary to "At Specific Times",
        // which brings the times row into use.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("At Specific Times", frequency.getSummary().toString());
        Preference times = find(screen, "At This Times");
        tap(screen, times);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 7:30 before the positive button confirms it, so the times row's
        // summary lists 7:30 AM first.
        picker.updateTime(7, 30);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(times.getSummary().toString().startsWith("[7:30 AM]"));
        tap(screen, vibrate);

        // Pausing the screen saves the settings and starts the scheduler service. Running that
        // service sets the alarm checked below.
        controller.pause();
        SchedulerTest.runStartedService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        int day = next.get(Calendar.DAY_OF_WEEK);
        // The chosen days are Monday to Friday, so the next 7:30 alarm must not fall on Saturday
        // or Sunday.
        assertTrue(day != Calendar.SATURDAY && day != Calendar.SUNDAY);

        // With "30 7 * * 1,2,3,4,5", the time from the cron fields shows as the first listed time.
        screen = open("30 7 * * 1,2,3,4,5").get();
        times = find(screen, "At This Times");
        assertTrue(times.getSummary().toString().startsWith("[7:30 AM]"));
        ListView list = screen.getListView();
        // Row 5 is the times row: header, category, Enabled, days, Frequency, times.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 5, 5);
        // A long press on the times row clears its times, and the summary falls back to the prompt
        // text.
        assertEquals("Click to select what time", times.getSummary().toString());

        screen = open("0 12 * * *").get();
        assertTrue(find(screen, "At This Times").getSummary().toString().startsWith("[12:00 PM]"));
        // On this later opening, Vibrate is expected checked, after the earlier tap on it.
        assertTrue(((CheckBoxPreference) find(screen, "Vibrate")).isChecked());
    }

    @Test
    public void daysDialogChoicesReachTheSavedDays() {
        ActivityController<SchedulerPreferenceActivity> controller = open("0 8-20/2 * * 1,2,3,4,5");
        SchedulerPreferenceActivity screen = controller.get();
        RepeatPreference days = (RepeatPreference) find(screen, "Days of the week");
        tap(screen, days);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 unchecks Monday, which was set, and item 6 checks Sunday. That leaves Tuesday to
        // Friday plus Sunday.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(6);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new boolean[] {false, true, true, true, true, false, true}, days.getDaysOfWeek().getBooleanArray());

        controller.pause();
        Intent saved = shadowOf(context).getNextStartedService();
        // Index i of the flags becomes cron day i + 1. Tuesday to Friday (indexes 1 to 4) are
        // written as 2 to 5, and Sunday (index 6) as 7.
        assertEquals("0 8-20/2 * * 2,3,4,5,7", saved.getStringExtra("cron"));
    }

    @Test
    public void logScreenListsRunsNewestFirstAndSendsThem() {
        // Both runs of the task read the feed at SchedulerTest.FEED.
        BuzzRssReaderTask.setRssUrl(context, SchedulerTest.FEED);
        for (int run = 0; run < 2; run++) {
            context.startService(new Intent(context, ScheduledService.class)
                    .putExtra("task.class", BuzzRssReaderTask.class.getName()));
            SchedulerTest.runStartedService();
        }
        SchedulerLogActivity log = Robolectric.buildActivity(SchedulerLogActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
        // In the log screen's layout, child 0 is the send button and the first child of child 1 is
        // the TextView with the log text.
        String shown = ((TextView) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).getText().toString();
        int second = shown.indexOf("BuzzRssReaderTask #0");
        int first = shown.indexOf("BuzzRssReaderTask #1");
        // "#0" must appear past the start of the text, and "#1" must appear after it.
        assertTrue(second > 0 && first > second);

        ((Button) layout.getChildAt(0)).performClick();
        // The send button starts a chooser. Its EXTRA_INTENT holds the share intent, whose
        // EXTRA_TEXT carries the log.
        Intent chooser = shadowOf(log).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("BuzzRssReaderTask #1"));
    }
}

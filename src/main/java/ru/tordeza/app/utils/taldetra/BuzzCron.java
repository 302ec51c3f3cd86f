/*
 * An activity that, when created, reports the app open to analytics and then turns the background
 * feed check on or off based on stored preferences. The check runs only while the stored first-run
 * flag reads false. The flag is then saved as true, so later creations skip the check.
 */
package ru.tordeza.app.utils.taldetra;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.taldetra.mob.android.scheduler.SchedulerManager;
import com.taldetra.mob.android.scheduler.analytics.AnalyticsManager;

import ru.tordeza.app.utils.preference.PreferenceHelper;

public class BuzzCron extends AppCompatActivity {

    private PreferenceHelper _appPrefs;
    boolean enableNotifs;
    boolean firstRun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.onOpenApp(this);

        _appPrefs = new PreferenceHelper(getApplicationContext());

        enableNotifs = _appPrefs.isNotificationsEnabled();
        firstRun = _appPrefs.isFirstRun();

        Log.d("Buzz Boolean ", "Boolean " + SchedulerManager.getInstance().isRunning(this));

        if (!firstRun) {
            notificationCheck(this, enableNotifs);
        }

        _appPrefs.setFirstRun(true);

    }

    public void notificationCheck(final Context context, final boolean enableNotifs) {
        if (enableNotifs) {

            // Start the RSS task
            Log.e("BuzzRssTask", "Running the task in background!");

            // The Handler is bound to the thread running onCreate, and the one-second delay runs
            // the scheduling after onCreate has returned.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    BuzzRssReaderTask.setRssUrl(context, "http://news-site.example/feed");
                    // The feed address is set before the task is saved with its schedule string
                    // and restarted.
                    SchedulerManager.getInstance().saveTask(context, "0 12 * * *", BuzzRssReaderTask.class);
                    SchedulerManager.getInstance().restart(context, BuzzRssReaderTask.class);
                }
            }, 1000);

        } else {
            // With notifications off, the scheduled feed task is stopped.
            SchedulerManager.getInstance().stop(context, BuzzRssReaderTask.class);
        }
    }
}

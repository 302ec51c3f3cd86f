/*
 * Reads and writes the app's notification switch and first-run flag in the default shared
 * preferences. The settings screen shares NOTIFICATIONS as its switch key.
 */
package ru.tordeza.app.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences.
 */
public class PreferenceHelper {
    /** Key of the switch in res/xml/preferences.xml. */
    static final String NOTIFICATIONS = "notifications";
    private static final String FIRST_RUN = "firstRun";

    private final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isNotificationsEnabled() {
        // When no value has been stored, this defaults to true, so notifications count as on until
        // the switch is turned off.
        return prefs.getBoolean(NOTIFICATIONS, true);
    }

    public boolean isFirstRun() {
        // When the flag has never been written, this reads false.
        return prefs.getBoolean(FIRST_RUN, false);
    }

    public void setFirstRun(boolean firstRun) {
        // commit writes synchronously, so the flag is stored before the method returns.
        prefs.edit().putBoolean(FIRST_RUN, firstRun).commit();
    }
}

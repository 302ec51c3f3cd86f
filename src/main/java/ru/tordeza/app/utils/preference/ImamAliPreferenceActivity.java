package ru.tordeza.app.utils.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import ru.tordeza.app.R;

/**
 * The settings screen. A change of the notifications switch clears the first-run flag and returns
 * RESULT_OK, so the restarted main activity applies it through BuzzCron.notificationCheck.
 */
public class ImamAliPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference(PreferenceHelper.NOTIFICATIONS).setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        new PreferenceHelper(this).setFirstRun(false);
        setResult(RESULT_OK);
        return true;
    }
}

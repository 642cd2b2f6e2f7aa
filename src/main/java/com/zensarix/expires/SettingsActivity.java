package com.zensarix.expires;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * SettingsActivity sets the expiry reminder preferences that AlarmReceiver reads.
 *
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys here, such as "notifications_expiry", are the ones that the daily alarm checks.
        addPreferencesFromResource(R.xml.preferences);
    }
}

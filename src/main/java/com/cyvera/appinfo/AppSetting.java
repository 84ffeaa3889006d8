package com.cyvera.appinfo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its four switches are saved in the default shared preferences, where
 * Common and AppReceiver read them.
 */
public class AppSetting extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}

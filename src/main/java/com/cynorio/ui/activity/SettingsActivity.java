package com.cynorio.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.cynorio.R;

/**
 * The user's settings: theme, vibration, the two order sounds and drivers on the map. The theme is applied by
 * the activity that opened this one when it gets the result.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}

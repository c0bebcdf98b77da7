package net.ralnolin.egg3;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sounds, music and vibration switches and the background, kept in the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity reads these switches again in its onResume.
		addPreferencesFromResource(R.xml.settings);
	}
}

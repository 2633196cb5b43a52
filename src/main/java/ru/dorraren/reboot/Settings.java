package ru.dorraren.reboot;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Each checkbox here decides whether MainActivity's dialog lists that action.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// kept in default shared preferences, read by MainActivity
		addPreferencesFromResource(R.xml.settings);
	}
}

/*
 * Edits a connection profile through a preference screen. onCreate reads the Profile parcelable
 * from the launching intent, finds each preference by its key and copies the profile's values into
 * it. While the activity is resumed, it listens for shared-preference changes and writes each
 * changed value back into the profile as a string. The profile is saved only when back is pressed.
 * Toggling fullscreen rebuilds the session-size choices, since the list offered depends on that
 * mode.
 */
package com.oracle.vdc.android;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
* Handles setup of sub-settings activity
*/
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// FIELD ID definitions
	public static final String PROFILE = "profile";
	public static final String DYNAMIC_RESIZE_KEY = "dynamic_resize";
	public static final String MTU_KEY = "mtu";
	public static final String BANDWIDTH_KEY = "bandwidth";
	public static final String KEYBOARD_KEY = "keyboard_country_code";
	public static final String SESSION_SIZE_KEY = "session_size";
	public static final String FULLSCREEN_KEY = "fullscreen";

	/**
	 * Taken from the intent extras under PROFILE; every change handler writes into it, so onCreate
	 * must set it before onResume registers the listener.
	 */
	private Profile profile;
	private CheckBoxPreference dynamicResizeCheckBoxPreference;
	private SeekBarPreference mtuSeekBarPreference;
	private SeekBarPreference bandwidthSeekBarPreference;
	private ListPreference keyboardListPreference;
	private ListPreference sessionSizeListPreference;
	private CheckBoxPreference fullscreenCheckBoxPreference;


	/**
	* Upon creation, fetch settings from the login profile
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the preferences specified
		addPreferencesFromResource(R.layout.login_settings);

		// Set the action and sub bar titles
		ActionBar ab = getActionBar();
		ab.setTitle(getString(R.string.app_name));
		ab.setSubtitle(getString(R.string.settings));

		// Get the current profile
		profile = getIntent().getExtras().getParcelable(PROFILE);

		// Fetch fields from the preferences layout
		mtuSeekBarPreference = (SeekBarPreference) getPreferenceScreen()
			.findPreference(MTU_KEY);
		bandwidthSeekBarPreference = (SeekBarPreference) getPreferenceScreen()
			.findPreference(BANDWIDTH_KEY);
		dynamicResizeCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen()
			.findPreference(DYNAMIC_RESIZE_KEY);
		keyboardListPreference = (ListPreference) getPreferenceScreen()
			.findPreference(KEYBOARD_KEY);
		sessionSizeListPreference = (ListPreference) getPreferenceScreen()
			.findPreference(SESSION_SIZE_KEY);
		fullscreenCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen()
			.findPreference(FULLSCREEN_KEY);

		// Set the values of the settings from the profile
		sessionSizeListPreference.setEntries(DisplayPanel.calculateSessionSizes(SettingsActivity.this,
			profile.isFullscreenModeEnabled()));
		sessionSizeListPreference.setEntryValues(DisplayPanel.calculateSessionSizes(SettingsActivity.this,
			profile.isFullscreenModeEnabled()));
		bandwidthSeekBarPreference.setValue(profile.getBW());
		mtuSeekBarPreference.setValue(profile.getMTU());
		dynamicResizeCheckBoxPreference.setChecked(profile.isDynamicSessionSizeEnabled());
		keyboardListPreference.setValue(profile.getKeyboardCountryCode());
		keyboardListPreference.setSummary(keyboardListPreference.getEntry());
		fullscreenCheckBoxPreference.setChecked(profile.isFullscreenModeEnabled());
		sessionSizeListPreference.setDefaultValue(profile.getSessionSize(SettingsActivity.this));

		// Select the profile's session size, falling back to the first entry if it is not listed
		int index = sessionSizeListPreference.findIndexOfValue(profile.getSessionSize(SettingsActivity.this));
		if (index == -1) {
			index = 0;
		}
		sessionSizeListPreference.setValueIndex(index);
		sessionSizeListPreference.setSummary(sessionSizeListPreference.getEntry());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so edits reach the profile only while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed; until this call, edits exist only in the profile object.
		profile.saveProfile();
	}


	/**
	* Save the values of the settings to the profile
	*/
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
		String key) {
		if (key.equals(DYNAMIC_RESIZE_KEY)) {
			boolean dynamic = dynamicResizeCheckBoxPreference
				.isChecked();
			// The profile setters take the strings "true" or "false" rather than booleans.
			String enabled = "false";
			if (dynamic) {
				enabled = "true";
			}
			profile.setDynamicSessionResize(enabled);
		}
		if (key.equals(FULLSCREEN_KEY)) {
			boolean fullscreen = fullscreenCheckBoxPreference.isChecked();
			String enabled = "false";
			if (fullscreen) {
				enabled = "true";
			}
			profile.setFullscreenMode(enabled);
			// The position is read from the old list before it is replaced, so the same position
			// is reselected in the new list, or position 0 if the current value was not found. For
			// example, position 2 in the old list stays position 2 in the new list, even though
			// that may be a different size.
			int index = sessionSizeListPreference.findIndexOfValue(
				sessionSizeListPreference.getValue());
			if (index == -1) {
				index = 0;
			}
			sessionSizeListPreference.setEntries(DisplayPanel.calculateSessionSizes(SettingsActivity.this,
				profile.isFullscreenModeEnabled()));
			sessionSizeListPreference.setEntryValues(DisplayPanel.calculateSessionSizes(SettingsActivity.this,
				profile.isFullscreenModeEnabled()));
			sessionSizeListPreference.setValueIndex(index);
			sessionSizeListPreference.setSummary(sessionSizeListPreference.getEntry());
			// Copies the reselected size into the profile so it matches the rebuilt list.
			profile.setSessionSize(sessionSizeListPreference.getValue());
		}
		if (key.equals(MTU_KEY)) {
			// The seek bars hold ints, while the profile stores MTU and bandwidth as decimal
			// strings.
			profile.setMTU(Integer.toString(mtuSeekBarPreference.getValue()));
		}
		if (key.equals(BANDWIDTH_KEY)) {
			profile.setBW(Integer.toString(bandwidthSeekBarPreference.getValue()));
		}
		if (key.equals(KEYBOARD_KEY)) {
			profile.setKeyboardCountryCode(keyboardListPreference.getValue());
			keyboardListPreference.setSummary(keyboardListPreference.getEntry());
		}
		// The summary shows the chosen entry's label, so it is refreshed on each selection.
		if (key.equals(SESSION_SIZE_KEY)) {
			sessionSizeListPreference.setSummary(sessionSizeListPreference.getEntry());
			profile.setSessionSize(sessionSizeListPreference.getValue());
		}
	}

}

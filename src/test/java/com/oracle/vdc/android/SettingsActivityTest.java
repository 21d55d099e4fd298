/*
 * Opens SettingsActivity from the login screen, either through the settings menu item or the
 * settings view, and checks that preference changes reach the profile. The first test changes five
 * settings, presses Back, restarts the login screen and reloads the profile file to read them
 * back. The second test checks that a keyboard code set on a Profile wins over one already in the
 * default shared preferences. The third test checks that turning on full screen rebuilds the
 * session size list, keeps the chosen index, and is seen by a fresh Profile without pressing Back.
 */
package com.oracle.vdc.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings, opened from the login screen: each change goes into the profile, Back saves it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * JUnit creates a new test instance for each test method, so every test starts from its own
	 * LoginActivity.
	 */
	private final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

	private SettingsActivity open(boolean fromMenu) {
		if (fromMenu) {
			shadowOf(login.get()).clickMenuItem(R.id.settings);
		} else {
			login.get().findViewById(R.id.settings).performClick();
		}
		// SettingsActivity is built from the intent LoginActivity actually started, so any extras
		// that LoginActivity adds are passed on to it.
		Intent intent = shadowOf(login.get()).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	@SuppressWarnings("deprecation")
	private static <T> T preference(SettingsActivity settings, String key) {
		return (T) settings.getPreferenceScreen().findPreference(key);
	}

	/** Moves the seek bar of a SeekBarPreference as a user's finger does. */
	private static void slide(SettingsActivity settings, SeekBarPreference preference, int progress) {
		// getView builds the preference's row so that its SeekBar exists, and the bar is the first
		// child of the container.
		View view = preference.getView(null, (ListView) settings.findViewById(android.R.id.list));
		SeekBar bar = (SeekBar) ((ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		preference.onProgressChanged(bar, progress, true);
	}

	@Test
	public void changesGoIntoTheProfileAndBackSavesThem() {
		SettingsActivity settings = open(true);
		ListPreference sizes = preference(settings, SettingsActivity.SESSION_SIZE_KEY);
		assertArrayEquals(DisplayPanel.calculateSessionSizes(settings, false), sizes.getEntries());
		assertEquals(1500, ((SeekBarPreference) preference(settings, SettingsActivity.MTU_KEY)).getValue());

		sizes.setValue(sizes.getEntryValues()[2].toString());
		// The seek bar counts from 576, so progress 624 stores an MTU of 1200; the bandwidth
		// slider counts from 1, so progress 49 becomes 50.
		slide(settings, preference(settings, SettingsActivity.MTU_KEY), 1200 - 576);
		slide(settings, preference(settings, SettingsActivity.BANDWIDTH_KEY), 49);
		((CheckBoxPreference) preference(settings, SettingsActivity.DYNAMIC_RESIZE_KEY)).setChecked(true);
		((ListPreference) preference(settings, SettingsActivity.KEYBOARD_KEY)).setValue("fr_FR");
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		// The login screen reads the saved profile back when it comes back to the front.
		login.stop().restart();
		Profile profile = new Profile();
		// The file name is the files directory string followed directly by "Default".
		profile.setProfileName(login.get().getFilesDir() + "Default");
		profile.loadProfile();
		// The expected value is index 2 of the windowed list, matching the entry value chosen
		// above.
		assertEquals(DisplayPanel.calculateSessionSizes(settings, false)[2], profile.getSessionSize(settings));
		assertEquals(1200, profile.getMTU());
		assertEquals(50, profile.getBW());
		assertTrue(profile.isDynamicSessionSizeEnabled());
		assertEquals("fr_FR", profile.getKeyboardCountryCode());
	}

	@Test
	public void theProfilesKeyboardIsShownOverTheOneStoredBefore() {
		PreferenceManager.getDefaultSharedPreferences(login.get()).edit()
				.putString(SettingsActivity.KEYBOARD_KEY, "de_DE").commit();
		// The test expects a value set on a fresh Profile to be the one the settings screen opened
		// next shows.
		new Profile().setKeyboardCountryCode("en_GB");
		ListPreference keyboard = preference(open(false), SettingsActivity.KEYBOARD_KEY);
		assertEquals("en_GB", keyboard.getValue());
		assertEquals("English (UK)", keyboard.getSummary().toString());
	}

	@Test
	public void fullScreenRebuildsTheSessionSizes() {
		SettingsActivity settings = open(false);
		ListPreference sizes = preference(settings, SettingsActivity.SESSION_SIZE_KEY);
		sizes.setValue(sizes.getEntryValues()[1].toString());
		((CheckBoxPreference) preference(settings, SettingsActivity.FULLSCREEN_KEY)).setChecked(true);
		CharSequence[] fullScreen = DisplayPanel.calculateSessionSizes(settings, true);
		assertArrayEquals(fullScreen, sizes.getEntries());
		// After the rebuild the value is still index 1, now taken from the full-screen list.
		assertEquals(fullScreen[1], sizes.getValue());
		Profile profile = new Profile();
		// A fresh Profile already reports full screen, so the checkbox change reached the profile
		// before any Back.
		assertTrue(profile.isFullscreenModeEnabled());
		assertEquals(fullScreen[1], profile.getSessionSize(settings));
	}
}

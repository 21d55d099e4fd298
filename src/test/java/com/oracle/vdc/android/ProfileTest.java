/*
 * Checks that a Profile's settings survive a save and a reload through one file. A fresh Profile
 * reports no file, one server entry and every flag off. After saveProfile, a second Profile on the
 * same path holds defaults until loadProfile reads the stored values back.
 */
package com.oracle.vdc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The profile, kept by the native library in a file. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Test
	public void aProfileIsSavedReloadedAndReadBack() {
		// The same path is given to both Profile objects, so the second one reads the file the
		// first wrote.
		String path = RuntimeEnvironment.getApplication().getFilesDir() + "/profile";
		Profile profile = new Profile();
		profile.setProfileName(path);
		assertEquals(0, profile.checkProfileExists());
		assertEquals(List.of("Find automatically"), profile.getServerList());
		// Settings never stored read as off.
		assertFalse(profile.isFullscreenModeEnabled());
		assertFalse(profile.isAutoSize());
		assertFalse(profile.isAudioEnabled());
		assertFalse(profile.isUSBEnabled());
		assertFalse(profile.isDynamicSessionSizeEnabled());
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// With nothing stored, the session size is the first entry of the windowed list, the one
		// built with false.
		assertEquals(DisplayPanel.calculateSessionSizes(activity, false)[0], profile.getSessionSize(activity));
		profile.setConnectedServerName("desk:6000");
		profile.setMTU("1400");
		profile.setFullscreenMode("true");
		profile.saveProfile();
		assertEquals(1, profile.checkProfileExists());

		Profile reloaded = new Profile();
		reloaded.setProfileName(path);
		// Before loadProfile the MTU is still the default 1500, although the file holds 1400.
		assertEquals(1500, reloaded.getMTU());
		reloaded.loadProfile();
		assertEquals(List.of("desk:6000", "Find automatically"), reloaded.getServerList());
		assertEquals(1400, reloaded.getMTU());
		assertTrue(reloaded.isFullscreenModeEnabled());
	}
}

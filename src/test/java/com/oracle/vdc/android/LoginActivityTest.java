/*
 * Checks the login screen on a LoginActivity that JUnit builds afresh for every test through the
 * field initializers: the first-launch profile and hint text, connecting from the button or Enter,
 * the server list kept in the profile, and the help, gestures and about dialogs.
 */
package com.oracle.vdc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The login screen: start, connect, the server list, and the help, gestures and about pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
	private final LoginActivity activity = controller.get();
	private final EditText box = (EditText) activity.findViewById(R.id.editText);

	/**
	 * Returns the intent of the next started activity, or null when the click starts nothing.
	 */
	private Intent connectTo(String server) {
		box.setText(server);
		activity.findViewById(R.id.connect_button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void aFirstLaunchCreatesTheProfileAndOffersToFindTheServer() {
		assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
		// A first launch has written the profile file named Default under the files directory.
		assertTrue(new File(activity.getFilesDir() + "Default").exists());
		assertEquals("Find automatically", box.getText().toString());
		// A click clears the hint text but keeps an address the user typed.
		box.performClick();
		assertEquals("", box.getText().toString());
		box.setText("host");
		box.performClick();
		assertEquals("host", box.getText().toString());
	}

	@Test
	public void connectSavesTheServerFirstAndStartsTheSession() {
		assertEquals("server-a", connectTo("server-a").getStringExtra(LoginActivity.SERVER));
		connectTo("server-b");
		box.setText("server-a");
		// Enter in the box connects just as the button does.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("server-a", intent.getStringExtra(LoginActivity.SERVER));
		assertNotNull(intent.getParcelableExtra(LoginActivity.PROFILE));

		// Saved: a restarted screen reads the list back from the profile file.
		LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Newest entry first, with the hint entry always last; the box shows the newest server.
		assertEquals(Arrays.asList("server-a", "server-b", "Find automatically"), restarted.serverList);
		assertEquals("server-a", ((EditText) restarted.findViewById(R.id.editText)).getText().toString());
	}

	@Test
	public void anEmptyAddressStartsNothing() {
		assertNull(connectTo(""));
		// Nothing was saved, so a fresh Profile holds only the hint entry.
		assertEquals(Arrays.asList("Find automatically"), new Profile().getServerList());
	}

	@Test
	public void theServerListFillsTheBoxAndDeletesAllButTheLast() {
		connectTo("server-a");
		connectTo("server-b");
		activity.findViewById(R.id.server_button).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals(3, activity.serverListView.getCount());
		// The list reads server-b, server-a, the hint entry, so position 1 picks server-a and
		// closes the dialog.
		activity.serverListView.performItemClick(null, 1, 1);
		assertEquals("server-a", box.getText().toString());
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.server_button).performClick();
		// The last entry can't be removed.
		assertFalse(activity.serverListView.getOnItemLongClickListener().onItemLongClick(activity.serverListView, null, 2, 2));
		assertNull(activity.mActionMode);
		assertTrue(activity.serverListView.getOnItemLongClickListener().onItemLongClick(activity.serverListView, null, 0, 0));
		ActionMode mode = (ActionMode) activity.mActionMode;
		// Deleting server-b through the action mode's menu also ends the action mode.
		mode.getMenu().performIdentifierAction(R.id.server_delete, 0);
		assertEquals(Arrays.asList("server-a", "Find automatically"), activity.serverList);
		assertEquals(2, activity.serverListView.getCount());
		assertNull(activity.mActionMode);

		// After stop and restart the deletion is still there, read back from the profile.
		controller.stop().restart();
		assertEquals(Arrays.asList("server-a", "Find automatically"), activity.serverList);
	}

	@Test
	public void helpGesturesAndAboutOpenFromTheMenuAndTheButtons() {
		// Each id is both a menu item and a button; the button must open a new dialog rather than
		// reuse the menu's.
		for (int id : new int[] {R.id.help, R.id.gestures, R.id.about}) {
			shadowOf(activity).clickMenuItem(id);
			AlertDialog fromMenu = latestDialog();
			activity.findViewById(id).performClick();
			AlertDialog fromButton = latestDialog();
			assertTrue(fromButton != fromMenu && fromButton.isShowing());
		}
		shadowOf(activity).clickMenuItem(R.id.help);
		assertEquals("file:///android_asset/user.html",
				shadowOf((WebView) latestDialog().findViewById(R.id.webview)).getLastLoadedUrl());
		activity.findViewById(R.id.gestures).performClick();
		assertEquals("file:///android_asset/gestures.png",
				shadowOf((WebView) latestDialog().findViewById(R.id.gesture_webview)).getLastLoadedUrl());
		activity.findViewById(R.id.about).performClick();
		// The version label is the version string, a colon and the version name.
		assertEquals(activity.getString(R.string.version) + ":1.0",
				((TextView) latestDialog().findViewById(R.id.version)).getText().toString());
		assertEquals("Legal Terms", ((TextView) latestDialog().findViewById(R.id.eulalink)).getText().toString());
	}
}

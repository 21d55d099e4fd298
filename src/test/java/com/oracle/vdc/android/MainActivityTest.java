/*
 * Checks the session screen against a live test server: connecting and drawing the first frame
 * zoomed to fit, error dialogs for an unreachable server and an oversized session, disconnect
 * confirmation from the menu and Back, full screen, the session menu's items and a resize after
 * rotation. Sessions opened with try-with-resources are closed even when an assertion fails.
 */
package com.oracle.vdc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import server.DesktopServer;

/** The session screen: start, progress, error dialogs, display, session menu, Back and rotation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Reads a dialog's message through its Robolectric shadow.
	 */
	private static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void connectsAndDrawsTheFirstFrame() throws Exception {
		try (Session session = new Session("").connect(profile -> {})) {
			// The frame has arrived once the progress bar is gone and the corner pixel shows the
			// desktop colour.
			Session.waitFor(() -> session.activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
					&& session.draw().getPixel(2, 2) == DesktopServer.DESKTOP_COLOR);
			String[] size = new Profile().getSessionSize(session.activity).split("x");
			// The first line the server receives is the profile's session size, stored as width x
			// height.
			assertEquals("SIZE " + size[0] + " " + size[1], session.server.received().get(0));
			assertEquals(Integer.parseInt(size[0]), session.activity.displayUpdateHandler.getwidth());
			assertEquals(Integer.parseInt(size[1]), session.activity.displayUpdateHandler.getheight());
			// Zoomed to fit: the whole frame buffer is inside the panel.
			DisplayPanel panel = (DisplayPanel) session.activity.findViewById(R.id.displayPanel);
			float zoom = panel.getZoomState().getScaleFactor();
			// The half-pixel margin allows for float rounding when the scaled size equals the
			// panel exactly.
			assertTrue(Integer.parseInt(size[0]) * zoom <= panel.getDisplayWidth() + 0.5f);
			assertTrue(Integer.parseInt(size[1]) * zoom <= panel.getDisplayHeight() + 0.5f);
		}
	}

	@Test
	public void anUnreachableServerClosesTheSession() throws Exception {
		int port;
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening on
		// it, so connecting there fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		ActivityController<MainActivity> controller = Session.start("127.0.0.1:" + port, profile -> {});
		MainActivity activity = controller.get();
		Session.waitFor(() -> latestDialog() != null);
		AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.closing_session), shadowOf(dialog).getTitle().toString());
		assertEquals("Session error: the server could not be reached.", messageOf(dialog));
		// No display handler is left after the failure, while the activity stays open until the
		// dialog is answered.
		assertNull(activity.displayUpdateHandler);
		assertFalse(activity.isFinishing());
		// The device turns while the dialog is up.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(activity.getResources().getConfiguration());
		// The dialog must survive the configuration change so the user can still answer it.
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Session.waitFor(activity::isFinishing);
	}

	@Test
	public void aSessionTooLargeForTheDeviceEnds() throws Exception {
		// The server runs, but the activity is started directly with a 4000x3000 size instead of
		// through connect.
		try (Session session = new Session("")) {
			MainActivity activity = Session.start("127.0.0.1:" + session.server.port(),
					profile -> profile.setSessionSize("4000x3000")).get();
			Session.waitFor(() -> latestDialog() != null);
			assertEquals("Connected to a Session that is too large for this device", messageOf(latestDialog()));
			assertNull(activity.displayUpdateHandler);
			latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Session.waitFor(activity::isFinishing);
		}
	}

	@Test
	public void disconnectAsksFirstFromTheMenuAndFromBack() throws Exception {
		try (Session session = new Session("").connect(profile -> {})) {
			MainActivity activity = session.activity;
			shadowOf(activity).clickMenuItem(R.id.disconnect);
			AlertDialog dialog = latestDialog();
			// The message is the disconnect text, a space, the server's host and port, and a
			// question mark.
			assertEquals(activity.getString(R.string.disconnect_message) + " 127.0.0.1:" + session.server.port() + "?",
					messageOf(dialog));
			// The negative button keeps the session: the display handler stays and the activity
			// does not finish.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Session.waitFor(() -> !dialog.isShowing());
			assertNotNull(activity.displayUpdateHandler);
			assertFalse(activity.isFinishing());

			activity.onBackPressed();
			// Back asks with a new dialog; confirming finishes the activity and clears both
			// handlers.
			assertTrue(latestDialog() != dialog && latestDialog().isShowing());
			latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Session.waitFor(activity::isFinishing);
			assertNull(activity.displayUpdateHandler);
			assertNull(activity.sessionStateHandler);
		}
	}

	@Test
	public void fullScreenHidesTheBarUntilBack() throws Exception {
		try (Session session = new Session("").connect(profile -> {})) {
			MainActivity activity = session.activity;
			shadowOf(activity).clickMenuItem(R.id.fullscreen);
			assertFalse(activity.getActionBar().isShowing());
			DisplayPanel panel = (DisplayPanel) activity.findViewById(R.id.displayPanel);
			// Height while full screen; after Back the panel loses ACTION_BAR_HEIGHT.
			int fullHeight = panel.getDisplayHeight();
			activity.onBackPressed();
			Session.waitFor(() -> activity.getActionBar().isShowing());
			assertEquals(fullHeight - DisplayPanel.ACTION_BAR_HEIGHT, panel.getDisplayHeight());
			// No dialog appeared, so Back only left full screen instead of asking to disconnect.
			assertNull(ShadowAlertDialog.getLatestDialog());
		}
	}

	@Test
	public void theSessionMenuShowsServerKeyboardAndPages() throws Exception {
		try (Session session = new Session("").connect(profile -> {})) {
			MainActivity activity = session.activity;
			shadowOf(activity).clickMenuItem(R.id.server);
			// The server item shows a toast naming the server as host and port.
			assertEquals(activity.getString(R.string.connected_server) + " 127.0.0.1:" + session.server.port(),
					ShadowToast.getTextOfLatestToast());
			shadowOf(activity).clickMenuItem(R.id.keyboard);
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			assertTrue(shadowOf(imm).isSoftInputVisible());
			shadowOf(activity).clickMenuItem(R.id.help);
			assertEquals("file:///android_asset/user.html",
					shadowOf((WebView) latestDialog().findViewById(R.id.webview)).getLastLoadedUrl());
			shadowOf(activity).clickMenuItem(R.id.gestures);
			assertEquals("file:///android_asset/gestures.png",
					shadowOf((WebView) latestDialog().findViewById(R.id.gesture_webview)).getLastLoadedUrl());
			shadowOf(activity).clickMenuItem(R.id.about);
			assertEquals(activity.getString(R.string.version) + ":1.0",
					((android.widget.TextView) latestDialog().findViewById(R.id.version)).getText().toString());
		}
	}

	@Test
	public void rotationWithDynamicResizeAsksForTheNewSize() throws Exception {
		// Dynamic resize makes a rotation send a new size instead of keeping the first one.
		try (Session session = new Session("").connect(profile -> profile.setDynamicSessionResize("true"))) {
			MainActivity activity = session.activity;
			RuntimeEnvironment.setQualifiers("+land");
			Configuration landscape = activity.getResources().getConfiguration();
			session.controller.configurationChange(landscape);
			// The first size computed for the new orientation is the one the server must receive
			// next.
			String[] size = DisplayPanel.calculateSessionSizes(activity, false)[0].toString().split("x");
			session.waitForReceived("SIZE " + size[0] + " " + size[1]);
			// The display handler's width follows once the server answers with the new size.
			Session.waitFor(() -> activity.displayUpdateHandler.getwidth() == Integer.parseInt(size[0]));
			DisplayPanel panel = (DisplayPanel) activity.findViewById(R.id.displayPanel);
			assertTrue(panel.getDisplayWidth() > panel.getDisplayHeight());
		}
	}
}

/*
 * Checks that clipboard text moves between the device and the session's server: pausing the
 * session copies the server's text onto the device, resuming sends the device's text to the
 * server, and disconnecting stops the clipboard thread. Each test opens its Session in
 * try-with-resources, so the session closes even when a wait or assertion fails.
 */
package com.oracle.vdc.android;

import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session's clipboard, shared with the server both ways through the activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
	/**
	 * The application's system clipboard: the tests read it to see what arrived and write to it to
	 * act as a copy made in another app.
	 */
	private final ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CLIPBOARD_SERVICE);

	private String deviceText() {
		ClipData clip = clipboard.getPrimaryClip();
		// Gives null when the device has no clip at all; otherwise the first item's text, where a
		// null text becomes the string "null" through String.valueOf.
		return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
	}

	@Test
	public void theServersTextReachesTheDeviceWhenTheSessionPauses() throws Exception {
		try (Session session = new Session("").connect(profile -> {})) {
			session.server.setClipboard("Grüße ☃ 日本");
			session.controller.pause();
			Session.waitFor(() -> "Grüße ☃ 日本".equals(deviceText()));
		}
	}

	@Test
	public void theDevicesTextReachesTheServerWhenTheSessionResumes() throws Exception {
		try (Session session = new Session("").connect(profile -> {})) {
			// The user copies text in another app while the session is in the background.
			session.controller.pause();
			// Pausing also copies the server's empty clipboard onto the device, so this wait lets
			// that write land first; without it the write could overwrite the text copied below.
			Session.waitFor(() -> "".equals(deviceText()));
			clipboard.setPrimaryClip(ClipData.newPlainText("copied", "naïve €"));
			session.controller.resume();
			Session.waitFor(() -> "naïve €".equals(session.server.clipboard()));
		}
	}

	@Test
	public void anEmptyDeviceClipboardEmptiesTheServersAndDisconnectStopsTheThread() throws Exception {
		Thread thread;
		try (Session session = new Session("server text").connect(profile -> {})) {
			Session.waitFor(() -> "".equals(session.server.clipboard()));
			// Kept before disconnect, because afterwards getThread returns null and the thread
			// could no longer be checked.
			thread = session.activity.clipboardRdr.getThread();
			session.activity.onBackPressed = true;
			session.activity.disconnect();
			assertNull(session.activity.clipboardRdr.getThread());
		}
		// Waits outside the try, after the session is closed, since the thread may still be
		// finishing just after disconnect returns.
		Session.waitFor(() -> !thread.isAlive());
	}
}

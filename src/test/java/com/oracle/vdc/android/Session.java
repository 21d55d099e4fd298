package com.oracle.vdc.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.DesktopServer;

/**
 * A session as a user starts it: the server stand-in on a free port, LoginActivity's Connect, and
 * the MainActivity that it starts.
 */
class Session implements AutoCloseable {
	final DesktopServer server;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	Session(String clipboard) throws IOException {
		server = new DesktopServer(0, clipboard).start();
	}

	/**
	 * Opens LoginActivity, lets settings change the profile, enters address, connects and starts
	 * the MainActivity it asks for.
	 */
	static ActivityController<MainActivity> start(String address, Consumer<Profile> settings) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settings.accept(new Profile());
		((EditText) login.findViewById(R.id.editText)).setText(address);
		login.findViewById(R.id.connect_button).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Connects to the server stand-in and waits for the first frame. */
	Session connect(Consumer<Profile> settings) {
		controller = start("127.0.0.1:" + server.port(), settings);
		activity = controller.get();
		waitFor(() -> activity.displayUpdateHandler.getfb() != null
				&& activity.displayUpdateHandler.getfb()[0] == DesktopServer.DESKTOP_COLOR);
		return this;
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.nanoTime() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the server has received the line. */
	void waitForReceived(String line) {
		waitFor(() -> server.received().contains(line));
	}

	/** What the display panel draws now. */
	Bitmap draw() {
		DisplayPanel panel = (DisplayPanel) activity.findViewById(R.id.displayPanel);
		Bitmap bitmap = Bitmap.createBitmap(panel.getDisplayWidth(), panel.getDisplayHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public void close() throws IOException {
		if (activity != null && activity.displayUpdateHandler != null) {
			activity.onBackPressed = true;
			activity.disconnect();
		}
		server.close();
	}
}

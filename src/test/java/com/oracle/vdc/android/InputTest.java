/*
 * Drives hardware keys, toolbar buttons, touches and mouse events into a connected session, then
 * checks the protocol lines the server recorded (KEY, UNICODE, LAYOUT, MOUSE, WHEEL) or the
 * panel's zoom, pan, toolbars and soft keyboard. Every test must call connect first, because that
 * fills the activity, panel and text-box fields that all helpers use; close then ends the session
 * after each test. The touch helper moves the main looper's clock on before each event, so gesture
 * timing comes from Robolectric's clock and each event gets a later time than the one before.
 */
package com.oracle.vdc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import server.DesktopServer;

/** Keyboard, touch and mouse input in a session, read from what the server stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/**
	 * Set by connect and read by every helper; null until a test connects.
	 */
	private Session session;
	private MainActivity activity;
	private DisplayPanel panel;
	private EditText editText;
	/**
	 * Time of the last ACTION_DOWN; later events of the same gesture reuse it as their down time.
	 */
	private long downTime;

	private void connect(Consumer<Profile> settings) throws Exception {
		session = new Session("").connect(settings);
		activity = session.activity;
		panel = (DisplayPanel) activity.findViewById(R.id.displayPanel);
		editText = (EditText) activity.findViewById(R.id.editText);
	}

	@After
	public void close() throws Exception {
		session.close();
	}

	/** The lines the server received from the first one that starts with first. */
	private List<String> receivedFrom(String first) {
		// Returns a tail of the received list starting at the first match, or an empty list when
		// no line matches yet.
		List<String> lines = session.server.received();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(first)) {
				return lines.subList(i, lines.size());
			}
		}
		return List.of();
	}

	/** Waits for the lines that the server receives from the first that starts with first. */
	private void assertReceived(String first, String... expected) {
		Session.waitFor(() -> receivedFrom(first).size() >= expected.length);
		// Only the first expected.length lines are compared, so lines the server receives later
		// don't fail the check.
		assertEquals(List.of(expected), receivedFrom(first).subList(0, expected.length));
	}

	private void key(int action, int keyCode, int meta) {
		// Both times are 0 and there is no repeat; only the action, key code and meta state vary
		// between calls.
		editText.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, meta));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** A touch with one point per finger, x and y in turn; time moves on by 20 ms first. */
	private void touch(int action, float... xy) {
		// The 20 ms step makes every event later than the one before, so taps, holds and the tap
		// gap below are measured on this clock; it also runs anything queued on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Two values per finger, so an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the array index, so a finger keeps its id only while the fingers
			// before it stay down.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Arguments after the coordinates are meta state 0, no buttons, precision 1 in x and y,
		// device 0, no edge flags, a touchscreen source and no flags.
		panel.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static int pointer(int action, int index) {
		// Packs the pointer index into the action's index bits; for example ACTION_POINTER_DOWN
		// (5) with index 1 gives 5 | (1 << 8) = 261.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** A message at the image position of a point on the panel, less offset in both directions. */
	private String at(String message, float x, float y, int offset) {
		PointF image = panel.relativeImagePosition(x, y);
		// Image positions are truncated to whole pixels before the offset is taken; the drag and
		// tap expectations below use offsets 1 and 2 for the moves the client sends after
		// releasing.
		return message + " " + ((int) image.x - offset) + " " + ((int) image.y - offset);
	}

	private String at(String message, float x, float y) {
		return at(message, x, y, 0);
	}

	private List<String> mouseAndWheel() {
		// Keeps only pointer and wheel lines, so key and layout lines interleaved with them don't
		// shift the expected positions.
		return session.server.received().stream().filter(line -> line.startsWith("MOUSE") || line.startsWith("WHEEL")).toList();
	}

	private MotionEvent mouse(int action, int buttons, float x, float y, float wheel) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		coords.setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);
		long now = SystemClock.uptimeMillis();
		// Button state comes from buttons and the device id is 9, the same id the Back key events
		// in the mouse test carry.
		return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, buttons, 1, 1, 9, 0, InputDevice.SOURCE_MOUSE, 0);
	}

	@Test
	public void hardwareKeysAreSentAsUsbCodesWithModifiers() throws Exception {
		connect(profile -> {});
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.META_CTRL_ON);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0);
		// LAYOUT US comes before every key line. A is USB usage 4 and C is 6; key releases go out
		// as code 0, and pressing Ctrl alone sends code 0 with modifier bit 1.
		assertReceived("LAYOUT", "LAYOUT US", "KEY 4 0", "LAYOUT US", "KEY 0 0", "LAYOUT US", "KEY 0 1", "LAYOUT US",
				"KEY 6 1", "LAYOUT US", "KEY 0 0");
	}

	@Test
	public void capsLockAndShiftKeepTheirOwnBits() throws Exception {
		// A French country code makes the layout line read fr_FR instead of US.
		connect(profile -> profile.setKeyboardCountryCode("fr_FR"));
		int caps = KeyEvent.META_CAPS_LOCK_ON;
		int shift = KeyEvent.META_SHIFT_ON;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, caps);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, shift | caps);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, shift | caps);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, shift);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, shift);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
		// The latched Shift toggle stays on for a hardware key.
		click(R.id.shiftButton);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
		Session.waitFor(() -> session.server.received().stream().filter(line -> line.startsWith("KEY")).count() == 10);
		// Caps Lock is bit 256 and Shift bit 2, so Shift pressed with Caps Lock on gives 258. The
		// A pressed with both on goes out with 256 alone, and the last two lines come from the
		// latched Shift button.
		assertEquals(List.of("KEY 4 256", "KEY 0 258", "KEY 4 256", "KEY 0 0", "KEY 0 2", "KEY 4 2", "KEY 0 0", "KEY 4 0",
				"KEY 0 2", "KEY 4 2"),
				session.server.received().stream().filter(line -> line.startsWith("KEY")).toList());
		assertEquals("LAYOUT fr_FR", receivedFrom("LAYOUT").get(0));
	}

	@Test
	public void softKeyboardTextIsSentAsUnicodeKeys() throws Exception {
		connect(profile -> {});
		editText.append("é");
		editText.append("x");
		// The code points are 233 for é and 120 for x, each followed by UNICODE 0 0; the LAYOUT
		// line between them is part of the expected order.
		assertReceived("UNICODE", "UNICODE 233 0", "UNICODE 0 0", "LAYOUT US", "UNICODE 120 0", "UNICODE 0 0");
	}

	@Test
	public void theToolbarSendsKeysWithTheLatchedToggles() throws Exception {
		connect(profile -> {});
		click(R.id.ctrlButton);
		click(R.id.shiftButton);
		click(R.id.tabButton);
		click(R.id.f5Button);
		click(R.id.pgdownButton);
		click(R.id.cursorUpButton);
		click(R.id.escButton);
		// The latched Ctrl sends 1 and adding Shift makes 3; each toolbar key then goes out as
		// press and release with both bits, as USB usages Tab 43, F5 62, Page Down 78, Up 82 and
		// Escape 41.
		assertReceived("KEY", "KEY 0 1", "KEY 0 3", "KEY 43 3", "KEY 0 3", "KEY 62 3", "KEY 0 3", "KEY 78 3", "KEY 0 3",
				"KEY 82 3", "KEY 0 3", "KEY 41 3", "KEY 0 3");
	}

	@Test
	public void theKeyboardToolbarShowsWhileTheSoftKeyboardIsUp() throws Exception {
		connect(profile -> {});
		View toolbar = activity.findViewById(R.id.keyboardToolbar);
		int height = panel.getRootView().getHeight();
		// The soft keyboard takes the lower part of the screen from the panel.
		panel.layout(0, 0, panel.getWidth(), height - 300);
		panel.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertFalse(activity.getActionBar().isShowing());
		click(R.id.ctrlButton);
		panel.layout(0, 0, panel.getWidth(), height - 50);
		panel.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, toolbar.getVisibility());
		// The KEY 0 0 after the toolbar hides shows the latched Ctrl being sent released once the
		// keyboard goes down.
		assertReceived("KEY", "KEY 0 1", "KEY 0 0");
	}

	@Test
	public void theFnExtAndCursorToolbarsShowOneAtATime() throws Exception {
		connect(profile -> {});
		int[] toggles = {R.id.fnButton, R.id.extButton, R.id.cursorButton};
		int[] toolbars = {R.id.fnToolbar, R.id.extToolbar, R.id.cursorToolbar};
		// Each toggle shows its own toolbar and hides the other two; clicking the shown toggle
		// again, as after the loop, hides it.
		for (int shown = 0; shown < 3; shown++) {
			click(toggles[shown]);
			for (int i = 0; i < 3; i++) {
				assertEquals(i == shown ? View.VISIBLE : View.GONE, activity.findViewById(toolbars[i]).getVisibility());
			}
		}
		click(R.id.cursorButton);
		assertEquals(View.GONE, activity.findViewById(R.id.cursorToolbar).getVisibility());
	}

	@Test
	public void aTapAndADoubleTapClickWhereTheFirstTapWasAndTheServerPaintsThere() throws Exception {
		connect(profile -> {});
		session.draw();
		// Computed before touching, so the expected point is where the first tap landed.
		String press = at("MOUSE 1", 100, 60);
		touch(MotionEvent.ACTION_DOWN, 100, 60);
		touch(MotionEvent.ACTION_UP, 100, 60);
		// With the 20 ms steps in touch, the second tap starts about 80 ms after the first ended;
		// it lands 4 px away yet must still click at the first tap's point, giving two equal
		// lines.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		touch(MotionEvent.ACTION_DOWN, 104, 62);
		touch(MotionEvent.ACTION_UP, 104, 62);
		Session.waitFor(() -> session.server.received().stream().filter(press::equals).count() == 2);
		Session.waitFor(() -> session.draw().getPixel(102, 62) == DesktopServer.PAINT_COLOR);
		// A pixel to the left of the taps keeps the desktop colour, so the paint is local to the
		// click.
		assertEquals(DesktopServer.DESKTOP_COLOR, session.draw().getPixel(90, 60));
	}

	@Test
	public void aTwoFingerTapRightClicksAndATwoFingerScrollSpinsTheWheel() throws Exception {
		connect(profile -> {});
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 140, 120);
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 100, 140, 120);
		touch(MotionEvent.ACTION_UP, 100, 100);
		// The right button, 4, is sent at the midpoint of the two fingers: (100,100) and (140,120)
		// give (120,110).
		assertReceived("MOUSE 4", at("MOUSE 4", 120, 110), at("MOUSE 0", 120, 110), at("MOUSE 0", 120, 110, 1),
				at("MOUSE 0", 120, 110, 2));
		// The scroll part checks only lines after this index, so the right click above can't
		// satisfy or fail it.
		int clicked = session.server.received().size();

		// Touches that the system cancels leave the scroll working.
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, 100, 300);
			touch(MotionEvent.ACTION_CANCEL, 100, 300);
		}
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 300, 160, 300);
		// Both fingers move up together in 20 px steps from 300 to 200, which should come out as
		// wheel steps with value 16 and never as a right click.
		for (int y = 280; y >= 200; y -= 20) {
			touch(MotionEvent.ACTION_MOVE, 100, y, 160, y);
		}
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 200, 160, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		Session.waitFor(() -> session.server.received().size() > clicked + 1);
		List<String> scroll = session.server.received().subList(clicked, session.server.received().size());
		assertTrue(scroll.toString(), scroll.stream().anyMatch(line -> line.startsWith("WHEEL 16 ")));
		assertFalse(scroll.toString(), scroll.stream().anyMatch(line -> line.startsWith("MOUSE 4 ")));
	}

	@Test
	public void pressAndHoldDragsWithTheLeftButton() throws Exception {
		connect(profile -> {});
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// With the 20 ms steps in touch, the finger is held about 170 ms before moving, which
		// makes this a drag with button 1 held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		touch(MotionEvent.ACTION_MOVE, 140, 100);
		touch(MotionEvent.ACTION_UP, 140, 100);
		assertReceived("MOUSE 1", at("MOUSE 1", 100, 100), at("MOUSE 1", 140, 100), at("MOUSE 0", 140, 100),
				at("MOUSE 0", 140, 100), at("MOUSE 0", 140, 100, 1), at("MOUSE 0", 140, 100, 2));
	}

	@Test
	public void oneFingerPansAndPinchZoomStaysWithinItsBounds() throws Exception {
		connect(profile -> {});
		float before = panel.getXTranslation();
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		touch(MotionEvent.ACTION_MOVE, 100, 200);
		// One finger moving 100 px to the left adds 100 to the panel's x translation.
		assertEquals(before + 100, panel.getXTranslation(), 0.01f);
		touch(MotionEvent.ACTION_UP, 100, 200);

		// A pinch zooms from the scale shown, fitted to the panel at the start.
		float fit = panel.getZoomState().getScaleFactor();
		pinch(200, 260);
		float zoom = panel.getZoomState().getScaleFactor();
		// The fingers spread from 200 to 260 px, a 1.3 ratio, and the scale must grow but stay
		// below 1.3 times the fitted scale.
		assertTrue(fit + " " + zoom, zoom > fit && zoom < fit * 1.3f);
		pinch(200, 1200);
		pinch(200, 1200);
		// Two large spreads end at the 5.0 upper limit rather than passing it.
		assertEquals(5.0f, panel.getZoomState().getScaleFactor(), 0.001f);
		pinch(1200, 200);
		pinch(1200, 200);
		// Two large pinches in end at the activity's minimum zoom.
		assertEquals(activity.screenTouchHandler.getMinZoom(), panel.getZoomState().getScaleFactor(), 0.001f);
	}

	private void pinch(int fromSpan, int toSpan) {
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 60, 200, 60 + fromSpan, 200);
		// The loop stops only when span lands exactly on toSpan + step, so the difference must be
		// a multiple of step; the differences used here are multiples of 10, giving ten moves, for
		// example 206, 212, … 260.
		int step = (toSpan - fromSpan) / 10;
		for (int span = fromSpan + step; span != toSpan + step; span += step) {
			touch(MotionEvent.ACTION_MOVE, 60, 200, 60 + span, 200);
		}
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 60, 200, 60 + toSpan, 200);
		touch(MotionEvent.ACTION_UP, 60, 200);
	}

	@Test
	public void aThreeFingerTapAsksForTheSoftKeyboard() throws Exception {
		connect(profile -> {});
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 150, 100);
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 100, 100, 150, 100, 200, 100);
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 2), 100, 100, 150, 100, 200, 100);
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 100, 150, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		// Three fingers put down and lifted without moving open the soft keyboard.
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void theMouseHoversClicksScrollsAndItsBackButtonRightClicks() throws Exception {
		connect(profile -> {});
		panel.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 80, 40, 0));
		panel.dispatchTouchEvent(mouse(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, 80, 40, 0));
		panel.dispatchTouchEvent(mouse(MotionEvent.ACTION_UP, 0, 80, 40, 0));
		// A scroll with no vertical movement sends no wheel step.
		panel.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_SCROLL, 0, 80, 40, 0));
		panel.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_SCROLL, 0, 80, 40, 1));
		panel.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_SCROLL, 0, 80, 40, -1));
		// The eight-argument KeyEvent sets device id 9 on the Back press, as the mouse events
		// carry; it must come out as MOUSE 4 and then MOUSE 0 at the last pointer position.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 9, 0));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 9, 0));
		Session.waitFor(() -> mouseAndWheel().size() == 7);
		assertEquals(List.of(at("MOUSE 0", 80, 40), at("MOUSE 1", 80, 40), at("MOUSE 0", 80, 40), at("WHEEL 8", 80, 40),
				at("WHEEL 16", 80, 40), at("MOUSE 4", 80, 40), at("MOUSE 0", 80, 40)), mouseAndWheel());
	}
}

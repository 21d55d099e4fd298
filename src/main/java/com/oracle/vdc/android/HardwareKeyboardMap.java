/*
 * Translates Android key codes into USB HID keyboard usage codes through a lookup table filled
 * once in the constructor. getKeyboardUSBCode returns the matching usage, or 0 when a key code has
 * no entry. The table covers letters, digits, common punctuation, Tab, Enter, Backspace, Caps
 * Lock, Space, the arrows, and Page Up, Page Down, Home and End. Modifiers such as Shift, Ctrl and
 * Alt, Escape and function keys have no entry, so they map to 0.
 */
package com.oracle.vdc.android;

import android.view.KeyEvent;

import java.util.HashMap;

public class HardwareKeyboardMap {

	/* Maps Android key codes to USB HID keyboard usage codes */

	public HashMap<Integer,Integer> keycodeToUSB = new HashMap<Integer,Integer>();

	/**
	 * Entries follow the physical keyboard rows, while usage values follow the HID table.
	 * Neighbouring lines therefore often have unrelated numbers.
	 */
	public HardwareKeyboardMap() {
		
		
		keycodeToUSB.put(KeyEvent.KEYCODE_GRAVE, 0x35); // KEYBOARD_GRAVE_ACCENT_AND_TILDE
		// Digits 1 to 9 take consecutive usages 0x1e to 0x26, and 0 comes last at 0x27, matching
		// the key row rather than numeric order.
		keycodeToUSB.put(KeyEvent.KEYCODE_1, 0x1e); // KEYBOARD_1_AND_!
		keycodeToUSB.put(KeyEvent.KEYCODE_2, 0x1f); // KEYBOARD_2_AND_@
		keycodeToUSB.put(KeyEvent.KEYCODE_3, 0x20); // KEYBOARD_3_AND_#
		keycodeToUSB.put(KeyEvent.KEYCODE_4, 0x21); // KEYBOARD_4_AND_$
		keycodeToUSB.put(KeyEvent.KEYCODE_5, 0x22); // KEYBOARD_5_AND_%
		keycodeToUSB.put(KeyEvent.KEYCODE_6, 0x23); // KEYBOARD_6_AND_^
		keycodeToUSB.put(KeyEvent.KEYCODE_7, 0x24); // KEYBOARD_7_AND_&
		keycodeToUSB.put(KeyEvent.KEYCODE_8, 0x25); // KEYBOARD_8_AND_*
		keycodeToUSB.put(KeyEvent.KEYCODE_9, 0x26); // KEYBOARD_9_AND_(
		keycodeToUSB.put(KeyEvent.KEYCODE_0, 0x27); // KEYBOARD_0_AND_)
		keycodeToUSB.put(KeyEvent.KEYCODE_MINUS, 0x2d); // KEYBOARD_MINUS_AND_UNDERSCORE
		keycodeToUSB.put(KeyEvent.KEYCODE_EQUALS, 0x2e); // KEYBOARD_EQUALS_AND_PLUS
		keycodeToUSB.put(KeyEvent.KEYCODE_DEL, 0x2a); // KEYBOARD_DELETE (backspace)
		keycodeToUSB.put(KeyEvent.KEYCODE_TAB, 0x2b); // KEYBOARD_TAB

		// Letter usages run alphabetically from 0x04 for A to 0x1d for Z. Q, the 17th letter, is
		// therefore 0x04 + 16 = 0x14.
		keycodeToUSB.put(KeyEvent.KEYCODE_Q, 0x14); // KEYBOARD_Q
		keycodeToUSB.put(KeyEvent.KEYCODE_W, 0x1a); // KEYBOARD_W
		keycodeToUSB.put(KeyEvent.KEYCODE_E, 0x08); // KEYBOARD_E
		keycodeToUSB.put(KeyEvent.KEYCODE_R, 0x15); // KEYBOARD_R
		keycodeToUSB.put(KeyEvent.KEYCODE_T, 0x17); // KEYBOARD_T
		keycodeToUSB.put(KeyEvent.KEYCODE_Y, 0x1c); // KEYBOARD_Y
		keycodeToUSB.put(KeyEvent.KEYCODE_U, 0x18); // KEYBOARD_U
		keycodeToUSB.put(KeyEvent.KEYCODE_I, 0x0c); // KEYBOARD_I
		keycodeToUSB.put(KeyEvent.KEYCODE_O, 0x12); // KEYBOARD_O
		keycodeToUSB.put(KeyEvent.KEYCODE_P, 0x13); // KEYBOARD_P

		keycodeToUSB.put(KeyEvent.KEYCODE_LEFT_BRACKET, 0x2f); // KEYBOARD_LEFT_BRACKET
		keycodeToUSB.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 0x30); // KEYBOARD_RIGHT_BRACKET
		keycodeToUSB.put(KeyEvent.KEYCODE_ENTER, 0x28); // KEYBOARD_RETURN
		keycodeToUSB.put(KeyEvent.KEYCODE_CAPS_LOCK, 0x39); // KEYBOARD_CAPS_LOCK

		keycodeToUSB.put(KeyEvent.KEYCODE_A, 0x04); // KEYBOARD_A
		keycodeToUSB.put(KeyEvent.KEYCODE_S, 0x16); // KEYBOARD_S
		keycodeToUSB.put(KeyEvent.KEYCODE_D, 0x07); // KEYBOARD_D
		keycodeToUSB.put(KeyEvent.KEYCODE_F, 0x09); // KEYBOARD_F
		keycodeToUSB.put(KeyEvent.KEYCODE_G, 0x0a); // KEYBOARD_G
		keycodeToUSB.put(KeyEvent.KEYCODE_H, 0x0b); // KEYBOARD_H
		keycodeToUSB.put(KeyEvent.KEYCODE_J, 0x0d); // KEYBOARD_J
		keycodeToUSB.put(KeyEvent.KEYCODE_K, 0x0e); // KEYBOARD_K
		keycodeToUSB.put(KeyEvent.KEYCODE_L, 0x0f); // KEYBOARD_L
		keycodeToUSB.put(KeyEvent.KEYCODE_SEMICOLON, 0x33); // KEYBOARD_SEMICOLON_AND_COLON
		keycodeToUSB.put(KeyEvent.KEYCODE_APOSTROPHE, 0x34); // KEYBOARD_APOSTROPHE_&_QUOTE

		keycodeToUSB.put(KeyEvent.KEYCODE_BACKSLASH, 0x31); // KEYBOARD_BACKSLASH_AND_PIPE
		keycodeToUSB.put(KeyEvent.KEYCODE_KANA, 0x64); // KEYBOARD_NONUS_BACKSLASH_AND_PIPE, for Japanese keyboards

		keycodeToUSB.put(KeyEvent.KEYCODE_Z, 0x1d); // KEYBOARD_Z
		keycodeToUSB.put(KeyEvent.KEYCODE_X, 0x1b); // KEYBOARD_X
		keycodeToUSB.put(KeyEvent.KEYCODE_C, 0x06); // KEYBOARD_C
		keycodeToUSB.put(KeyEvent.KEYCODE_V, 0x19); // KEYBOARD_V
		keycodeToUSB.put(KeyEvent.KEYCODE_B, 0x05); // KEYBOARD_B
		keycodeToUSB.put(KeyEvent.KEYCODE_N, 0x11); // KEYBOARD_N
		keycodeToUSB.put(KeyEvent.KEYCODE_M, 0x10); // KEYBOARD_M
		keycodeToUSB.put(KeyEvent.KEYCODE_COMMA, 0x36); // KEYBOARD_COMMA_AND_<
		keycodeToUSB.put(KeyEvent.KEYCODE_PERIOD, 0x37); // KEYBOARD_PERIOD_AND_>
		keycodeToUSB.put(KeyEvent.KEYCODE_SLASH, 0x38); // KEYBOARD_SLASH_AND_?
		keycodeToUSB.put(KeyEvent.KEYCODE_SPACE, 0x2c); // KEYBOARD_SPACEBAR

		// The arrow usages are consecutive in the order right, left, down, up, from 0x4f to 0x52.
		keycodeToUSB.put(KeyEvent.KEYCODE_DPAD_UP, 0x52); // KEYBOARD_UP
		keycodeToUSB.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x51); // KEYBOARD_DOWN
		keycodeToUSB.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x50); // KEYBOARD_LEFT
		keycodeToUSB.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x4f); // KEYBOARD_RIGHT
		
		// Home, Page Up, End and Page Down use 0x4a, 0x4b, 0x4d and 0x4e. 0x4c sits between them
		// and is not mapped here.
		keycodeToUSB.put(KeyEvent.KEYCODE_PAGE_UP, 0x4b); // KEYBOARD_PAGEUP
		keycodeToUSB.put(KeyEvent.KEYCODE_PAGE_DOWN, 0x4e); // KEYBOARD_PAGEDN
		keycodeToUSB.put(KeyEvent.KEYCODE_MOVE_HOME, 0x4a); // KEYBOARD_HOME
		keycodeToUSB.put(KeyEvent.KEYCODE_MOVE_END, 0x4d); // KEYBOARD_END
		
	}

	public Integer getKeyboardUSBCode (int keycode) {
		Integer USBCode = null;
		try {
			USBCode = keycodeToUSB.get(keycode);
		}
		catch (NullPointerException e) {
		}
		// A missing entry comes back from the map as null and is turned into 0. Callers always
		// receive a non-null Integer and must treat 0 as no mapping.
		if (USBCode == null)
			USBCode = 0x0;
		
		return USBCode;
	}

}

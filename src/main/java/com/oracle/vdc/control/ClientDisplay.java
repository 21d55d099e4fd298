package com.oracle.vdc.control;

/**
 * A library of operations (implemented through Java Native Interface (JNI)) for the client display. It includes
 * constants describing device properties and display events, methods that manage the virtual views, and methods that
 * process keyboard and mouse events.
 */
public class ClientDisplay {

	/**
	 * Creating the handle makes sure the native library is loaded. It should not be used.
	 */
	private ClientHandle handle = new ClientHandle();

	/**
	 * A constant that represents the size of a cursor.
	 */
	public static final int DISPLAY_CURSOR_SIZE = 64;

	/**
	 * A constant that is used to represent the orientation set in the device properties.
	 */
	public static final int DEV_KEY_ORIENT = 0x10;
	/**
	 * A constant that is used to represent the physical width in millimeters as indicated in the device properties.
	 */
	public static final int DEV_KEY_MMWIDTH = 0x11;
	/**
	 * A constant that is used to represent the physical height in millimeters as indicated in the device properties.
	 */
	public static final int DEV_KEY_MMHEIGHT = 0x12;
	/**
	 * A constant that is used to represent the device&#39;s X-coordinate position as indicated in the device properties.
	 */
	public static final int DEV_KEY_POSX = 0x13;
	/**
	 * A constant that is used to represent the device&#39;s Y-coordinate position as indicated in the device properties.
	 */
	public static final int DEV_KEY_POSY = 0x14;
	/**
	 * A constant that is used to represent the mode width as indicated in the device properties.
	 */
	public static final int DEV_KEY_MODE_WIDTH = 0x15;
	/**
	 * A constant that is used to represent the mode height as indicated in the device properties.
	 */
	public static final int DEV_KEY_MODE_HEIGHT = 0x16;
	/**
	 * A constant that is used to represent the vertical mode property as indicated in the device properties.
	 */
	public static final int DEV_KEY_MODE_VERT = 0x17;
	/**
	 * A constant that is used to represent the mode flags as indicated in the device properties.
	 */
	public static final int DEV_KEY_MODE_FLAGS = 0x18;
	/**
	 * A constant that is used to represent the X-coordinate of the pan view, as indicated in the device properties.
	 */
	public static final int DEV_KEY_PAN_X = 0x19;
	/**
	 * A constant that is used to represent the Y-coordinate of the pan view, as indicated in the device properties.
	 */
	public static final int DEV_KEY_PAN_Y = 0x1a;
	/**
	 * A constant that is used to represent the width of the pan view as indicated in the device properties.
	 */
	public static final int DEV_KEY_PAN_WIDTH = 0x1b;
	/**
	 * A constant that is used to represent the height of the pan view as indicated in the device properties.
	 */
	public static final int DEV_KEY_PAN_HEIGHT = 0x1c;
	/**
	 * A constant that is used to represent the device&#39;s capabilities as indicated in the device properties.
	 */
	public static final int DEV_KEY_CAPABILITIES = 0x1d;
	/**
	 * A constant that is used to represent the current properties set for the device.
	 */
	public static final int DEV_KEY_CURRENT = 0x1e;
	/**
	 * A display event type indicating a new frame buffer.
	 */
	public static final int DISPLAY_EVENT_NEWFB = 0;
	/**
	 * A display event type indicating an update to the display.
	 */
	public static final int DISPLAY_EVENT_UPDATE = 1;
	/**
	 * A display event type indicating a scaled update to the display.
	 */
	public static final int DISPLAY_EVENT_UPDATE_SCALED = 2;
	/**
	 * A display event type indicating a cursor change.
	 */
	public static final int DISPLAY_EVENT_CURSOR = 3;
	/**
	 * A display event type indicating a pointer warp.
	 */
	public static final int DISPLAY_EVENT_POINTER_WARP = 6;
	/**
	 * A constant that represents an index to the X-position value in an event.
	 */
	public static final int DISPLAY_EVENT_X = 0;
	/**
	 * A constant that represents an index to the Y-position value in an event.
	 */
	public static final int DISPLAY_EVENT_Y = 1;
	/**
	 * A constant that represents an index to the width value in an event.
	 */
	public static final int DISPLAY_EVENT_WIDTH = 2;
	/**
	 * A constant that represents an index to the height value in an event.
	 */
	public static final int DISPLAY_EVENT_HEIGHT = 3;
	/**
	 * A constant that represents an index to the destination X-position value in an event.
	 */
	public static final int DISPLAY_EVENT_DST_X = 4;
	/**
	 * A constant that represents an index to the destination Y-position value in an event.
	 */
	public static final int DISPLAY_EVENT_DST_Y = 5;
	/**
	 * A constant that represents an index to the destination width value in an event.
	 */
	public static final int DISPLAY_EVENT_DST_WIDTH = 6;
	/**
	 * A constant that represents an index to the destination height value in an event.
	 */
	public static final int DISPLAY_EVENT_DST_HEIGHT = 7;
	/**
	 * A constant that represents an index to the pixel buffer identifier in an event.
	 */
	public static final int DISPLAY_EVENT_PIXBUFID = 4;

	/**
	 * Neither call takes a view id.
	 */
	public native void clearView();

	public native void refreshView();

	/**
	 * This is the read side of setKeyboardCaptured, returned as an int flag.
	 */
	public native int getKeyboardCaptured();

	/**
	 * Calls an external library to set the keyboard capture flag.
	 * 
	 * @param value
	 *            <code>[in]</code> if set to <code>0</code>, the capture flag is turned off; on otherwise.
	 */
	public native void setKeyboardCaptured(int value);

	/**
	 * Calls an external library/code to process a key event.
	 * 
	 * @param usbCode
	 *            <code>[in]</code> the USB HID usage code of the key; <code>0</code> releases it.
	 * @param modifiers
	 *            <code>[in]</code> the modifiers of the key event.
	 * @param flags
	 *            <code>[in]</code> reserved, <code>0</code>.
	 */
	public native void processKey(int usbCode, int modifiers, int flags);

	/**
	 * Set the country code of the keyboard by using the name associated with the specified language layout.
	 * 
	@param layoutCode <code>[in]</code> the string describing the country code.
	 */
	public native void setCountryCodeFromString(String layoutCode);

	/**
	 * Both arrays are filled by the native side. The DISPLAY_EVENT_X through
	 * DISPLAY_EVENT_DST_HEIGHT indices run 0 to 7, so an array read with them needs at least eight
	 * elements. DISPLAY_EVENT_PIXBUFID shares index 4 with DISPLAY_EVENT_DST_X, so slot 4 holds
	 * one or the other depending on the event. The int returned can be compared with the
	 * DISPLAY_EVENT_* types.
	 */
	public native int getDisplayUpdateEvent(int[] value1, int[] value2);

	public native int getMMDisplayUpdateEvent(int[] value1, int[] value2);

	/**
	 * No sizes are passed, so the caller must allocate the arrays large enough for what the native
	 * side writes. DISPLAY_CURSOR_SIZE is 64.
	 */
	public native int getCursorData(int[] hotspotInfo, byte[] imageData, byte[] pixelData);
	/**
	 * Calls an external library/code to process mouse interaction in a virtual view.
	 * 
	 * @param mask
	 *            <code>[in]</code> the button mask
	 * @param x
	 *            <code>[in]</code> the X-position of the mouse
	 * @param y
	 *            <code>[in]</code> the Y-position of the mouse
	 */
	public native void processMouse(int mask, int x, int y);

	/**
	 * delta is the wheel step, sent together with the pointer position.
	 */
	public native void processMouseWheel(int delta, int x, int y);

	/**
	 * id names the view that later calls such as setViewAttr and setGUIFocus address.
	 */
	public native void addView(int id, int x, int y);

	/**
	 * property is an int key. The DEV_KEY_* constants in this class, 0x10 through 0x1e, are the
	 * property keys defined here.
	 */
	public native void setViewAttr(int id, int property, int value);

	/**
	 * Lock state is sent and read back as one int.
	 */
	public native void syncLocks(int locks);

	public native int getLocks();

	/**
	 * Moves the GUI focus to the specified virtual view.
	 * 
	 * @param viewID
	 *            <code>[in]</code> the index of the view to be moved to the foreground.
	 */
	public native void setGUIFocus(int viewID);

	/**
	 * Sets the virtual monitor layout using a semi-colon-delimited string.
	 * 
	@param monitors <code>[in]</code> the monitor layout.
	 */
	public native void setMonitors(String monitors);

	/**
	 * Hide and show form a pair, and neither returns a status.
	 */
	public native void hideMacMenubarAndDock();

	public native void showMacMenubarAndDock();

	/**
	 * This is the counterpart of processKey that takes a Unicode value, 0 for its release, instead
	 * of a USB code.
	 */
	public native void processUnicodeKey(int unicode, int modifiers);
}

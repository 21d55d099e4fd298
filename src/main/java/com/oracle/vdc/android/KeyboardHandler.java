/*
 * Turns keyboard input on an Android device into key calls on ClientDisplay: taps on toolbar
 * buttons, hardware key events on an EditText, and characters the on-screen keyboard types into
 * that EditText. A single modifiers bit mask travels with every processKey and processUnicodeKey
 * call. The Ctrl, Alt and Shift toggle buttons build it, along with hardware modifier keys and the
 * caps lock state of each event. Hardware keys go through processKey with a code from
 * HardwareKeyboardMap, while typed text is sent one character at a time through processUnicodeKey.
 * A layout listener decides whether the on-screen keyboard is up, shows the key toolbar and sets
 * onScreenKeyboardState, which then chooses between the two input paths. None of the listeners
 * exist until addKeyboardListener is called on an activity whose views are already inflated.
 */
package com.oracle.vdc.android;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.oracle.vdc.control.ClientDisplay;

import java.util.HashMap;

/**
 * Holds the modifiers mask across events, so a bit set by one key or toggle stays in effect for
 * later keys until something clears it.
 */
public class KeyboardHandler {
	/**
	 * Bits ORed into modifiers and sent with every processKey and processUnicodeKey call. Caps lock
	 * has its own bit, above the eight key modifier bits.
	 */
	final static int ALP_MODIFIER_CONTROL = 1;
	/**
	 * Bit values: control 1, shift 2, alt 4, AltGr 64, caps lock 256. For example, Ctrl and Shift
	 * toggles both on give modifiers 3.
	 */
	final static int ALP_MODIFIER_ALT = 1 << 2;
	final static int ALP_MODIFIER_SHIFT = 1 << 1;
	final static int ALP_MODIFIER_CAPSLOCK = 1 << 8;
	final static int ALP_MODIFIER_ALTGR = 1 << 6;
	/**
	 * "0" or an empty string makes each key and text event ask the current input method for its
	 * locale instead of using this code.
	 */
	private String keyboardCountryCode = "0";
	public HashMap<String, Integer> stringToLocale;
	/**
	 * Key codes the toolbar buttons hand to processKey; each is followed by a processKey with code
	 * 0.
	 */
	final static int USB_TAB = 0x2B;
	final static int USB_ESC = 0x29;
	final static int USB_DEL = 0x4C;
	final static int USB_F1 = 0x3A;
	final static int USB_F2 = 0x3B;
	final static int USB_F3 = 0x3C;
	final static int USB_F4 = 0x3D;
	final static int USB_F5 = 0x3E;
	final static int USB_F6 = 0x3F;
	final static int USB_F7 = 0x40;
	final static int USB_F8 = 0x41;
	final static int USB_F9 = 0x42;
	final static int USB_F10 = 0x43;
	final static int USB_F11 = 0x44;
	final static int USB_F12 = 0x45;
	final static int USB_INSERT = 0x49;
	final static int USB_END = 0x4D;
	final static int USB_HOME = 0x4A;
	final static int USB_PG_UP = 0x4B;
	final static int USB_PG_DOWN = 0x4E;
	final static int USB_CURSOR_UP = 0x52;
	final static int USB_CURSOR_DOWN = 0x51;
	final static int USB_CURSOR_RIGHT = 0x4F;
	final static int USB_CURSOR_LEFT = 0x50;
	/**
	 * Length of the EditText text at the last change the watcher saw, so onTextChanged can tell
	 * added characters from deletions. It starts at 0, matching the text cleared by resetEditText.
	 */
	private int previousLength = 0;
	/**
	 * Static, so it is shared by every KeyboardHandler. It is true while the layout listener
	 * judges the on-screen keyboard to be shown, and the key listener reads it to decide which
	 * keys to send itself.
	 */
	public static boolean onScreenKeyboardState = false;
    HardwareKeyboardMap hardwareKeyboardMap = new HardwareKeyboardMap();
	private int modifiers = 0;
	private ToggleButton ctrlButton;
	private ToggleButton altButton;
	private ToggleButton extButton;
	private ToggleButton fnButton;
	private ToggleButton cursorButton;
	private ToggleButton shiftButton;
	private Button tabButton;
	private Button delButton;
	private Button escButton;
	private Button f1Button;
	private Button f2Button;
	private Button f3Button;
	private Button f4Button;
	private Button f5Button;
	private Button f6Button;
	private Button f7Button;
	private Button f8Button;
	private Button f9Button;
	private Button f10Button;
	private Button f11Button;
	private Button f12Button;
	private Button insertButton;
	private Button endButton;
	private Button homeButton;
	private Button pgdownButton;
	private Button pgupButton;
	private Button cursorUpButton;
	private Button cursorDownButton;
	private Button cursorLeftButton;
	private Button cursorRightButton;
	private EditText editText;
	private ClientDisplay clientDisplay;
	private DisplayPanel displayPanel;
    private final MainActivity mainActivity;

    /**
     * Class KeyboardHandler manages on screen and hardware key events. Interacts with clientDisplay
     * to send key events to the server. Uses a hardware keymap for capturing hardware key events.
     */
	public KeyboardHandler(EditText editText, DisplayPanel displayPanel, ClientDisplay clientDisplay,
			               String keyboardCountryCode, MainActivity mainActivity) {
		this.editText = editText;
		this.displayPanel = displayPanel;
		this.clientDisplay = clientDisplay;
		this.keyboardCountryCode = keyboardCountryCode;
        this.mainActivity = mainActivity;
	}

	/**
	 * Order matters here. textChangedListener clears the EditText before its TextWatcher is added,
	 * so the clearing sends nothing. The toggle fields are set before the layout listener is
	 * registered, since that listener calls setToggleButtons. hideKeyboardToolbars runs last, so
	 * the fn, ext and cursor rows start hidden.
	 */
	public void addKeyboardListener(Activity activity) {
		textChangedListener(activity);
		toggleButtonClickedListener(activity);
		toolbarButtonClickedListener(activity);
		keyboardShowHideListener(activity);
		hideKeyboardToolbars(activity);
	}

	/**
	 * Compares the display panel's height with its root view's height on every layout pass; a
	 * difference above 282 pixels is taken as the on-screen keyboard being up.
	 */
	private void keyboardShowHideListener(final Activity activity) {
		final View activityRootView = displayPanel.findViewById(R.id.displayPanel);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Example: a root 1920 px tall with a panel of 1400 px gives 520 > 282, so the
				// keyboard branch runs; a panel of 1900 px gives 20, and the hidden branch runs.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 282) { // if more than 282 pixels, its probably a
										// keyboard...
					// show hide keyboard toolbars
					RelativeLayout keyboardToolbar = (RelativeLayout) activity.findViewById(R.id.keyboardToolbar);
					keyboardToolbar.setVisibility(View.VISIBLE);
					activity.getActionBar().hide();
					// Tells DisplayPanel how much height the toolbar takes; the hidden branch sets
					// it back to 0.
					displayPanel.setKeyboardToolbarHeight(keyboardToolbar.getHeight());
					onScreenKeyboardState = true;
				} else {
					// Unchecking Ctrl, Alt and Shift fires their listeners, which clear those bits
					// and send the new mask, and unchecking fn, ext and cursor hides their rows.
					// CompoundButton calls the listener only when the checked state changes, so
					// buttons already off send nothing.
					setToggleButtons(false);
					RelativeLayout keyboardToolbar = (RelativeLayout) activity.findViewById(R.id.keyboardToolbar);
					keyboardToolbar.setVisibility(View.GONE);
                    // The keyboard branch hides the action bar in every case, but it is shown
                    // again only when MainActivity is in action bar mode.
                    if (mainActivity.actionBarMode) {
                        activity.getActionBar().show();
                    }
					displayPanel.setKeyboardToolbarHeight(0.0f);
					onScreenKeyboardState = false;
				}
			}
		});
	}

	/**
	 * Looks up each toolbar button and gives it a click listener that sends one fixed key code
	 * with the current modifiers. For example, Ctrl toggled on plus F4 sends code 0x3D with
	 * modifiers 1, then code 0.
	 */
	private void toolbarButtonClickedListener(Activity activity) {
		tabButton = (Button) activity.findViewById(R.id.tabButton);
		escButton = (Button) activity.findViewById(R.id.escButton);
		delButton = (Button) activity.findViewById(R.id.delButton);
		f1Button = (Button) activity.findViewById(R.id.f1Button);
		f2Button = (Button) activity.findViewById(R.id.f2Button);
		f3Button = (Button) activity.findViewById(R.id.f3Button);
		f4Button = (Button) activity.findViewById(R.id.f4Button);
		f5Button = (Button) activity.findViewById(R.id.f5Button);
		f6Button = (Button) activity.findViewById(R.id.f6Button);
		f7Button = (Button) activity.findViewById(R.id.f7Button);
		f8Button = (Button) activity.findViewById(R.id.f8Button);
		f9Button = (Button) activity.findViewById(R.id.f9Button);
		f10Button = (Button) activity.findViewById(R.id.f10Button);
		f11Button = (Button) activity.findViewById(R.id.f11Button);
		f12Button = (Button) activity.findViewById(R.id.f12Button);
		cursorUpButton = (Button) activity.findViewById(R.id.cursorUpButton);
		cursorDownButton  = (Button) activity.findViewById(R.id.cursorDownButton);
		cursorLeftButton = (Button) activity.findViewById(R.id.cursorLeftButton);
		cursorRightButton  = (Button) activity.findViewById(R.id.cursorRightButton);
		insertButton  = (Button) activity.findViewById(R.id.insertButton);
		homeButton  = (Button) activity.findViewById(R.id.homeButton);
		pgupButton  = (Button) activity.findViewById(R.id.pgupButton);
		pgdownButton  = (Button) activity.findViewById(R.id.pgdownButton);
		endButton  = (Button) activity.findViewById(R.id.endButton);

		tabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_TAB);
			}
		});

		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_DEL);
			}
		});

		escButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_ESC);
			}
		});

		f1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F1);
			}

		});

		f2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F2);
			}
		});

		f3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F3);
			}
		});

		f4Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F4);
			}
		});

		f5Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F5);
			}
		});

		f6Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F6);
			}
		});

		f7Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F7);
			}
		});

		f8Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F8);
			}
		});

		f9Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F9);
			}
		});

		f10Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F10);
			}
		});

		f11Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F11);
			}
		});

		f12Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_F12);
			}
		});

		insertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_INSERT);
			}
		});

		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_END);
			}
		});

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToolbarKeyPress(USB_HOME);
            }
        });

		pgupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_PG_UP);
			}
		});

		pgdownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_PG_DOWN);
			}
		});

		cursorDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_CURSOR_DOWN);
			}
		});

		cursorUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_CURSOR_UP);
			}
		});

		cursorLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_CURSOR_LEFT);
			}
		});

		cursorRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToolbarKeyPress(USB_CURSOR_RIGHT);
			}
		});
	}

	/**
	 * The Ctrl, Alt and Shift toggles set or clear their bit and send the mask at once; fn, ext
	 * and cursor only switch which extra toolbar row is visible.
	 */
	private void toggleButtonClickedListener(final Activity activity) {
		ctrlButton = (ToggleButton) activity.findViewById(R.id.ctrlButton);
		altButton = (ToggleButton) activity.findViewById(R.id.altButton);
		shiftButton = (ToggleButton) activity.findViewById(R.id.shiftButton);
		fnButton = (ToggleButton) activity.findViewById(R.id.fnButton);
		extButton = (ToggleButton) activity.findViewById(R.id.extButton);
		cursorButton = (ToggleButton) activity.findViewById(R.id.cursorButton);

		ctrlButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					modifiers |= ALP_MODIFIER_CONTROL;
				}
				else {
					modifiers &= ~ALP_MODIFIER_CONTROL;
				}
				// Key code 0 carries the new modifier state to ClientDisplay without any key.
				sendModifierKeyPress();
			}
		});
		altButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					modifiers |= ALP_MODIFIER_ALT;
				}
				else {
					modifiers &= ~ALP_MODIFIER_ALT;
				}
				sendModifierKeyPress();
			}
		});
		shiftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					modifiers |= ALP_MODIFIER_SHIFT;
				}
				else {
					modifiers &= ~ALP_MODIFIER_SHIFT;
				}
				sendModifierKeyPress();
			}
		});
		fnButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking one of fn, ext or cursor unchecks the other two, whose listeners
                    // then hide their rows, so at most one of the three rows stays visible.
                    extButton.setChecked(false);
                    cursorButton.setChecked(false);
                    final RelativeLayout fnToolbar = (RelativeLayout) activity.findViewById(R.id.fnToolbar);
                    fnToolbar.setVisibility(View.VISIBLE);
                }
                else {
                    final RelativeLayout fnToolbar = (RelativeLayout) activity.findViewById(R.id.fnToolbar);
                    fnToolbar.setVisibility(View.GONE);
                }
            }
		});
		extButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fnButton.setChecked(false);
                    cursorButton.setChecked(false);
                    final RelativeLayout extToolbar = (RelativeLayout) activity.findViewById(R.id.extToolbar);
                    extToolbar.setVisibility(View.VISIBLE);
                }
                else {
                    final RelativeLayout extToolbar = (RelativeLayout) activity.findViewById(R.id.extToolbar);
                    extToolbar.setVisibility(View.GONE);
                }
			}
		});
		cursorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    extButton.setChecked(false);
                    fnButton.setChecked(false);
                    final RelativeLayout cursorToolbar = (RelativeLayout) activity.findViewById(R.id.cursorToolbar);
                    cursorToolbar.setVisibility(View.VISIBLE);
                }
                else {
                    final RelativeLayout cursorToolbar = (RelativeLayout) activity.findViewById(R.id.cursorToolbar);
                    cursorToolbar.setVisibility(View.GONE);
                }
			}
		});
	}

	/**
	 * Sets up both input paths on the EditText: a key listener for hardware and special keys, and
	 * a TextWatcher for characters the on-screen keyboard types.
	 */
	private void textChangedListener(final Activity activity) {
		resetEditText();
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The country code is set again on every key event, so a change of input method
                // locale takes effect on the next key.
                if (keyboardCountryCode.contentEquals("0") || keyboardCountryCode.isEmpty()) {
                    getCurrentKeyboardLocale(activity);
                }
                else {
                    clientDisplay.setCountryCodeFromString(keyboardCountryCode);
                }
                // send delete, enter and tab even while the on-screen keyboard is shown
                if (onScreenKeyboardState == false || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_TAB) {
					// Updated before the action checks, so the mask tested for Alt+Tab and the
					// mask sent below already carry this event's caps lock bit.
					if (event.isCapsLockOn()) {
						modifiers |= ALP_MODIFIER_CAPSLOCK;
					}
					else {
						modifiers &= ~ALP_MODIFIER_CAPSLOCK;
					}

					int usb;
					// Key-down sends the mapped code; key-up sends code 0 instead of the released
					// key's code.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
							// caps lock state is taken from the event itself
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
							// Either hardware Alt key sets the AltGr bit (64), not the Alt bit (4)
							// that the Alt toggle uses; the key-up branch clears it again.
							modifiers |= ALP_MODIFIER_ALTGR;
							sendModifierKeyPress();
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_TAB && modifiers == ALP_MODIFIER_ALT)
								|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
								|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
							// Returning false leaves these keys to Android. Tab is passed on only
							// when the mask is exactly the Alt bit. With only the Alt toggle on,
							// modifiers is 4 and Tab goes to Android; with caps lock also on, the
							// mask is 260 and Tab is sent to the server.
							return false;
						}
						else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
							// Hardware Ctrl and Shift set the same bits as the toggles, and their
							// key-up clears the bit whether or not the matching toggle is still
							// checked.
							modifiers |= ALP_MODIFIER_CONTROL;
							sendModifierKeyPress();
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
							modifiers |= ALP_MODIFIER_SHIFT;
							sendModifierKeyPress();
							return true;
						}

						// send on-device keyboard keystrokes to server
						if (event.isShiftPressed()) {
							// The shift bit set here stays in modifiers after this key; a Shift
							// key-up, the Shift toggle going off or resetModifiers clears it.
							modifiers |= ALP_MODIFIER_SHIFT;
						}
						// Shift together with caps lock drops the shift bit, so only the caps lock
						// bit goes with the key.
						if (event.isShiftPressed() && event.isCapsLockOn()) {
							modifiers &= ~ALP_MODIFIER_SHIFT; // toggle shift
						}
						// A key whose Android code maps to USB code u is sent as processKey(u,
						// modifiers, 0); with caps lock on and no Shift, the mask includes 256.
						usb = hardwareKeyboardMap.getKeyboardUSBCode(keyCode);
						clientDisplay.processKey(usb, modifiers, 0);
						return true;

					}
					else if (event.getAction() == KeyEvent.ACTION_UP) {
						// Menu and volume keys are not passed on in this branch, so their key-up
						// falls through to the code 0 send below.
						if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
							modifiers &= ~ALP_MODIFIER_ALTGR;
							sendModifierKeyPress();
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_TAB && modifiers == ALP_MODIFIER_ALT)) {
							return false;
						}
						else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
							modifiers &= ~ALP_MODIFIER_CONTROL;
							sendModifierKeyPress();
							return true;
						}
						else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
							modifiers &= ~ALP_MODIFIER_SHIFT;
							sendModifierKeyPress();
							return true;
						}

						// send on-device keyboard keystrokes to server
						if (event.isShiftPressed()) {
							modifiers |= ALP_MODIFIER_SHIFT;
						}
						if (event.isShiftPressed() && event.isCapsLockOn()) {
							modifiers &= ~ALP_MODIFIER_SHIFT; // toggle shift
						}
						// Every other key-up reaches this point and sends code 0 with the current
						// mask, never the released key's code.
						usb = 0;
						clientDisplay.processKey(usb, modifiers, 0);
						return true;
					}
				}
				// Reached for actions other than down and up, and for keys other than Delete,
				// Enter and Tab while the on-screen keyboard is shown. Returning false lets the
				// EditText take those keys, so their text reaches the TextWatcher below.
				return false;
			}
		});
	    // Only growth of the text sends anything; a deletion just lowers previousLength and sends
	    // nothing from here.
	    editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (keyboardCountryCode.contentEquals("0") || keyboardCountryCode.isEmpty()) {
                    getCurrentKeyboardLocale(activity);
                }
                else {
                    clientDisplay.setCountryCodeFromString(keyboardCountryCode);
                }
                // Example: text "ab" after previousLength 1 sends 'b' (code 98), then 0, and sets
                // previousLength to 2. Text shrinking from "ab" to "a" sends nothing and sets it
                // to 1. If several characters arrive in one change, only the last one is sent.
                if (s.length() != previousLength) {
					if (s.length() < previousLength) {
						previousLength = s.length();
					}
					else {

						int symbol;
						try {
							symbol = s.charAt(s.length() - 1);
						}
						catch (IndexOutOfBoundsException e) {
							return;
						}
						clientDisplay.processUnicodeKey(symbol,modifiers);
						// The code 0 call follows each character, as sendToolbarKeyPress does for
						// toolbar keys.
						clientDisplay.processUnicodeKey(0,modifiers);
						previousLength = s.length();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Called before the TextWatcher is added, so the empty text matches previousLength 0 without
	 * sending anything.
	 */
	private void resetEditText(){
		editText.setText("");
	}

	/**
	 * Sends the current mask with key code 0, so ClientDisplay gets modifier changes with no key
	 * attached.
	 */
	private void sendModifierKeyPress(){
		clientDisplay.processKey(0, modifiers, 0);
	}

	/**
	 * Sends the key and then code 0, both with the same mask, so one tap gives a press followed by
	 * the code 0 call.
	 */
	private void sendToolbarKeyPress(int usb){
		clientDisplay.processKey(usb, modifiers, 0);
		clientDisplay.processKey(0,modifiers,0);
	}

	/**
	 * Sets all six toggles to mode; each one whose state changes runs its listener, so modifier
	 * bits are cleared and sent, and toolbar rows are hidden.
	 */
	private void setToggleButtons(boolean mode){
		ctrlButton.setChecked(mode);
		altButton.setChecked(mode);
		extButton.setChecked(mode);
		fnButton.setChecked(mode);
		cursorButton.setChecked(mode);
		shiftButton.setChecked(mode);
	}

	/**
	 * Uses the locale string of the current input method subtype as the country code. It falls
	 * back to "US" when the system service or its subtype is null and the chained calls throw
	 * NullPointerException.
	 */
	private void getCurrentKeyboardLocale(Activity activity) {
        try {
            InputMethodManager mInputMethodManager = (InputMethodManager)activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            clientDisplay.setCountryCodeFromString(mInputMethodManager.getCurrentInputMethodSubtype().getLocale());
        }
        catch (NullPointerException n) {
            clientDisplay.setCountryCodeFromString("US");
        }
    }

	/**
	 * Hides the fn, ext and cursor rows until one of their toggles is checked.
	 */
	private void hideKeyboardToolbars(Activity activity) {
		final RelativeLayout cursorToolbar = (RelativeLayout) activity.findViewById(R.id.cursorToolbar);
		cursorToolbar.setVisibility(View.GONE);
		final RelativeLayout extToolbar = (RelativeLayout) activity.findViewById(R.id.extToolbar);
		extToolbar.setVisibility(View.GONE);
		final RelativeLayout fnToolbar = (RelativeLayout) activity.findViewById(R.id.fnToolbar);
		fnToolbar.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the mask from the Shift, Ctrl and Alt toggles alone, dropping the caps lock, AltGr
	 * and hardware-set bits; the caps lock bit returns with the next key event. For example, only
	 * Ctrl checked gives modifiers 1.
	 */
	public void resetModifiers() {
		modifiers = 0;
		if (shiftButton.isChecked()) {
			modifiers |= ALP_MODIFIER_SHIFT;
		}
		if (ctrlButton.isChecked()) {
			modifiers |= ALP_MODIFIER_CONTROL;
		}
		if (altButton.isChecked()) {
			modifiers |= ALP_MODIFIER_ALT;
		}
	}
}

package com.oracle.vdc.control;

/** A key event received from the native library.
 */

public interface InputKeyEvent {
	
	/**
	 * A constant variable that represents an index to the property of the key
	 * event associated with that of the event type.
	 */
	public int EventType = 0;
	/**
	 * A constant variable that represents an index to the raw code received
	 * along with the event.
	 */
	public int RawCode = 0;
	/**
	 * A constant variable that represents an index to a modifier of the key being
	 * pressed, such as the Control, Alt, Shift key, or another similar modifier.
	 */
	public int Modifiers = 0;
	/**
	 * A constant used to represent the scan code of the key event.
	 */
	public int ScanCode = 0;
	/**
	 * A constant that represents the extended flag of the key event.
	 */
	public int Extended = 0;
	
	/** Obtains the type of event detected, such as a <i>key press</i>
	 * or <i>key release</i>.
	 * 
@return the event type. */
	public int getEventType() ;

	/** Obtains the value of the scan code associated with the event.
	 * 
@return the scan code associated with the event. */
	public int getScanCode();

	/** Obtains the raw code associated with the event.
	 * 
@return the raw code associated with the event. */
	public int getRawCode();
	/** Obtains the extended flag of the key event.
	 * 
@return the extended flag. */
	public int getExtended();
	/** Determines the location of the key on the keyboard, for example the right
	 * Control key or the left Alt key.
	 * 
@param scanCode <code>[in]</code> the scan code indicating a key pressed.
@param rawCode <code>[in]</code> the code associated with a key press.
@param Extended <code>[in]</code> the extended flag of the key press.
@return an integer value representing the location of the key. */
	public int getKeyLocation(int scanCode, int rawCode, int Extended);
	
	/**
	 * Returns more information about the key event.
	 * 
	 * @return a string representing more information about the key event.
	 */
	public String toString();
}

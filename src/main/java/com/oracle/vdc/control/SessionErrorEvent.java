package com.oracle.vdc.control;

import java.util.ResourceBundle;

/**
 * Represents a state change to the SessionError state.
 */
public class SessionErrorEvent extends SessionStateChangeEvent {

	// fields
	SessionError error;

	/**
	 * Construct and return an instance of the <code>SessionErrorEvent</code> class.
	 * 
	 * @param oldstate
	 * @param newstate
	 * @param error
	 * @param eventstate
	 */
	public SessionErrorEvent(SessionState oldstate, SessionState newstate, SessionError error, int eventstate) {

		super(oldstate, newstate, eventstate);
		this.error = error;
	}

	public enum SessionError {
		NOERROR, NOSERVER, FAILEDSESSION, FAILEDPROCESSREQUEST, KEEPALIVEFAILED, REDIRECTFAILED, PROTOCOLERROR, UNKNOWNREQUEST, ENASESSION_REFUSED
	}

	/**
	 * Returns the error of this event.
	 * 
	 * @return <code>SessionError error</code>
	 */
	public SessionError getError() {

		return error;
	}

	public String getErrorString() {

		// The bundle is looked up on every call. A missing bundle or key throws
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("com/oracle/vdc/gui/i18n/Bundle");
		// This is the common prefix plus a space. The reason text is appended below.
		String errorstring = bundle.getString("SessionErrorEvent.error") + ' ';

		// A null error throws NullPointerException here.
		switch (this.error) {

		case NOSERVER:
			errorstring += bundle.getString("SessionErrorEvent.noserver");
			break;
		case FAILEDSESSION:
			errorstring += bundle.getString("SessionErrorEvent.failedsession");
			break;
		case FAILEDPROCESSREQUEST:
			errorstring += bundle.getString("SessionErrorEvent.failedprocessrequest");
			break;
		case KEEPALIVEFAILED:
			errorstring += bundle.getString("SessionErrorEvent.keepalivefailed");
			break;
		case REDIRECTFAILED:
			errorstring += bundle.getString("SessionErrorEvent.redirectfailed");
			break;
		case PROTOCOLERROR:
			errorstring += bundle.getString("SessionErrorEvent.protocolerror");
			break;
		case UNKNOWNREQUEST:
			errorstring += bundle.getString("SessionErrorEvent.unknownrequest");
			break;
		// NOERROR, ENASESSION_REFUSED and any other unlisted value land here. The result is then
		// an empty string, without even the prefix.
		default:
			errorstring = "";
		}
		return errorstring;
	}
}

package com.oracle.vdc.control;

/** A set of methods used in the implementation of the actions that occur within
 *  the client&#39;s _clipboard_.
 *
 *  <p> <u>Relationship with the {@link ClientChannel ClientChannel}:</u><br />
 *  These methods provide an accessible API for the clipboard-related functions
 *  used within the implementation of the interface for the <i>clipboard channel</i>,
 *  referred to as {@link ClientChannel#CHANNEL_CLIPBOARD CHANNEL_CLIPBOARD}.
 *  For example, data is requested from the server by calling
 *  {@link #sendDataRequest(int) sendDataRequest(int)}.
 */
public class ClientClipboard { 

	/** Creating the handle makes sure the native library is loaded. It should not be used.
	 */
	private ClientHandle handle = new ClientHandle();

	/** A constant that represents the index of the type of a clipboard event.
	 */
	public static final int CLIPBOARD_EVENT_TYPE		= 0;
	/** A constant that represents the index of the data size of a clipboard event.
	 */
	public static final int CLIPBOARD_EVENT_DATASIZE	= 1;

	/** A constant that represents a protocol-specific message that <i>requests</i>
	 * clipboard data.
	 */
	public static final short CLIPBOARD_DATA_REQUEST	= 4;
	/** A constant that represents a protocol-specific message that delivers the
	 * requested clipboard data.
	 */
	public static final short CLIPBOARD_DATA_RESPONSE	= 5;

	/**
	 * These are instance methods only, so every call follows construction, which has already
	 * loaded the native library through the handle field.
	 */
	public native int createClipboardChannel();
	public native int isConnected();
	public native int sendDataResponse( byte[] data);
	public native void sendDataRequest( int type);
	public native void sendSimpleNativeFormatAnnounce( int clear);
	/**
	 * Indices CLIPBOARD_EVENT_TYPE (0) and CLIPBOARD_EVENT_DATASIZE (1) address retval, so pass an
	 * array of at least two elements.
	 */
	public native byte[] readChannelEvent( int[] retval);
}

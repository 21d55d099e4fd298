package com.oracle.vdc.control;

/** A set of methods for creating and managing various client channel implementations.
 *
 *  <p> These include the clipboard, file and printer channels.
 */
public class ClientChannel {

	/** Creating the handle makes sure the native library is loaded. It should not be used.
	 */
	private ClientHandle handle = new ClientHandle();
	/** A constant that represents an index in the event information array. This index
	 * refers to the general type/category of event.
	 */
	public static final int CHANNEL_EVENT_TYPE		= 0;
	/** A constant that represents an index in the event information array. This index
	 * refers to the size of the data that will be passed along with the event.
	 */
	public static final int CHANNEL_EVENT_DATASIZE		= 1;
	/** A constant that represents the maximum data size of an event.
	 */
	public static final int CHANNEL_EVENT_MAX_DATASIZE	= 16384;
	/** A constant that represents the clipboard channel.
	 */
	public static final int CHANNEL_CLIPBOARD		= 1;
	/** A constant that represents the file channel.
	 */
	public static final int CHANNEL_FILE			= 2;
	/** A constant that represents the printer channel.
	 */
	public static final int CHANNEL_PRINTER		= 3;
	/** A constant that represents the action category of a _clipboard_ event.
	 */
	public static final int CLIPBOARD_ACTION		= 0;
	/** A constant that represents a _clipboard_ action carrying data.
	 */
	public static final int CHANNEL_ACTION_CLIPBOARD_DATA		= 0;
	/** A constant that represents a _clipboard_ grab made on the server side,
	 * referred to as a <i>server grab</i>.
	 */
	public static final int CHANNEL_ACTION_CLIPBOARD_SERVERGRAB	= 1;
	/** A constant that represents a _clipboard_ grab made on the client side,
	 * referred to as a <i>client grab</i>.
	 */
	public static final int CHANNEL_ACTION_CLIPBOARD_CLIENTGRAB	= 2;

	/** Calls an external library/code to create a channel of the specified
	 * type.
	 * 
	@param channel <code>[in]</code> determines the channel type to be created (e.g., clipboard).
	@return a status code. */
	public native int createChannel( int channel );

	/** Calls an external library/code to read from a channel through which information
	 * has been transferred.
	 * 
	@param eventInfo <code>[out]</code> an integer array representing the information
	 		of the event occurring within the channel. The first element, at
	 		{@link #CHANNEL_EVENT_TYPE CHANNEL_EVENT_TYPE}, stores the event&#39;s
	 		type, while the second element, stored at {@link #CHANNEL_EVENT_DATASIZE CHANNEL_EVENT_DATASIZE},
	 		stores the size of the corresponding event.
	@return the byte array with the information that was read from the channel. */
	public native byte[] readChannelEvent( int[] eventInfo);
	
	/** Calls an external library/code to write some piece of information to the channel.
	 * 
	@param type <code>[in]</code> the type of information being written.
	@param retval <code>[in]</code> the status of the client's interaction with
	 		the channel.
	@param data <code>[in] </code> the byte array representing the data being
	 		written to the channel.
	@return a status code. */
	public native int writeChannelEvent( int type, int retval, byte[] data);
	
}

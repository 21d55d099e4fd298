package com.oracle.vdc.control;

/**
 * A library of operations (implemented through Java Native Interface (JNI)) for the management of the client session. These
 * include: loading and saving session profiles, connecting and disconnecting, to name some.
 */
public class ClientControl {

	/**
	 * Creating the handle makes sure the native library is loaded. It should not be used.
	 */
	private ClientHandle handle = new ClientHandle();
	/**
	 * A value for the logging domain that indicates session logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_SESSION = 1 << 0;
	/**
	 * A value for the logging domain that indicates network logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_NETWORK = 1 << 1;
	/**
	 * A value for the logging domain that indicates input logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_INPUT = 1 << 2;
	/**
	 * A value for the logging domain that covers all logging domains.
	 */
	public static final int ALP_LOGGING_DOMAIN_ALL = 1023;

	/**
	 * A value for the logging domain that indicates audio logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_AUDIO = 1 << 5;
	/**
	 * A value for the logging domain that indicates display logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_DISPLAY = 1 << 6;
	/**
	 * A value for the logging domain that indicates multimedia logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_MULTIMEDIA = 1 << 4;
	/**
	 * A value for the logging domain that indicates rendering logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_RENDER = 1 << 3;
	/**
	 * A value for the logging domain that indicates serial logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_SERIAL = 1 << 8;
	/**
	 * A value for the logging domain that indicates smart card-related logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_SMARTCARD = 1 << 7;
	/**
	 * A value for the logging domain that indicates USB-related logs will be posted using this value.
	 */
	public static final int ALP_LOGGING_DOMAIN_USB = 1 << 9;
	/**
	 * A value for the log level that indicates information regarding system processes will be posted using this value.
	 */
	public static final int ALP_LOG_LEVEL_INFO = 1;
	/**
	 * A value for the log level that indicates warning messages will be posted using this value.
	 */
	public static final int ALP_LOG_LEVEL_WARNING = 2;
	/**
	 * A value for the log level that indicates an error will be posted using this value.
	 */
	public static final int ALP_LOG_LEVEL_ERROR = 4;
	/**
	 * A value for the log level that indicates a critical failure will be posted using this value.
	 */
	public static final int ALP_LOG_LEVEL_CRITICAL = 8;

	/**
	 * Calls an external library/code to connect the client to the server.
	 * 
	 * @return a status code.
	 */
	public native int connect();

	/**
	 * Calls an external library/code to disconnect the client from the server.
	 * 
	 * @return a status code.
	 */
	public native int disconnect();

	/**
	 * The locale comes back as an int, not as a Locale or a tag string.
	 */
	public native int getSystemLocale();

	/**
	 * Domains are single bits, 1<<0 through 1<<9, so they can be OR-ed together.
	 * ALP_LOGGING_DOMAIN_ALL, 1023, is all ten bits. Levels 1, 2, 4 and 8 are also single bits.
	 * Because this method is static it needs no instance, and nothing here creates a ClientHandle.
	 * The native library must already have been loaded by some other client object, or the call
	 * throws UnsatisfiedLinkError.
	 */
	public static native void log(int domain, int level, String message);

	/**
	 * Calls an external library/code to check for the existence of the current profile.
	 * 
	 * @return a status code.
	 */
	public native int checkProfileExists();

	/**
	 * Calls an external library/code to load the current profile.
	 * 
	 * @return a status code.
	 */
	public native int loadProfile();

	/**
	 * Calls an external library/code to save the current profile to the system.
	 * 
	 * @return a status code.
	 */
	public native int saveProfile();

	/**
	 * Calls an external library/code to set the name of the profile to be associated with the configuration and usage of
	 * the saved settings.
	 * 
	 * @param path
	 *            <code>[in]</code> the name of the profile to be managed (i.e., created and saved)
	 */
	public native void setProfileName(String path);

	/**
	 * Calls an external library/code to get the name of the current server.
	 * 
	 * @return the server&#39;s name.
	 */
	public native String getCurrentServer();

	/**
	 * Calls an external library/code to get the IP address of the server.
	 * 
	 * @return the IP address.
	 */
	public native String getServerIP();

	/**
	 * Calls an external library/code to get the client&#39;s IP address.
	 * 
	 * @return the client&#39;s IP.
	 */
	public native String getClientIP();

	/**
	 * Resets the automatic discovery of the client&#39;s MTU.
	 */
	public native void resetMTUAutoFind();

	/**
	 * Sets the threads managed by the Android platform into <i>pause mode</i>.
	 */
	public native void pauseAndroidThreads();

	/**
	 * The flags are handed to the native side as they are. This class defines no constants for
	 * them.
	 */
	public native void setAndroidPauseFlags(int flags);

	/**
	 * Resumes all of the threads that are managed by the Android platform, if they have been paused with
	 * {@link #pauseAndroidThreads() pauseAndroidThreads()}.
	 */
	public native void resumeAndroidThreads();

	/**
	 * Calls an external library/process to retrieve the connection properties for the client.
	 * 
	 * @return the native interface integer value representation for the properties of a client connection.
	 */
	public native int getConnectionProperties();

	/**
	 * Calls an external library/code to wait for key events to occur.
	 * 
	 * @return the key event.
	 */
	public native InputKeyEvent getKeyEvents();

	/**
	 * All modifier state comes back packed into one int.
	 */
	public native int getKeyboardModState();
	
	/**
	 * The declared type also admits SessionErrorEvent, so a caller can test for that subclass to
	 * read its SessionError.
	 */
	public native SessionStateChangeEvent getSessionStateChange();

	/**
	 * Calls an external library/code to retrieve the value of a profile attribute.
	 * 
	 * @param name
	 *            <code>[in]</code> the name of the attribute to retrieve
	 * @return the value of the attribute, as found in the profile
	 */
	public native String getAttribute(String name);

	/**
	 * Calls an external library/code to set the attribute specified by <code>name</code> to <code>value</code>.
	 * 
	 * @param name
	 *            <code>[in]</code> the name of the attribute to change
	 * @param value
	 *            <code>[in]</code> the value to which to set the attribute
	 * 
	 * @return a status code.
	 */
	public native int setAttribute(String name, String value);

	/**
	 * Calls the internal library to set the name of the log file.
	 * 
	 * @param name
	 *            - name of the log file
	 */
	public native void setLogName(String name);

	/**
	 * @return <code>true</code> if an instance is already running, <code>false</code> otherwise
	 */
	public native boolean isAlreadyRunning();

	/**
	 * Start and stop are separate native calls. This class keeps no record of whether keep-alives
	 * are running, so callers must pair them.
	 */
	public native void startKeepAlives();

	public native void stopKeepAlives();

	/**
	 * Calls an external library/code to unlock the current profile.
	 * 
	 * @return whether the call succeeded.
	 */
	public native boolean unlockProfile();

}

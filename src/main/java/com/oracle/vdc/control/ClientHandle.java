package com.oracle.vdc.control;

/** Loads and initializes the native library used by the client classes.
 */
public class ClientHandle {
	
	/** Loads the external native library and initializes it.
	 */
	static {
		// This runs once, when the class is first initialised, and loads the library before the
		// native init can be called. If loading fails, the error surfaces in whichever client
		// class first creates a handle.
		System.loadLibrary("vdc");
		init();
	}

	private static native void init();
}

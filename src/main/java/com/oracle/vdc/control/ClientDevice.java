package com.oracle.vdc.control;

/**
 * A collection of methods that retrieve information associated with the client devices, along with their
 * configuration. These include methods for USB devices, smart cards and audio playback and recording devices.
 * 
 * <p>
 * For example, the following operations can be performed:
 * 
 * <ul>
 * <li>Capturing a USB device
 * <li>Releasing a USB device
 * <li>Enabling or disabling USB and smart cards
 * <li>Selecting the audio playback and recording devices
 * <li>Setting the volume and mute state
 * </ul>
 */
public class ClientDevice {

	/**
	 * Creating the handle makes sure the native library is loaded. It should not be used.
	 */
	private ClientHandle handle = new ClientHandle();

	/**
	 * Calls an external library/code to enable USB support.
	 */
	public native void enableUSB();

	/**
	 * Calls an external library/code to disable USB support.
	 */
	public native void disableUSB();

	/**
	 * Each list comes back from the native library as a String array.
	 */
	public native String[] getAudioRecordDevices();
	public native String[] getAudioPlaybackDevices();
	public native String[] getUSBList();
	/**
	 * Calls an external library/code to obtain exclusive usage of the USB device.
	 * 
	 * @param device_id <code>[in]</code> the device ID, which is used to obtain exclusive usage
	 * @return a status code.
	 */
	public native int captureUSBDevice(String device_id);

	/**
	 * Calls an external library/code to release a captured USB device.
	 * 
	 * @param device_id <code>[in]</code> the device ID
	 * @return a status code.
	 */
	public native int releaseUSBDevice(String device_id);

	/**
	 * Returns nothing. Call getUSBList again afterwards to see the refreshed list.
	 */
	public native void refreshUSBList();
	
	/**
	 * The smart card list comes back as a String array, like the USB and audio lists.
	 */
	public native String[] getSCList();
	/**
	 * Calls an external library/code to select the audio playback device.
	 * 
	 * @param deviceName <code>[in]</code> the name of the playback device.
	 * @return a status code.
	 */
	public native int setAudioPlaybackDevice(String deviceName);

	/**
	 * Like enableUSB and disableUSB, these return nothing, so a failure is not reported to the
	 * caller.
	 */
	public native void enableSmartCard();
	public native void disableSmartCard();
	/**
	 * Calls an external library/code to select the audio recording device.
	 * 
	 * @param deviceName <code>[in]</code> the name of the recording device.
	 * @return a status code.
	 */
	public native int setAudioRecordDevice(String deviceName);

	/**
	 * Calls an external library/code to determine the maximum volume level for the device.
	 * 
	 * @return the maximum allowable volume to be set for the audio device.
	 */
	public native int getMaxVolume();

	/**
	 * Calls an external library/code to retrieve the volume of the client&#39;s audio playback.
	 * 
	 * @return the value of the current volume set for the client&#39;s audio playback
	 */
	public native int getVolume();
	/**
	 * Calls an external library/code to set the volume of the audio playback to the specified value.
	 * 
	 * @param volumeLevel <code>[in]</code> a value to set the client&#39;s volume level
	 */
	public native void setVolume(int volumeLevel);

	/**
	 * Mute is set and read as an int rather than a boolean, and the value is passed through
	 * unchecked.
	 */
	public native void setAudioMute(int value);
	public native int getAudioMute();

}

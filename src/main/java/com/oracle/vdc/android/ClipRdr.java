/*
 * Bridges the Android clipboard and a remote clipboard channel. enableClipboard opens the channel
 * and starts a thread that runs run(), which reads channel events until interrupted. A data
 * request is answered with the local primary clip as UTF-8, and a data response is decoded and
 * becomes the local primary clip. The enabled flag gates the two send methods, so they do nothing
 * before enableClipboard or after stopThread.
 */
package com.oracle.vdc.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.oracle.vdc.control.ClientClipboard;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ClipRdr implements Runnable {
	private Context context;
	public static final short RDP_CF_UNICODETEXT = 13;
    private boolean enabled = false;
    private ClientClipboard clientClipboard;
	public ClipRdr(Context c) {
		context=c;
	}

	private Thread	clipboardThread=null;
	/**
	 * Synchronized and guarded by enabled, so repeated calls create one channel and one reader
	 * thread. The channel is created before the thread starts because run() reads from it
	 * immediately.
	 */
	public synchronized void enableClipboard() {
            if (!enabled) {
                clientClipboard = new ClientClipboard();
                
                clientClipboard.createClipboardChannel();
		clipboardThread = new Thread(this);
		clipboardThread.start();
		enabled=true;
            }
	}
        
	/**
	 * Interrupting ends the reader loop at its next interrupt check, and clearing enabled makes
	 * the send methods do nothing.
	 */
	public void stopThread() {
		Thread t = clipboardThread;
		clipboardThread = null;
		t.interrupt();
		enabled=false;
	}
	public Thread getThread() {
		return clipboardThread;
	}

        public void sendFormatAnnounce() {
            if (enabled) {
                clientClipboard.sendSimpleNativeFormatAnnounce(0);
            }
        }

        public void sendDataRequest() {
            if (enabled) {
                clientClipboard.sendDataRequest(RDP_CF_UNICODETEXT);
            }
        }

	public void run() {
		// readChannelEvent fills data, and its CLIPBOARD_EVENT_TYPE slot selects the case below.
		// emptybuf, a single zero byte, is sent whenever no text can be supplied.
		int[] data = new int[4];
		byte[] emptybuf = new byte[1];
		// Gives this worker thread a Looper before framework services are used on it.
		Looper.prepare();
		ClipboardManager androidClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		while (!Thread.currentThread().isInterrupted()) {
                    byte[] chbuf = clientClipboard.readChannelEvent(data);
			switch (data[ClientClipboard.CLIPBOARD_EVENT_TYPE]) {
                                case ClientClipboard.CLIPBOARD_DATA_REQUEST:
                                {
					// A missing primary clip, an item without text, or a failed encoding is caught
					// here, and the request is answered with emptybuf.
					try {
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						final ClipData clipData = cm.getPrimaryClip();
						ClipData.Item item = clipData.getItemAt(0);
						String str = item.getText().toString();
						if (str != null) {
							try {
								if(str != null && !str.isEmpty()) {
									Charset utf = Charset.forName("UTF-8");
									byte arr[] = str.getBytes(utf);
	                                clientClipboard.sendDataResponse(arr);
	                            } else
									clientClipboard.sendDataResponse(emptybuf);
							} catch (OutOfMemoryError e) {
								clientClipboard.sendDataResponse(emptybuf);
							}
						} else clientClipboard.sendDataResponse(emptybuf);
					} catch (Exception e) {
						clientClipboard.sendDataResponse(emptybuf);
					}
					break;
                                }
				case ClientClipboard.CLIPBOARD_DATA_RESPONSE:
				{
					String copiedString = null;
					try {
						// If the UTF-8 decoding throws, copiedString stays null, and any error
						// while setting the clip is ignored.
						copiedString = new String(chbuf, "UTF8");
					} catch (UnsupportedEncodingException e) {
					}
					try {
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData c = ClipData.newPlainText("simple text", copiedString);
						cm.setPrimaryClip(c);
					} catch (Exception e) {
					} catch (OutOfMemoryError e2) {
					}
					break;
				}
                                // Other events are unused here, but they are still read off the channel
				default:
					break;
			}
                    
		}

	}


}

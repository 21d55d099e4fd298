/*
 * Runs a worker thread that pulls display events from ClientDisplay and forwards them to a
 * DisplayPanel. A new-frame-buffer event reallocates the shared static pixel array, hands it to
 * the panel, and resets zoom to the touch handler's minimum. An update event copies the changed
 * rectangle into the panel's bitmap. A frame buffer over 3379 in either dimension shows a dialog
 * on the UI thread and ends the loop.
 */
package com.oracle.vdc.android;

import com.oracle.vdc.control.ClientDisplay;

public class DisplayUpdateHandler implements Runnable{
	static int fb[] = null;
	private DisplayPanel displayPanel = null;
	private static int frameBufferWidth;
	private static int frameBufferHeight;
	private ClientDisplay clientDisplay;
	private TouchHandler screenTouchHandler;
	private MainActivity activity;
	public static boolean newSession = false;
	private volatile  Thread displayUpdateHandlerThread;

	public DisplayUpdateHandler(DisplayPanel dp, TouchHandler sth, MainActivity act) {
		fb = null;
		displayPanel=dp;
		clientDisplay = new ClientDisplay();
		screenTouchHandler = sth;
		this.activity = act;
	}
	static int eventData[] = new int[5];

	public void run() {
		Thread thisThread = Thread.currentThread();
		// The loop runs only while the volatile field names this thread. Both stopThread and a
		// later startThread end it.
		while(this.displayUpdateHandlerThread == thisThread && displayUpdateHandlerThread != null)
		{
			int returnValue = clientDisplay.getDisplayUpdateEvent(fb, eventData);
			switch (returnValue) {
			case ClientDisplay.DISPLAY_EVENT_NEWFB:
				frameBufferWidth = eventData[ClientDisplay.DISPLAY_EVENT_WIDTH];
				frameBufferHeight = eventData[ClientDisplay.DISPLAY_EVENT_HEIGHT];

				if (frameBufferWidth > 3379 || frameBufferHeight > 3379) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showSessionTooLargeDialog(activity);
						}
					});
					// Stop the display handler thread and close gracefully
					return;
				}else {
					// The array is allocated before the panel builds its bitmap from it. The panel
					// keeps this same array and reads changed rectangles from it in updateBitmap.
					setFrameBuffer(frameBufferWidth, frameBufferHeight);
					displayPanel.setFrameBuffer(fb, frameBufferWidth, frameBufferHeight);
					screenTouchHandler.calculateMinZoom(
							frameBufferWidth, frameBufferHeight);
					// Zoom is reset to the minimum computed for the new size, so the whole desktop
					// starts in view.
					displayPanel.getZoomState().setScaleFactor(
							screenTouchHandler.getMinZoom());
					displayPanel.postInvalidate();
					newSession = false;
				}

				break;
			case ClientDisplay.DISPLAY_EVENT_UPDATE:
				displayPanel.updateBitmap(eventData[ClientDisplay.DISPLAY_EVENT_X], eventData[ClientDisplay.DISPLAY_EVENT_Y],
						eventData[ClientDisplay.DISPLAY_EVENT_WIDTH], eventData[ClientDisplay.DISPLAY_EVENT_HEIGHT]);	
				// postInvalidate is used because this runs off the UI thread.
				displayPanel.postInvalidate();
				break;
			//	Other Cases are not currently being handled.
			default: break;
			}
		}
	}

	public void startThread() {
		if (displayUpdateHandlerThread != null) {
			stopThread();
		}

		displayUpdateHandlerThread = new Thread(this);
		displayUpdateHandlerThread.start();
	}

	/**
	 * Clearing the field before interrupting makes the loop condition fail. Joining ensures the
	 * old thread has finished before startThread launches a new one.
	 */
	public void stopThread () {
		Thread t = displayUpdateHandlerThread;
		displayUpdateHandlerThread = null;
		t.interrupt();
		try {
			t.join();
		} catch (InterruptedException e) {
		}
	}

	public int getwidth() {
		return frameBufferWidth;
	}
	public int getheight() {
		return frameBufferHeight;
	}
	public int[] getfb() {
		return fb;
	}

	void setFrameBuffer(final int fbwidth, final int fbheight) {
		fb = new int [fbwidth*fbheight];
	}

	void setNewSessionFlag(final boolean isNewSession) {
		newSession = isNewSession;
	}
}

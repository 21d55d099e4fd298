/*
 * Polls ClientControl for session state change events on a background thread and reflects each one
 * in the MainActivity UI. An error event shows a dialog; a CONNECTED state flags the
 * DisplayUpdateHandler for a new session and hides the progress bar; any other state shows the
 * bar. Every UI change is posted through runOnUiThread because the loop runs off the UI thread.
 * startThread and stopThread coordinate through the volatile thread field, which the loop checks
 * on each pass.
 */
package com.oracle.vdc.android;

import android.view.View;
import android.widget.ProgressBar;

import com.oracle.vdc.control.ClientControl;
import com.oracle.vdc.control.SessionErrorEvent;
import com.oracle.vdc.control.SessionStateChangeEvent;

public class SessionStateHandler implements Runnable {
	private volatile Thread sessionStateHandlerThread;
	private ClientControl clientControl = new ClientControl();
	private MainActivity activity;
	private DisplayUpdateHandler displayUpdateHandler;
	private SessionStateChangeEvent stateEvent;
	
	public SessionStateHandler(MainActivity act, DisplayUpdateHandler duh) {
		this.activity = act;
		this.displayUpdateHandler = duh;
	}
	
	public void run() {
        Thread thisThread = Thread.currentThread();

        // The loop ends once stopThread clears the field or startThread replaces it; an old thread
        // exits after its current pass.
        while (sessionStateHandlerThread == thisThread) {
        	// Any exception, including a null event reaching getNewState, is swallowed and the
        	// loop polls again.
        	try {			
    			stateEvent = clientControl.getSessionStateChange();

    			// If there has been an error, display it
    			if (stateEvent instanceof SessionErrorEvent) {
    				final SessionErrorEvent errorEvent = (SessionErrorEvent) stateEvent;
    				activity.runOnUiThread(new Runnable() {
    					public void run() {
    						activity.showStatusErrorDialog(activity, errorEvent.getErrorString());
    					}
    				});	
    			// If the connection has been complete, set up session
    	    	} else if (stateEvent.getNewState() == SessionStateChangeEvent.SessionState.CONNECTED) {
    	    		displayUpdateHandler.setNewSessionFlag(true);
    	    		
    	    		// Hide progress bar
    		       	activity.runOnUiThread(new Runnable() {
    					public void run() {
    						((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(View.GONE);
    					}
    				});
    	    	} else {
    	    		activity.runOnUiThread(new Runnable() {
    					public void run() {
    						((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
    					}
    				});
    	    	}
    		} catch (Exception e) {}
        }
	}
	
	public void startThread() {
        if (sessionStateHandlerThread != null) {
        	// Stops any running loop first, so a handler does not keep two polling threads going.
        	stopThread();
        }
		sessionStateHandlerThread = new Thread(this);
		sessionStateHandlerThread.start();
	}
	
	public void stopThread() {
        Thread t = sessionStateHandlerThread;
        // The field is cleared before the interrupt, so the interrupted thread sees the change and
        // leaves the loop.
        sessionStateHandlerThread = null;
        if (t != null) {
            t.interrupt();
        }
	}
}

/*
 * Runs one remote display session: init reads the profile and server from the intent extras, sets
 * the connection attributes and connects, then wires keyboard, mouse and touch input to the
 * display panel and starts the display update and session state threads. Lifecycle callbacks pause
 * and resume the client threads and exchange clipboard data. Orientation changes resize the panel
 * and, when dynamic session size is enabled, schedule a delayed resize of the remote view on a
 * shared timer. The onBackPressed flag is shared state: showing the disconnect dialog or an error
 * dialog sets it, and disconnect() does nothing unless it is set. Menu items and the back key open
 * help, gesture, about and disconnect dialogs.
 */
package com.oracle.vdc.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.vdc.control.ClientControl;
import com.oracle.vdc.control.ClientDisplay;
import com.oracle.vdc.control.ClientHandle;

import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * The MainActivity connects to the server passed in its intent. Once in a
 * session, it is this class that handles the session.
 * 
 */
public class MainActivity extends Activity
{
    /**
     * Client objects are created in init() and kept for the life of the activity; disconnect()
     * sets displayPanel to null, and onConfigurationChanged checks for that.
     */
    ClientHandle clientHandle;
    ClientControl clientControl;
    ClipRdr clipboardRdr;
    /**
     * Receives mouse input from MouseHandler, and the remote view resizes scheduled on
     * resizeTimer.
     */
    ClientDisplay clientDisplay;
    DisplayPanel displayPanel;

    KeyboardHandler keyboardHandler;
    TouchHandler screenTouchHandler;
    MouseHandler mouseHandler;
    /**
     * One ZoomState is given to both the display panel and the touch handler, so both work on the
     * same zoom.
     */
    ZoomState zoomState;
    DisplayUpdateHandler displayUpdateHandler;
    SessionStateHandler sessionStateHandler;

    Profile profile;

    /**
     * True while the action bar is visible. The fullscreen menu item clears it, and the next back
     * press restores the bar instead of offering to disconnect.
     */
    public boolean actionBarMode = true;

    /**
     * Parsed from the profile's "WxH" session size in init, then overwritten on the timer thread
     * by each dynamic resize task.
     */
    int frameBufferWidth;
    int frameBufferHeight;

    /**
     * Visible area handed to the display panel: either the full display size, or the display
     * height minus ACTION_BAR_HEIGHT while the action bar is shown.
     */
    int screenSizeHeight;
    int screenSizeWidth;

    /**
     * Gate for disconnect(): set when a disconnect or error dialog is raised, and reset to false
     * by disconnect() itself, so a second call does nothing.
     */
    boolean onBackPressed = false;

    /**
     * One timer is reused for every orientation change and cancelled by disconnect(). resizeTask
     * holds only the latest pending resize, so an older one can still be cancelled.
     */
    private Timer resizeTimer;
    private TimerTask resizeTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), which looks up displayPanel and editText by id.
        setContentView(R.layout.session_screen);

        init();
    }

    /**
     * This method initializes the activity. It is used by onCreate. The UI and
     * profile are initialized and stored, and a connection is established with
     * the server.
     */
    public void init()
    {
        clientHandle = new ClientHandle();
        clientControl = new ClientControl();
        clientDisplay = new ClientDisplay();

        clipboardRdr = new ClipRdr(this);
        // Clipboard data is exchanged later through sendDataRequest on pause and stop, and
        // sendFormatAnnounce on resume.
        clipboardRdr.enableClipboard();

        displayPanel = (DisplayPanel) findViewById(R.id.displayPanel);

        zoomState = new ZoomState();
        displayPanel.setZoomState(zoomState);

        ActionBar ab = getActionBar();
        ab.setTitle(this.getString(R.string.app_name));

        // The client profile is loaded before any connection attribute is set.
        clientControl.loadProfile();

        // The timer must exist before the onConfigurationChanged call at the end of init, which
        // may schedule a resize on it.
        resizeTimer = new Timer();

        // The intent must carry extras holding a "profile" parcelable and a "server" string;
        // without extras getExtras() returns null and this line throws.
        profile = this.getIntent().getExtras().getParcelable("profile");

        DisplayPanel.calculateSessionSizes(this, profile.isFullscreenModeEnabled());

        android.view.Display display = getWindowManager().getDefaultDisplay();

        // Fullscreen profiles use the whole display height; otherwise ACTION_BAR_HEIGHT is
        // subtracted, so an 800-pixel-high display gives 800 - ACTION_BAR_HEIGHT.
        if (profile.isFullscreenModeEnabled())
        {
            screenSizeWidth = display.getWidth();
            screenSizeHeight = display.getHeight();
        }
        else
        {
            screenSizeWidth = display.getWidth();
            screenSizeHeight = display.getHeight() - DisplayPanel.ACTION_BAR_HEIGHT;
        }

        displayPanel.setDisplayDimensions(screenSizeWidth, screenSizeHeight);

        String sessionSize = profile.getSessionSize(this);

        // The size must have the form "WxH": "1280x800" splits into "1280" and "800". Without an
        // "x", index 1 throws ArrayIndexOutOfBoundsException; non-digits make parseInt throw
        // NumberFormatException.
        String[] widthHeight = sessionSize.split("x");

        frameBufferWidth = Integer.parseInt(widthHeight[0]);
        frameBufferHeight = Integer.parseInt(widthHeight[1]);

        String monitorInfo = "";

        clientDisplay.setMonitors(monitorInfo);

	String server = this.getIntent().getExtras().getString("server");
	// Every attribute is passed as a string, with numbers and booleans converted by toString; only
	// Server and SessionSize carry a trailing semicolon.
	clientControl.setAttribute("Server", server+";");
        clientControl.setAttribute("SessionSize", sessionSize + ";");
        clientControl.setAttribute("MTU", Integer.toString(profile.getMTU()));
        clientControl.setAttribute("BW", Integer.toString(profile.getBW()));
        clientControl.setAttribute("DynamicSessionResize", Boolean.toString(profile.isDynamicSessionSizeEnabled()));
        clientControl.setAttribute("LogInfo", "false");
        clientControl.setAttribute("LogWarning", "false");
        clientControl.setAttribute("LogCritical", "false");
        clientControl.setAttribute("Logging", "0");

        // All attributes are set before connect() is called.
        clientControl.connect();

        // The hidden EditText takes soft keyboard input for KeyboardHandler; requesting focus
        // sends key events to it.
        EditText editText = (EditText) this.findViewById(R.id.editText);
        keyboardHandler = new KeyboardHandler(editText, displayPanel, clientDisplay, profile.getKeyboardCountryCode(),
                this);
        keyboardHandler.addKeyboardListener(MainActivity.this);
        editText.requestFocus();

        // This is the same view as displayPanel; the mouse and touch listeners are both attached
        // to it.
        View view = this.findViewById(R.id.displayPanel);
        // The mouse handler is built first because TouchHandler takes it as a constructor
        // argument.
        mouseHandler = new MouseHandler(clientDisplay, displayPanel);
        mouseHandler.addMouseHandler(view);

        screenTouchHandler = new TouchHandler(clientDisplay, displayPanel, editText, this, mouseHandler, zoomState);
        screenTouchHandler.addTouchHandler(view);

        displayUpdateHandler = new DisplayUpdateHandler(displayPanel, screenTouchHandler, this);
        // The new-session flag is set before the update thread starts.
        displayUpdateHandler.setNewSessionFlag(true);
        displayUpdateHandler.startThread();

        // The session state thread gets the display update handler, so it is created and started
        // second.
        sessionStateHandler = new SessionStateHandler(this, displayUpdateHandler);
        sessionStateHandler.startThread();

        // Runs onConfigurationChanged once with a copy of the current configuration, so panel
        // dimensions and any dynamic resize match the starting orientation. It must come last
        // because it uses keyboardHandler, screenTouchHandler and displayUpdateHandler.
        Configuration newConfig = new Configuration();
        newConfig.setTo(this.getResources().getConfiguration());
        onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop()
    {
        // The pause flag is set, clipboard data is requested and client threads are paused, all
        // before super.onStop().
        clientControl.setAndroidPauseFlags(1); // Denotes stop
        clipboardRdr.sendDataRequest();
        clientControl.pauseAndroidThreads();
        super.onStop();
    }

    /*
     * This method handles disconnecting from the server once a disconnect has
     * been requested. It calls clientControl.disconnect() and stops the
     * clipboard, display update and session state threads.
     */
    public void disconnect()
    {
        // Runs only after a dialog has set onBackPressed; otherwise the call is ignored.
        if (onBackPressed)
        {
            clipboardRdr.stopThread();
            clientControl.disconnect();
            // Cancelling the timer drops any pending resize task. A cancelled Timer cannot
            // schedule again, so onConfigurationChanged relies on displayPanel being null
            // afterwards to skip scheduling.
            resizeTimer.cancel();
            if (displayUpdateHandler != null)
            {
                displayUpdateHandler.stopThread();
                displayUpdateHandler = null;
            }
            if (sessionStateHandler != null)
            {
                sessionStateHandler.stopThread();
                sessionStateHandler = null;
            }
            if (displayPanel != null)
            {
                displayPanel.deleteDisplayPanel();
                displayPanel = null;
            }
            // Cleared so that a repeated call, for example from the dialog's own finish path, does
            // nothing.
            onBackPressed = false;
            finishActivity(0);
        }
    }

    @Override
    public void onPause()
    {
        clientControl.setAndroidPauseFlags(1); // Denotes Pause
        clipboardRdr.sendDataRequest();
        clientControl.pauseAndroidThreads();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Flag 0 marks the session as running again; threads resume and clipboard formats are
        // announced before super.onResume().
        clientControl.setAndroidPauseFlags(0); // Denotes that the session has
                                               // resumed
        clientControl.resumeAndroidThreads();
        clipboardRdr.sendFormatAnnounce();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;

        // A back key from the device that last sent mouse events is taken as a right-button press.
        // Returning true consumes it, so onBackPressed is not triggered. The device id comes from
        // MouseHandler's latest hover, scroll or click.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getDeviceId() == mouseHandler.getMouseDeviceID()))
        {
            mouseHandler.postRightMouseClickBackButton();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = false;

        // The matching release of the right button when that device's back key comes up.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getDeviceId() == mouseHandler.getMouseDeviceID()))
        {
            mouseHandler.postRightMouseClickUpButton();
            result = true;
        }
        else
        {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {

        // When the fullscreen menu item has hidden the action bar, back shows it again and
        // recomputes the visible area instead of offering to disconnect.
        if (!actionBarMode)
        {
            ActionBar ab = getActionBar();
            ab.show();
            actionBarMode = true;
            android.view.Display display = getWindowManager().getDefaultDisplay();

            if (profile.isFullscreenModeEnabled())
            {
                screenSizeWidth = display.getWidth();
                screenSizeHeight = display.getHeight();
            }
            else
            {
                screenSizeWidth = display.getWidth();
                screenSizeHeight = display.getHeight() - DisplayPanel.ACTION_BAR_HEIGHT;
            }

            displayPanel.setDisplayDimensions(screenSizeWidth, screenSizeHeight);
            // Minimum zoom is recomputed from the frame buffer size that displayUpdateHandler
            // currently reports, since the visible area changed.
            screenTouchHandler.calculateMinZoom(displayUpdateHandler.getwidth(), displayUpdateHandler.getheight());
        }
        else
        {
            showDisconnectDialog(this);
            // The dialog shows without blocking, so the flag is set while the dialog is still
            // open, before the user picks a button.
            onBackPressed = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // After disconnect() the panel and handlers are gone, so there is nothing to resize.
        if (displayPanel == null)
        {
            return;
        }

        boolean res = false;

        // The loop below reads indexes 0 to 3, so this array must hold at least four sizes.
        final CharSequence[] sessionSizes = DisplayPanel.calculateSessionSizes(this, profile.isFullscreenModeEnabled());
        String sessionSize = profile.getSessionSize(this);

        // The high resolution session sizes are at index 1 and 3
        for (int i = 0; i < 4; i++)
        {
            // res becomes true only when the profile's size equals entry 1 or 3. For example, a
            // match at index 3 makes a later landscape change use sessionSizes[1] and a portrait
            // change use sessionSizes[3].
            if (sessionSize.contentEquals(sessionSizes[i]))
            {
                if ((i == 1) || (i == 3))
                {
                    res = true;
                }
            }
        }

        if (newConfig.keyboard == Configuration.KEYBOARD_NOKEYS)
        {
            // With no hardware keyboard present, held modifiers are cleared so none stays stuck.
            keyboardHandler.resetModifiers();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            android.view.Display display = getWindowManager().getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight();

            if (profile.isFullscreenModeEnabled())
            {
                displayPanel.setDisplayDimensions(width, height);
            }
            else
            {
                displayPanel.setDisplayDimensions(width, height - DisplayPanel.ACTION_BAR_HEIGHT);
            }

            if (profile.isDynamicSessionSizeEnabled())
            {
                // Cancelling the pending task means only the last of several quick orientation
                // changes resizes the session. A new TimerTask is built each time because a task
                // can be scheduled only once.
                if (resizeTask != null)
                {
                    resizeTask.cancel();
                    resizeTask = null;
                }

                // res is copied into a final local so the anonymous task can read it.
                final boolean tempres = res;

                resizeTask = new TimerTask()
                {
                    public void run()
                    {
                        String[] widthHeight;

                        // Landscape uses index 1 for the high resolution size and index 0
                        // otherwise. This runs on the timer thread, not the UI thread.
                        if (tempres)
                        {
                            widthHeight = ((String) sessionSizes[1]).split("x");
                        }
                        else
                        {
                            widthHeight = ((String) sessionSizes[0]).split("x");
                        }

                        frameBufferWidth = Integer.parseInt(widthHeight[0]);
                        frameBufferHeight = Integer.parseInt(widthHeight[1]);

                        // The view is resized to the new frame buffer size and then refreshed.
                        clientDisplay.addView(1, frameBufferWidth, frameBufferHeight);
                        clientDisplay.refreshView();
                    }
                };

                // The resize runs 333 ms after now, for example at T + 333 for current time T.
                // java.sql.Date is a java.util.Date, so Timer.schedule(TimerTask, Date) accepts
                // it.
                Date now = new Date(System.currentTimeMillis());
                now.setTime(now.getTime() + 333);

                resizeTimer.schedule(resizeTask, now);
            }
            // Computed from the size reported at this moment, before the delayed resize task has
            // run.
            screenTouchHandler.calculateMinZoom(displayUpdateHandler.getwidth(), displayUpdateHandler.getheight());
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            android.view.Display display = getWindowManager().getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight();

            if (profile.isFullscreenModeEnabled())
            {
                displayPanel.setDisplayDimensions(width, height);
            }
            else
            {
                displayPanel.setDisplayDimensions(width, height - DisplayPanel.ACTION_BAR_HEIGHT);
            }

            if (profile.isDynamicSessionSizeEnabled())
            {
                if (resizeTask != null)
                {
                    resizeTask.cancel();
                    resizeTask = null;
                }

                final boolean tempres = res;

                resizeTask = new TimerTask()
                {
                    public void run()
                    {
                        String[] widthHeight;

                        if (tempres)
                        {
                            // Portrait uses index 3 for the high resolution size and index 2
                            // otherwise.
                            widthHeight = ((String) sessionSizes[3]).split("x");
                        }
                        else
                        {
                            widthHeight = ((String) sessionSizes[2]).split("x");
                        }

                        frameBufferWidth = Integer.parseInt(widthHeight[0]);
                        frameBufferHeight = Integer.parseInt(widthHeight[1]);

                        clientDisplay.addView(1, frameBufferWidth, frameBufferHeight);
                        clientDisplay.refreshView();
                    }
                };

                Date now = new Date(System.currentTimeMillis());
                now.setTime(now.getTime() + 333);

                resizeTimer.schedule(resizeTask, now);
            }

            screenTouchHandler.calculateMinZoom(displayUpdateHandler.getwidth(), displayUpdateHandler.getheight());
        }
        else if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            // Hard keyboard visibility changes are not handled.
        }
    }

    /*
     * This method inflates the session menu for the activity. If the method
     * doesn't return true the menu wont be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflator = getMenuInflater();
        // Returning true below is required for the inflated menu to appear.
        inflator.inflate(R.layout.session_menu, menu);
        return true;
    }

    /*
     * This method gets called when an item is selected from the menu. The
     * appropriate action is then performed: it checks which item was selected
     * and then calls that item's action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Fetched for the keyboard item, which forces the soft input onto this view.
        EditText editText = (EditText) this.findViewById(R.id.editText);
        switch (item.getItemId())
        {
            case R.id.help: // Help Button
                showHelpDialog();
                break;

            case R.id.gestures: // Gestures Button
                showGestureDialog();
                break;

            case R.id.about: // About Button
                showAboutDialog();
                break;

            // Shows the connected server name from the intent extras for a long toast.
            case R.id.server: // Server Indicator
                String server = this.getString(R.string.connected_server) + " "
                        + this.getIntent().getExtras().getString("server");
                Toast.makeText(this, server, Toast.LENGTH_LONG).show();
                break;

            case R.id.fullscreen: // full screen
                // Hiding the bar uses the full display height even when the profile is not
                // fullscreen, and clearing actionBarMode lets the next back press restore the bar.
                ActionBar ab = getActionBar();
                ab.hide();
                actionBarMode = false;
                android.view.Display display = getWindowManager().getDefaultDisplay();
                screenSizeWidth = display.getWidth();
                screenSizeHeight = display.getHeight();
                displayPanel.setDisplayDimensions(screenSizeWidth, screenSizeHeight);
                screenTouchHandler.calculateMinZoom(displayUpdateHandler.getwidth(),
                        displayUpdateHandler.getheight());
                break;

            case R.id.keyboard: // displays the keyboard
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the soft keyboard even without a user touch on the field.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                break;

            case R.id.disconnect: // Disconnect Button
                showDisconnectDialog(this);
                // Marks that a disconnect was requested; the dialog's Disconnect button sets the
                // flag again before calling disconnect().
                onBackPressed = true;
                break;
        }
        // Returns true for every item id, including ids not handled above.
        return true;
    }

    /*
     * This method opens up a WebView and lets the user view help documentation
     * for using the app.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showHelpDialog()
    {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setTitle(this.getString(R.string.help));

        LayoutInflater inflater = getLayoutInflater();
        View webViewLayout = inflater.inflate(R.layout.help_dialog, null);
        WebView webview = (WebView) webViewLayout.findViewById(R.id.webview);

        // JavaScript is enabled for the bundled help page, which is loaded from the app's assets.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.loadUrl("file:///android_asset/user.html");

        helpBuilder.setView(webViewLayout);

        // Add a button to destroy the dialog
        helpBuilder.setPositiveButton(this.getString(R.string.done), new DialogInterface.OnClickListener()
        {
            // The listener does nothing; AlertDialog dismisses itself when one of its buttons is
            // pressed.
            public void onClick(DialogInterface dialog, int id)
            {
                // Do nothing
            }
        });

        // Create the Dialog and show it
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    /*
     * This method opens up a WebView and lets the user view the supported
     * gestures.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showGestureDialog()
    {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setTitle(this.getString(R.string.gestures));

        LayoutInflater inflater = getLayoutInflater();
        View webViewLayout = inflater.inflate(R.layout.gesture_dialog, null);
        WebView webview = (WebView) webViewLayout.findViewById(R.id.gesture_webview);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        // The gesture picture is loaded straight into the WebView, so the built-in zoom controls
        // let the user zoom it.
        webview.loadUrl("file:///android_asset/gestures.png");

        helpBuilder.setView(webViewLayout);

        // Add a button to destroy the dialog
        helpBuilder.setPositiveButton(this.getString(R.string.done), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Do nothing
            }
        });

        // Create the Dialog and show it
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    /*
     * This method lets the user verify the disconnection from the server. It
     * has two buttons, one to disconnect, and one to decide to stay connected.
     */
    private void showDisconnectDialog(final MainActivity mainActivity)
    {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setTitle(this.getString(R.string.disconnect));

        String disconnectMessage = this.getString(R.string.disconnect_message) + " "
                + this.getIntent().getExtras().getString("server") + "?";

        helpBuilder.setMessage(disconnectMessage);

        // Add a button to disconnect and kill session
        helpBuilder.setPositiveButton(this.getString(R.string.disconnect), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The flag is set on the activity passed in before disconnect() runs, because
                // disconnect() returns at once without it; finish() then closes the activity.
                mainActivity.onBackPressed = true;
                disconnect();
                finish();
            }
        });

        // Add a button to destroy the dialog
        helpBuilder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            // Cancel only closes the dialog and leaves the session connected.
            public void onClick(DialogInterface dialog, int id)
            {
                // Do nothing
            }
        });

        // Create the Dialog and show it
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    /*
     * This method displays the version, copyright and legal links of the
     * application to the user.
     */
    private void showAboutDialog()
    {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        // Set Title
        helpBuilder.setTitle(this.getString(R.string.about));

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.about_dialog, null);

        // Get Version Name
        String version_name = this.getString(R.string.version) + ":";
        // If the package lookup fails, the version text stays as the label and colon alone.
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version_name = version_name + info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // No operation
        }

        String copyright = "Copyright "+"\u00A9"+" 2013, Vendor Corp and/or its affiliates.";
        String rights = "All rights reserved.";

        TextView version = (TextView) layout.findViewById(R.id.version);
        // LinkMovementMethod makes anchors in the text clickable; the two link fields below get
        // their anchors from Html.fromHtml.
        version.setMovementMethod(LinkMovementMethod.getInstance());
        version.setText(version_name);
        TextView copy = (TextView) layout.findViewById(R.id.copyright);
        copy.setMovementMethod(LinkMovementMethod.getInstance());
        copy.setText(copyright);
        TextView right = (TextView) layout.findViewById(R.id.rights);
        right.setMovementMethod(LinkMovementMethod.getInstance());
        right.setText(rights);
        TextView eulaText = (TextView) layout.findViewById(R.id.eulalink);
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        eulaText.setText(Html
                .fromHtml("<a href="
                        + "http://www.vendor.example/legal/terms.html"
                        + ">Legal Terms</a>"));
        TextView privacyText = (TextView) layout.findViewById(R.id.privacylink);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml("<a href=" + "http://www.vendor.example/legal/privacy.html"
                + ">Vendor Corp Privacy Policy</a>"));

        helpBuilder.setView(layout);
        layout.forceLayout();
        layout.setVisibility(View.VISIBLE);
        layout.requestLayout();

        // Add a button to destroy the dialog
        helpBuilder.setPositiveButton(this.getString(R.string.done), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Do nothing
            }
        });

        // Create the Dialog and show it
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    public void showStatusErrorDialog(final MainActivity mainActivity, String errorString)
    {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        // Not cancelable, so only the OK button can close it, and that button finishes the
        // activity.
        helpBuilder.setCancelable(false);

        helpBuilder.setTitle(this.getString(R.string.closing_session));

        helpBuilder.setMessage(errorString);

        // The flag is set so the disconnect() below runs; the session is torn down while the
        // dialog is built, before the user sees it.
        mainActivity.onBackPressed = true;

        disconnect();

        // Add a button to destroy the dialog
        helpBuilder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });

        // Create the Dialog and show it
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    public void showSessionTooLargeDialog(final MainActivity mainActivity)
    {
        // Same pattern as the error dialog, with a fixed message: non-cancelable, disconnects at
        // once, and finishes on OK.
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setCancelable(false);

        helpBuilder.setTitle(this.getString(R.string.closing_session));

        helpBuilder.setMessage("Connected to a Session that is too large for this device");

        mainActivity.onBackPressed = true;

        disconnect();

        // Add a button to destroy the dialog
        helpBuilder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });

        // Create the Dialog and show it
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }
}

package com.oracle.vdc.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The startup activity for the VDA application. This screen displays some welcome content and asks the user for a server
 * address to connect to.
 */
public class LoginActivity extends Activity
{
    /**
     * The key used for accessing the strings passed into the next Activity intent.
     */
    public static final String SERVER = "server";
    public static final String PROFILE = "profile";

    // Used for showing and removing known servers from the drop down menu.
    ArrayAdapter<String> serverAdapter;
    /**
     * The dialog's adapter shares this list, so changes to it show in the dialog.
     */
    ArrayList<String> serverList;
    ListView serverListView;

    // The text edit used for the server address.
    EditText editText;

    // The connect button.
    Button startAct;

    // Contains the information about the profile
    private Profile profile;

    /**
     * This is non-null only while the server contextual action bar is open. It keeps a second bar
     * from starting.
     */
    protected Object mActionMode;

    /**
     * Called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        // Set up the action bar.
        final ActionBar ab = getActionBar();
        ab.setTitle(getString(R.string.app_name));

        startAct = (Button) findViewById(R.id.connect_button);

        // Load the profile, or create a default if one doesn't exist
        profile = new Profile();
        // onRestart builds the same name, so both read one profile.
        String profileName = getApplicationContext().getFilesDir() + "Default";
        profile.setProfileName(profileName);

        // On a zero result the profile is written before being loaded, so a first launch has a
        // stored profile to read.
        if (profile.checkProfileExists() == 0)
        {
            profile.saveProfile();
        }

        profile.loadProfile();

        // Calculate the base resolution
        DisplayPanel.calculateSessionSizes(this, true);

        serverList = profile.getServerList();

        // Used to collect a direct entry from the server address.
        editText = (EditText) findViewById(R.id.editText);
        // The box starts with the last server that was connected to.
        editText.setText(profile.getConnectedServerName());
        editText.setOnClickListener(new View.OnClickListener()
        {
            // When the entry box is clicked, remove the text from it.
            @Override
            public void onClick(View v)
            {
                // This is for the 'find automatically' setting to make it easier to use.
                if (editText.getText().toString().contentEquals("Find automatically"))
                    editText.setText("");
            }
        });

        // If the user hits enter on their keyboard, we try to connect.
        editText.setOnKeyListener(new View.OnKeyListener()
        {
            // Fire up the virtual desktop activity on an enter press.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the user hits enter on their keyboard, we try to connect.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    // Enter on key-down takes the same path as the connect button and is consumed.
                    // Key-up and every other key return false so normal editing still works.
                    onConnectButtonClick(v);
                    return true;
                }
                else
                    return false;
            }
        });
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        // Load the profile, or create a default if one doesn't exist
        if (profile != null || editText != null)
        {
            String profileName = getApplicationContext().getFilesDir() + "Default";
            profile.setProfileName(profileName);

            if (profile.checkProfileExists() == 0)
            {
                profile.saveProfile();
            }

            // Reloading on restart picks up anything another activity, such as settings, saved to
            // the profile.
            profile.loadProfile();

            serverList = profile.getServerList();
        }
    }

    /**
     * This is the callback method to handle when the user has pressed the connect button. It will bring up the virtual
     * desktop activity with the correct server address.
     * 
     * @param view The view being clicked. View.
     */
    public void onConnectButtonClick(View view)
    {
        // check edittext for ip address, if empty do not continue
        if (!editText.getText().toString().isEmpty())
        {
            // The server is stored before leaving, so the box is filled with it on the next
            // launch.
            profile.setConnectedServerName(editText.getText().toString());
            profile.saveProfile();

            // The next intent will take you to the virtual desktop activity.
            Intent intent = new Intent(view.getContext(), MainActivity.class);
            // MainActivity reads these extras by the SERVER and PROFILE keys. Passing the profile
            // as an extra means it must be Serializable or Parcelable.
            intent.putExtra(SERVER, editText.getText().toString());
            intent.putExtra(PROFILE, profile);

            startActivity(intent);
        }
    }

    public void onAboutClick(View view)
    {
        showAboutDialog();
    }

    public void onSettingsClick(View view)
    {
        showSettingsScreen();
    }

    public void onHelpClick(View view)
    {
        showHelpDialog();
    }

    public void onGesturesClick(View view)
    {
        showGestureDialog();
    }

    public void onServerButtonClick(View view)
    {
        showServerDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Get the menu inflater from the activity.
        MenuInflater inflater = getMenuInflater();

        // Inflate the menu.
        inflater.inflate(R.layout.login_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle all of the possible menu actions.
        switch (item.getItemId())
        {
            case R.id.settings:
                showSettingsScreen();
                break;
            case R.id.gestures:
                showGestureDialog();
                break;
            case R.id.help:
                showHelpDialog();
                break;
            case R.id.about:
                showAboutDialog();
                break;
            default:
                break;
        }

        // Every item, even an unknown one, is reported as handled.
        return true;
    }

    private void showServerDialog()
    {
        // Build the server list dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.servers));
        // The list is read from the profile each time, so the dialog reflects the latest saved
        // servers.
        serverList = profile.getServerList();
        serverAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, serverList);
        serverListView = new ListView(this);
        serverListView.setAdapter(serverAdapter);
        serverListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        builder.setView(serverListView);

        registerForContextMenu(serverListView);

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Just close the dialog.
            }
        });

        final Dialog dialog = builder.create();

        serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping a server only fills the address box and closes the dialog. Connecting
                // still needs the button or Enter.
                editText.setText(serverList.get(position));
                dialog.dismiss();
            }
        });

        serverListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Method to launch Contextual Action Bar; the last entry cannot be removed
                if (mActionMode == null)
                {
                    // Long-pressing the last entry returns false and starts no action mode, so
                    // that entry can never be removed from here. A press while a mode is already
                    // open is refused the same way.
                    if (position + 1 != serverList.size())
                    {
                        serverListView.setItemChecked(position, true);
                        mActionMode = serverListView.startActionMode(mActionModeCallback);

                        return true;
                    }
                }

                return false;
            }
        });

        // Show the server dialog in the UI.
        dialog.show();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
    {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Inflate a menu resource providing context menu items
            mode.setTitle(getString(R.string.app_name));
            mode.setSubtitle(getString(R.string.servers));

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.layout.servers_menu, menu);

            return true;
        }

        // Called when the action mode is about to be shown
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.server_delete:
                    // This removes whichever row the long-press checked. The adapter wraps this
                    // same list, so the dialog shows the change after notifyDataSetChanged.
                    serverList.remove(serverListView.getCheckedItemPosition());

                    // The remaining servers are written back as one string with a semicolon after
                    // every entry, for example ["a", "b"] becomes "a;b;". An empty list becomes
                    // "".
                    String sList = "";

                    for (int i = 0; i <= serverList.size() - 1; i++)
                    {
                        String server = serverList.get(i);
                        sList = sList + server;
                        sList = sList + ";";
                    }

                    // The profile is saved straight away so the removal survives a restart and is
                    // seen when the list is read back in showServerDialog.
                    profile.setServerList(sList);
                    profile.saveProfile();

                    serverAdapter.notifyDataSetChanged();

                    // This clears the check left from the long-press so no row stays highlighted
                    // after the list changes.
                    serverListView.setItemChecked(serverListView.getCheckedItemPosition(), false);

                    // Action picked, so close the CAB
                    mode.finish();

                    return true;
                default:
                    serverListView.setItemChecked(serverListView.getCheckedItemPosition(), false);

                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            serverListView.setItemChecked(serverListView.getCheckedItemPosition(), false);
            // Clearing this lets the next long-press open a new contextual action bar. While it is
            // non-null, further long-presses are ignored.
            mActionMode = null;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void showHelpDialog()
    {
        // Build the help alert dialog.
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setTitle(getString(R.string.help));

        View webViewLayout = getLayoutInflater().inflate(R.layout.help_dialog, null);

        // Set web view options
        WebView webview = (WebView) webViewLayout.findViewById(R.id.webview);

        // The help page is a bundled asset loaded with JavaScript on. The annotation only silences
        // the lint warning about this.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);

        webview.loadUrl("file:///android_asset/user.html");

        helpBuilder.setView(webViewLayout);

        helpBuilder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Just close the dialog.
            }
        });

        // Show the help alert in the UI.
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showGestureDialog()
    {
        // Build the gesture alert dialog.
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setTitle(getString(R.string.gestures));

        View webViewLayout = getLayoutInflater().inflate(R.layout.gesture_dialog, null);

        // Set web view options
        WebView webview = (WebView) webViewLayout.findViewById(R.id.gesture_webview);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);

        // The image is shown in a WebView so the built-in zoom controls can be used to enlarge it.
        webview.loadUrl("file:///android_asset/gestures.png");

        helpBuilder.setView(webViewLayout);

        helpBuilder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Just close the dialog.
            }
        });

        // Show the gesture alert in the UI.
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    /**
     * Show the about dialog with the version number and legal information.
     */
    private void showAboutDialog()
    {
        // Build the about alert dialog.
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        helpBuilder.setTitle(getString(R.string.about));

        View layout = getLayoutInflater().inflate(R.layout.about_dialog, null);

        String versionString = "";
        PackageInfo info;

        versionString += getString(R.string.version);
        versionString += ":";

        try
        {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);

            // If the package lookup fails, the version line keeps only the label and colon.
            versionString += info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Unable to show version number.
        }

        String copyrightText = "Copyright \u00a9 2013, Vendor Inc. and/or its affiliates.";
        String allrightsText = "All rights reserved.";

        TextView versText = (TextView) layout.findViewById(R.id.version);
        // LinkMovementMethod makes the link spans in these views respond to taps.
        versText.setMovementMethod(LinkMovementMethod.getInstance());
        versText.setText(versionString);

        TextView cpyText = (TextView) layout.findViewById(R.id.copyright);
        cpyText.setMovementMethod(LinkMovementMethod.getInstance());
        cpyText.setText(copyrightText);

        TextView arText = (TextView) layout.findViewById(R.id.rights);
        arText.setMovementMethod(LinkMovementMethod.getInstance());
        arText.setText(allrightsText);

        TextView eulaText = (TextView) layout.findViewById(R.id.eulalink);
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the anchor into a clickable span, which opens the link when tapped.
        eulaText.setText(Html.fromHtml("<a href=http://www.vendor.example/docs/legal-terms.html>Legal Terms</a>"));

        TextView privacyText = (TextView) layout.findViewById(R.id.privacylink);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml("<a href=http://www.vendor.example/legal/privacy/index.html>Vendor Privacy Policy</a>"));

        helpBuilder.setView(layout);

        layout.forceLayout();
        layout.setVisibility(View.VISIBLE);
        layout.requestLayout();

        helpBuilder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Just close the dialog.
            }
        });

        // Show the about alert in the UI.
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    private void showSettingsScreen()
    {
        // Show the global settings screen
        Intent settingsActivity = new Intent(getBaseContext(), SettingsActivity.class);

        // Settings gets this profile as an extra. Changes come back here through the reload in
        // onRestart.
        settingsActivity.putExtra(PROFILE, profile);

        startActivity(settingsActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}

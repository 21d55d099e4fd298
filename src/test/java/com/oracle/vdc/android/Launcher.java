/*
 * Finds the launcher activity declared in the manifest, starts it in Robolectric and prints its
 * action bar title and the text of each visible TextView, walking the content view's tree depth
 * first. It asserts nothing, so it passes unless starting the activity throws.
 */
package com.oracle.vdc.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric: opens the manifest's launcher activity and prints what
 * its screen shows. Run alone with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity, failing
		// the run before anything is built.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so the printed views are the
		// ones it shows once resumed.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("[" + activity.getActionBar().getTitle() + "]");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Only the view's own visibility is checked, so a visible TextView inside a hidden parent
		// is still printed; the simple class name tells EditText and Button apart.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		// The loop condition re-checks the type, so a leaf view runs no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}

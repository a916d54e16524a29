/*
 * Starts whatever activity the manifest marks as the launcher, through Robolectric's full
 * lifecycle setup, and prints its class, title and view tree to standard output. print walks the
 * tree depth-first with two more spaces of indent per level, adding each view's resource id name,
 * its text and whether it is hidden. A ListView prints its adapter rows and their checked state
 * instead of its child views.
 */
package call.alarm2.clock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): opens the manifest's launcher under Robolectric and prints its
 * screen. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no launcher activity is declared, and then the
		// next line throws NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity; setup
		// runs create, start, resume and makes the window visible.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
		// Starting at android.R.id.content prints only the app's own layout, not the window decor
		// around it.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		// INVISIBLE and GONE both count as hidden; children of a hidden group are still printed.
		if (view.getVisibility() != View.VISIBLE) {
			line += " (hidden)";
		}
		System.out.println(line);
		// ListView is tested before ViewGroup because it is one; its rows come from getItem's
		// toString, and its child views are skipped.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// The null check is in the loop condition, so a list without an adapter prints no
			// rows.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "  row: " + list.getAdapter().getItem(i)
						+ (list.isItemChecked(i) ? " [on]" : " [off]"));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}

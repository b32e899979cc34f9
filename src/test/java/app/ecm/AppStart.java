/*
 * Turns on the local activity shadows, starts the server on port 8765 with its demo data, and
 * builds the activity that the package's launch intent names, so the launcher screen is taken from
 * the manifest rather than named in code. The screen's view tree is then printed depth first. The
 * server is stopped even when building or printing fails.
 */
package app.ecm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ecm.host.TabShadows;

import docaware.DocawareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: `mvn -q test -Dtest=AppStart` launches the app's launcher screen on the
 * host with the server stand-in running (demo account demo@example.com / demo123) and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TabShadows.enableLocalActivities();
		DocawareServer server = DocawareServer.start(8765);
		server.seedDemo();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.ecm");
			// The launch intent names a class; loading it and checking that it is an Activity
			// gives the class that buildActivity needs.
			Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
			System.out.println("Screen: " + screen.getName());
			print(activity.getWindow().getDecorView(), "  ");
		} finally {
			server.stop();
		}
	}

	private void print(View view, String indent) {
		// Views that are hidden or gone are skipped, together with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = view.getClass().getSimpleName();
		// Ids whose top byte is 0x7f belong to the app's own resources, so only those are looked
		// up by entry name; framework ids and generated ids are skipped.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(indent + line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

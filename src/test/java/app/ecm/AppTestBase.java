package app.ecm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.ecm.host.TabShadows;
import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;
import app.ecm.util.RestClient;

import docaware.DocawareServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app from its screens against the server stand-in (stubs/), started fresh for each test
 * with one account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String EMAIL = "user@example.com";
	protected static final String PASS = "secret";

	protected DocawareServer server;
	protected String root;

	@Before
	public void startServer() {
		TabShadows.enableLocalActivities();
		resetProcessState();
		server = DocawareServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.http_docaware)).getPort());
		root = server.addAccount(EMAIL, PASS);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The app keeps its state in static fields, which outlive one test in the host's class loader.
	 */
	private void resetProcessState() {
		GlobalVariable.ClearData();
		GlobalVariable.OBJID_MOVE.clear();
		GlobalVariable.LIST_MOVE.clear();
		GlobalVariable.setParentId("");
		GlobalVariable.setEmail("");
		GlobalVariable.setCurrentTab(0);
		GlobalVariable.setCurrentPage(1);
		GlobalVariable.setTotalObjects(0);
		GlobalVariable.setErrorMessage("");
		GlobalVariable.LOADMOREDATA = false;
		GlobalVariable.SIZE_LIST_LATEST = 0;
		GlobalVariable.objIdUpload = "";
		RestClient.client = null;
		Constants.mCapturedImageURI = null;
		TreasureBoxActivity.mContext = null;
		LatestActivity.mContext = null;
		FavoritesActivity.mContext = null;
		ThumbnailActivity.mContext = null;
		HelpActivity.mContext = null;
		MoveActivity.mContext = null;
		ViewFileActivity.mContext = null;
		ViewFileActivity.mActivity = null;
		ReflectionHelpers.setStaticField(TreasureBoxActivity.class, "page", 1);
	}

	/** Starts the activity that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds; background tasks run meanwhile. A condition
	 * that throws, as it may while a task still changes the list it reads, counts as not yet. The
	 * upload service pauses at each progress step, so an upload takes its time.
	 */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the app starts another screen and starts it. */
	protected <T extends Activity> T waitForNext(Class<T> expected) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(expected);
	}

	/** Waits for a new dialog and returns its message. */
	protected String waitForDialog() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opening screen, "already user": the login screen. */
	protected LoginActivity loginScreen() {
		OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
		opening.findViewById(R.id.btnAlreadyUser).performClick();
		return next(LoginActivity.class);
	}

	protected void submit(LoginActivity screen, String email, String pass) {
		((EditText) screen.findViewById(R.id.edittext_input_email)).setText(email);
		((EditText) screen.findViewById(R.id.edittext_input_pass)).setText(pass);
		screen.findViewById(R.id.btnLogin).performClick();
	}

	/** Login with the test account: the main screen. */
	protected TabWidgetActivity login() {
		submit(loginScreen(), EMAIL, PASS);
		return waitForNext(TabWidgetActivity.class);
	}

	/** The address that a web screen loaded last. */
	protected String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	protected ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	/** The first tab's folder list. */
	protected ListView folderList() {
		return list((TreasureBoxActivity) TreasureBoxActivity.mContext);
	}

	/** The names that the rows show (a month header's label for a header row), without the footer. */
	protected List<String> names(AbsListView list) {
		List<String> names = new ArrayList<String>();
		boolean grid = list instanceof GridView;
		int count = list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - (grid ? 0 : ((ListView) list).getFooterViewsCount());
		for (int i = 0; i < count; i++) {
			View row = row(list, i);
			TextView time = (TextView) row.findViewById(R.id.fav_time);
			int id = grid ? R.id.thumbnail_txtTitle : time.getVisibility() == View.VISIBLE ? R.id.fav_time : R.id.fav_fileName;
			names.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return names;
	}

	/** The row that shows the name, as names() reads it. */
	protected View rowOf(AbsListView list, String name) {
		return row(list, names(list).indexOf(name));
	}

	/** The row view of a list or grid, as its adapter makes it. */
	protected View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}

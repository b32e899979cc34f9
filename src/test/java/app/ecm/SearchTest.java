package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.ecm.tab.TabWidgetActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search from the list tabs, clearing it, no hit. */
public class SearchTest extends AppTestBase {

	@Test
	public void searchFindsItemsAnywhereAndClearingRestoresTheFolder() {
		String docs = server.addFolder(root, "Docs");
		server.addFile(docs, "report.txt", null, new byte[3], null);
		server.addFile(docs, "notes.txt", null, new byte[3], null);
		server.addFolder(root, "Reports");
		TabWidgetActivity tabs = login();
		TreasureBoxActivity folders = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		ListView list = list(folders);
		row(list, 0).findViewById(R.id.layout_info).performClick();
		List<String> docsRows = Arrays.asList(tabs.getString(R.string.up_to) + " Docs", "notes.txt", "report.txt");
		waitFor(() -> names(list).equals(docsRows));

		search(folders, "report");
		waitFor(() -> names(list).equals(Arrays.asList("report.txt", "Reports")));
		search(folders, "");
		assertEquals(docsRows, names(list));

		search(folders, "report");
		waitFor(() -> names(list).equals(Arrays.asList("report.txt", "Reports")));
		folders.findViewById(R.id.btnClearText).performClick();
		assertEquals(docsRows, names(list));

		search(folders, "nothing");
		assertEquals("No record.", waitForDialog());
		assertEquals(tabs.getString(R.string.search), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(docsRows, names(list));
	}

	@Test
	public void searchFromTheLatestTab() {
		server.addFile(root, "report.txt", null, new byte[3], "20261203100000");
		server.addFile(root, "notes.txt", null, new byte[3], "20261202100000");
		server.addFolder(root, "Reports");
		TabWidgetActivity tabs = login();
		tabs.getTabHost().setCurrentTab(1);
		LatestActivity latest = (LatestActivity) LatestActivity.mContext;
		ListView list = list(latest);
		List<String> recent = Arrays.asList("December 2026", "report.txt", "notes.txt");
		waitFor(() -> names(list).equals(recent));

		search(latest, "report");
		waitFor(() -> names(list).equals(Arrays.asList("report.txt", "Reports")));
		latest.findViewById(R.id.btnClearText).performClick();
		assertEquals(recent, names(list));
	}

	private void search(Activity screen, String text) {
		EditText box = (EditText) screen.findViewById(R.id.txtSearch);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

}

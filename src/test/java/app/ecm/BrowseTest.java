/*
 * Drives folder browsing, the thumbnail grid and an ended session against the fake server, which
 * each test fills before logging in. Every test builds folders and files on the server, logs in,
 * then clicks rows of the shown list or grid. Loading runs in the background, so each change of
 * rows is awaited with waitFor rather than asserted at once. Inside a folder the list's first row
 * is an up row, labelled with the up_to string and the folder name, which leads back one level.
 */
package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.ecm.tab.TabWidgetActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Folder browsing, the thumbnail grid, an expired session. */
public class BrowseTest extends AppTestBase {

	@Test
	public void opensFolderAndGoesUp() {
		String docs = server.addFolder(root, "Docs");
		// The file sits inside Docs, so it shows only once Docs is opened, while top.txt lives at
		// the root.
		server.addFile(docs, "a.txt", null, new byte[3], null);
		server.addFile(root, "top.txt", null, new byte[3], null);
		TabWidgetActivity tabs = login();
		ListView list = folderList();
		// At the root the folder Docs is expected ahead of the file top.txt.
		assertEquals(Arrays.asList("Docs", "top.txt"), names(list));

		// Clicking a folder row's info area opens that folder, and the new rows arrive later.
		row(list, 0).findViewById(R.id.layout_info).performClick();
		List<String> inDocs = Arrays.asList(tabs.getString(R.string.up_to) + " Docs", "a.txt");
		waitFor(() -> names(list).equals(inDocs));

		// Row 0 is now the up row, so the same click returns to the root.
		row(list, 0).findViewById(R.id.layout_info).performClick();
		waitFor(() -> names(list).equals(Arrays.asList("Docs", "top.txt")));
	}

	@Test
	public void actionBarFollowsTheCheckedRowsButNotTheUpRow() {
		String docs = server.addFolder(root, "Docs");
		server.addFile(docs, "a.txt", null, new byte[3], null);
		server.addFile(docs, "b.txt", null, new byte[3], null);
		login();
		ListView list = folderList();
		// Docs holds two files, so with the up row the loaded list has three rows.
		row(list, 0).findViewById(R.id.layout_info).performClick();
		waitFor(() -> names(list).size() == 3);
		TreasureBoxActivity tb = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		View bar = tb.findViewById(R.id.layout_tooltip);
		View rename = tb.findViewById(R.id.layout_tooltip_rename);
		// A long click on the up row must not bring up the selection bar.
		row(list, 0).findViewById(R.id.layout_info).performLongClick();
		assertEquals(View.GONE, bar.getVisibility());

		// A long click on a file row checks it, and with one row checked the bar offers rename.
		row(list, 1).findViewById(R.id.layout_info).performLongClick();
		assertEquals(View.VISIBLE, rename.getVisibility());
		// With two rows checked rename is hidden, but the bar stays.
		row(list, 2).findViewById(R.id.fav_checkbox).performClick();
		assertEquals(View.GONE, rename.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Unchecking both rows leaves none checked, and the bar goes away.
		row(list, 1).findViewById(R.id.fav_checkbox).performClick();
		row(list, 2).findViewById(R.id.fav_checkbox).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void loadsTheNextPageOnDemand() {
		String many = server.addFolder(root, "Many");
		for (int i = 0; i < 21; i++) {
			// %02d pads to two digits, giving f00.txt up to f20.txt.
			server.addFile(many, String.format("f%02d.txt", i), null, new byte[1], null);
		}
		login();
		ListView list = folderList();
		row(list, 0).findViewById(R.id.layout_info).performClick();
		// 21 rows here are the up row plus 20 files, so one file is still held back and row 21
		// carries the load button.
		waitFor(() -> names(list).size() == 21);
		View load = row(list, 21).findViewById(R.id.bt_load);
		assertEquals(View.VISIBLE, load.getVisibility());

		// Loading brings the last file, f20.txt, as row 21, and with nothing left the button is
		// hidden.
		load.performClick();
		waitFor(() -> names(list).size() == 22);
		assertEquals("f20.txt", names(list).get(21));
		assertEquals(View.GONE, load.getVisibility());
	}

	@Test
	public void thumbnailGridOpensFolderAndComesBack() {
		String docs = server.addFolder(root, "Docs");
		server.addFile(docs, "a.txt", null, new byte[3], null);
		server.addFile(root, "top.txt", null, new byte[3], null);
		TabWidgetActivity tabs = login();
		// Tab index 3 is the thumbnail tab.
		tabs.getTabHost().setCurrentTab(3);
		ThumbnailActivity thumbs = (ThumbnailActivity) ThumbnailActivity.mContext;
		GridView grid = (GridView) thumbs.findViewById(R.id.gridview);
		View back = thumbs.findViewById(R.id.layout_thumb_back);
		TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.title);
		assertEquals(Arrays.asList("Docs", "top.txt"), names(grid));
		assertEquals(View.GONE, back.getVisibility());

		// In the grid a click on the image opens a folder; no up row is added, and the back bar
		// takes its place.
		row(grid, 0).findViewById(R.id.thumbnail_image).performClick();
		waitFor(() -> names(grid).equals(Arrays.asList("a.txt")));
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(tabs.getString(R.string.up_to) + " Docs",
				((TextView) thumbs.findViewById(R.id.layout_thumb_back_txt)).getText().toString());
		// While a folder is open, the thumbnail tab's label reads file_list.
		assertEquals(tabs.getString(R.string.file_list), label.getText().toString());
		EditText search = (EditText) thumbs.findViewById(R.id.txtSearch);
		// The search finds top.txt although Docs is open, so results are not limited to the open
		// folder.
		search.setText("top");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> names(grid).equals(Arrays.asList("top.txt")));
		// This assertion has no waitFor, so the folder's rows must be back by the time the click
		// returns.
		thumbs.findViewById(R.id.btnClearText).performClick();
		assertEquals(Arrays.asList("a.txt"), names(grid));

		// Going back is also checked without waiting, and it restores the root rows and the
		// thumbnail label.
		back.performClick();
		assertEquals(Arrays.asList("Docs", "top.txt"), names(grid));
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(tabs.getString(R.string.thumbnail), label.getText().toString());
	}

	@Test
	public void expiredSessionAsksToLogInAgain() {
		server.addFolder(root, "Docs");
		TabWidgetActivity tabs = login();
		// Sessions end after login, so the next folder request fails.
		server.expireSessions();
		row(folderList(), 0).findViewById(R.id.layout_info).performClick();
		assertEquals(tabs.getString(R.string.msg_repeat_login), waitForDialog());

		// Confirming the repeat-login dialog opens the login screen and finishes the tab activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForNext(LoginActivity.class);
		assertTrue(tabs.isFinishing());
	}
}

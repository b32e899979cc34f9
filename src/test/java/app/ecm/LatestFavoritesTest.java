/*
 * Checks the latest tab, which lists files under month headers, and the favorites tab, which
 * collects files marked in the folder, latest and thumbnail tabs. Timestamps are given as digit
 * strings such as 20261203100000, which falls under December 2026. The expected rows put the newer
 * month first and, within a month, the newer file first. A file deleted in the folder tab must
 * also drop out of the latest list when that tab is shown again.
 */
package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import app.ecm.tab.TabWidgetActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The latest files under month headers, favorites added from three tabs and removed. */
public class LatestFavoritesTest extends AppTestBase {

	@Test
	public void latestListsFilesByMonthAndRebuildsFromTheLocalTable() {
		String docs = server.addFolder(root, "Docs");
		server.addFile(root, "dec.txt", null, new byte[3], "20261203100000");
		String nov = server.addFile(docs, "nov.txt", null, new byte[3], "20261110100000");
		server.addFile(docs, "dec2.txt", null, new byte[3], "20261215100000");
		TabWidgetActivity tabs = login();
		tabs.getTabHost().setCurrentTab(1);
		ListView list = list((Activity) LatestActivity.mContext);
		// dec2.txt, on the 15th, comes before dec.txt, on the 3rd. Files in Docs appear too, so
		// the list is not limited to the root.
		waitForRows(list, "December 2026", "dec2.txt", "dec.txt", "November 2026", "nov.txt");

		// deleted in the folder tab: the latest rows are then read again from the local table
		tabs.getTabHost().setCurrentTab(0);
		TreasureBoxActivity folders = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		rowOf(list(folders), "Docs").findViewById(R.id.layout_info).performClick();
		waitFor(() -> names(list(folders)).contains("nov.txt"));
		// Tapping the row's fav_tooltip checks it and brings up the toolbar with delete.
		rowOf(list(folders), "nov.txt").findViewById(R.id.fav_tooltip).performClick();
		folders.findViewById(R.id.tooltip_delete).performClick();
		assertEquals(tabs.getString(R.string.msg_delete_content), waitForDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the progress dialog to close before the server is checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(server.find(nov));

		tabs.getTabHost().setCurrentTab(1);
		// nov.txt is gone, and with it the November header.
		waitForRows(list, "December 2026", "dec2.txt", "dec.txt");
	}

	@Test
	public void favoritesComeFromThreeTabsAndAreRemoved() {
		server.addFolder(root, "Docs");
		server.addFile(root, "a.txt", null, new byte[3], "20261203100000");
		server.addFile(root, "b.txt", null, new byte[3], "20261202100000");
		server.addFile(root, "c.txt", null, new byte[3], "20261201100000");
		TabWidgetActivity tabs = login();
		TreasureBoxActivity folders = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		// Docs is checked alongside a.txt, yet the final favorites hold only the three files.
		rowOf(list(folders), "Docs").findViewById(R.id.fav_checkbox).performClick();
		rowOf(list(folders), "a.txt").findViewById(R.id.fav_tooltip).performClick();
		folders.findViewById(R.id.tooltip_favorite).performClick();

		tabs.getTabHost().setCurrentTab(1);
		LatestActivity latest = (LatestActivity) LatestActivity.mContext;
		// Dates on the 3rd, 2nd and 1st put a, b and c in that order under one header.
		waitForRows(list(latest), "December 2026", "a.txt", "b.txt", "c.txt");
		rowOf(list(latest), "b.txt").findViewById(R.id.fav_tooltip).performClick();
		latest.findViewById(R.id.tooltip_favorite).performClick();

		tabs.getTabHost().setCurrentTab(3);
		ThumbnailActivity thumbs = (ThumbnailActivity) ThumbnailActivity.mContext;
		rowOf((GridView) thumbs.findViewById(R.id.gridview), "c.txt").findViewById(R.id.thumbnail_tooltip).performClick();
		thumbs.findViewById(R.id.tooltip_favorite).performClick();

		tabs.getTabHost().setCurrentTab(2);
		FavoritesActivity favorites = (FavoritesActivity) FavoritesActivity.mContext;
		ListView list = list(favorites);
		// Compared as sets, since the order of this tab is not under test.
		waitFor(() -> new HashSet<>(names(list)).equals(new HashSet<>(Arrays.asList("a.txt", "b.txt", "c.txt"))));

		// a.txt is checked by its checkbox and b.txt by its tooltip, and one press of the favorite
		// action removes both.
		rowOf(list, "a.txt").findViewById(R.id.fav_checkbox).performClick();
		rowOf(list, "b.txt").findViewById(R.id.fav_tooltip).performClick();
		favorites.findViewById(R.id.tooltip_favorite).performClick();
		assertEquals(Arrays.asList("c.txt"), names(list));

		rowOf(list, "c.txt").findViewById(R.id.fav_tooltip).performClick();
		favorites.findViewById(R.id.tooltip_favorite).performClick();
		assertEquals(0, names(list).size());
		// Emptying the list brings up a dialog titled with the tab's name and the message No
		// record.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.favorites), shadowOf(dialog).getTitle());
		assertEquals("No record.", shadowOf(dialog).getMessage());
	}

	/** Rows are read once no task runs: tasks change the shown lists in the background. */
	private void waitForRows(ListView list, String... rows) {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && names(list).equals(Arrays.asList(rows)));
	}
}

/*
 * Covers the tab host after login: five tabs in a fixed order, and the menu popup on the last tab
 * item with its refresh, help, setting and logout entries. The menu helper opens the popup and
 * clicks one entry. cachedRows reads the local browse table for the root folder. Logout must empty
 * that table, end the server session and clear the stored parent id.
 */
package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import app.ecm.db.BrowseDataDao;
import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.UserDefaultData;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The tabs, the menu popup, settings, help and logout. */
public class MainScreenTest extends AppTestBase {


	/**
	 * Opens the popup from the menu tab item, then clicks the entry with the given id.
	 */
	private void menu(TabWidgetActivity tabs, int item) {
		tabs.findViewById(R.id.tab_item_menu).performClick();
		tabs.findViewById(item).performClick();
	}

	/**
	 * Opens a DAO, counts the rows stored locally for the root, and closes the DAO again.
	 */
	private int cachedRows(Context context) {
		BrowseDataDao dao = new BrowseDataDao(context);
		dao.open();
		int rows = dao.findAll(root, true).size();
		dao.close();
		return rows;
	}

	@Test
	public void fiveTabsOpenOnTheRootFolders() {
		server.addFolder(root, "Projects");
		server.addFolder(root, "Archive");
		TabWidgetActivity tabs = login();
		TabWidget widget = tabs.getTabWidget();
		int[] labels = { R.string.app_name, R.string.latest, R.string.favorites, R.string.thumbnail, R.string.menu };
		assertEquals(labels.length, widget.getTabCount());
		for (int i = 0; i < labels.length; i++) {
			TextView title = (TextView) widget.getChildTabViewAt(i).findViewById(R.id.title);
			assertEquals(tabs.getString(labels[i]), title.getText().toString());
		}
		// Archive comes before Projects although it was added later.
		assertEquals(Arrays.asList("Archive", "Projects"), names(folderList()));

		widget.getChildTabViewAt(1).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		LatestActivity latest = (LatestActivity) LatestActivity.mContext;
		waitFor(() -> list(latest).getAdapter() != null);
	}

	@Test
	public void menuPopupTogglesAndRefreshReloadsTheTab() {
		TabWidgetActivity tabs = login();
		View popup = tabs.findViewById(R.id.layout_menu);
		tabs.findViewById(R.id.tab_item_menu).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		tabs.findViewById(R.id.tab_item_menu).performClick();
		assertEquals(View.GONE, popup.getVisibility());

		// Added after login, so only a reload can show it.
		server.addFolder(root, "Added later");
		menu(tabs, R.id.menu_refresh);
		// Choosing an entry closes the popup.
		assertEquals(View.GONE, popup.getVisibility());
		waitFor(() -> names(folderList()).equals(Arrays.asList("Added later")));
	}

	@Test
	public void helpShowsTheMenuTabAndRefreshReloadsIt() {
		TabWidgetActivity tabs = login();
		menu(tabs, R.id.menu_help);
		// Help is shown in tab 4, the menu tab.
		assertEquals(4, tabs.getTabHost().getCurrentTab());
		HelpActivity help = (HelpActivity) HelpActivity.mContext;
		assertEquals(help.getString(R.string.http_help), url(help));
		menu(tabs, R.id.menu_refresh);
		// Refresh on the help tab reloads its web view once.
		assertEquals(1, shadowOf((WebView) help.findViewById(R.id.web_view)).getReloadInvocations());
	}

	@Test
	public void settingShowsAccountAndOpensItsPages() {
		// 3 * 1024 bytes is what produces the 3 KB used text.
		server.addFile(root, "notes.txt", "text/plain", new byte[3 * 1024], null);
		TabWidgetActivity tabs = login();
		menu(tabs, R.id.menu_setting);
		SettingActivity setting = waitForNext(SettingActivity.class);
		assertEquals(EMAIL, ((TextView) setting.findViewById(R.id.set_txt_email)).getText().toString());
		assertEquals("3 KB used", ((TextView) setting.findViewById(R.id.edittext_input_pass)).getText().toString());

		// The two arrays are paired by index: each link opens SettingWebViewActivity at the
		// matching address.
		int[] links = { R.id.TermsofService, R.id.PrivacyPolicy, R.id.UpgradeAccount };
		int[] pages = { R.string.http_TermsofService, R.string.http_PrivacyPolicy, R.string.http_UpgradeAccount };
		for (int i = 0; i < links.length; i++) {
			setting.findViewById(links[i]).performClick();
			assertEquals(setting.getString(pages[i]), url(next(SettingWebViewActivity.class)));
		}
	}

	@Test
	public void logoutNeedsTheNetworkThenEndsTheSession() {
		server.addFolder(root, "Projects");
		TabWidgetActivity tabs = login();
		// Login stored the one root folder locally.
		assertEquals(1, cachedRows(tabs));
		ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With both networks disconnected, logout shows the network dialog and the session stays.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		menu(tabs, R.id.menu_logout);
		assertEquals(tabs.getString(R.string.msg_setting_network_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, server.sessionCount());
		// Missing mobile info still counts as no network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		menu(tabs, R.id.menu_logout);
		assertEquals(tabs.getString(R.string.msg_setting_network_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Restoring the saved network infos lets logout go through.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		menu(tabs, R.id.menu_logout);
		waitForNext(LoginActivity.class);
		assertEquals(0, server.sessionCount());
		// Logout clears the stored parent id to an empty string and empties the local table.
		assertEquals("", UserDefaultData.getValueKeyString(tabs, UserDefaultData.KEY_PARENTID));
		assertEquals(0, cachedRows(tabs));
		assertTrue(tabs.isFinishing());
	}
}

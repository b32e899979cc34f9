/*
 * Shows the help page as the menu tab's screen, marks that tab as current each time it comes to
 * the front, and keeps itself in mContext so that refresh can reload the page from other classes.
 */
package app.ecm;

import android.content.Context;
import android.os.Bundle;

import app.ecm.util.GlobalVariable;

/**
 * The menu tab's screen: the help page.
 */
public class HelpActivity extends SettingWebViewActivity {

	public static Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.setCurrentTab(GlobalVariable.TAB_MENU);
	}

	@Override
	protected String getUrl() {
		return getString(R.string.http_help);
	}

	public void refresh() {
		webView.reload();
	}
}

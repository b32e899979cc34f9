package app.ecm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page of the service; here the one that the "action" extra names.
 */
public class SettingWebViewActivity extends Activity {

	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_webview);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getUrl());
	}

	/**
	 * "action" is TermsofService, PrivacyPolicy or UpgradeAccount, each with its http_ string.
	 */
	protected String getUrl() {
		String action = getIntent().getStringExtra("action");
		return getString(getResources().getIdentifier("http_" + action, "string", getPackageName()));
	}
}

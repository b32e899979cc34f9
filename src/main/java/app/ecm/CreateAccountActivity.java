package app.ecm;

/**
 * The service's sign-up page.
 */
public class CreateAccountActivity extends SettingWebViewActivity {

	@Override
	protected String getUrl() {
		return getString(R.string.http_create_account);
	}
}

package app.ecm;

/**
 * The service's password reset page.
 */
public class ForgotPassActivity extends SettingWebViewActivity {

	@Override
	protected String getUrl() {
		return getString(R.string.http_forgot_password);
	}
}

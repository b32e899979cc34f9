/*
 * The login screen. Login is only attempted when both fields have text and the device is
 * connected; otherwise a toast or the network settings dialog is shown instead. A valid attempt
 * hides the keyboard and starts SyncLogin with the email and password. startIntent takes the login
 * result: true opens TabWidgetActivity and finishes this screen, false shows the login failure
 * dialog. The on-screen back button and the hardware back key both go to OpeningActivity with
 * autologin turned off.
 */
package app.ecm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.ecm.sync.SyncLogin;
import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.HttpUtil;

public class LoginActivity extends Activity {

	private Context mContext;
	private Button btnBack;
	private ImageButton btnLogin;
	private TextView txtForgotPass;
	private EditText inputEmail;
	private EditText inputPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		mContext = this;

		btnBack = (Button) findViewById(R.id.btnBack);
		btnLogin = (ImageButton) findViewById(R.id.btnLogin);
		txtForgotPass = (TextView) findViewById(R.id.txtForgotPass);

		inputEmail = (EditText) findViewById(R.id.edittext_input_email);
		inputPassword = (EditText) findViewById(R.id.edittext_input_pass);

		btnBack.setOnClickListener(clickListener);
		btnLogin.setOnClickListener(clickListener);
		txtForgotPass.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves all three views and picks the action by comparing the clicked view's
	 * identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View click) {
			if (btnBack == click) {
				BackActivity();
			} else if (btnLogin == click) {

				// Email is checked first, so when both fields are empty only the email message
				// appears.
				if (inputEmail.getText().length() == 0) {
					Toast.makeText(mContext, "Please enter email.", Toast.LENGTH_SHORT).show();
				} else if (inputPassword.getText().length() == 0) {
					Toast.makeText(mContext, "Please enter password.", Toast.LENGTH_SHORT).show();
				} else {
					// Hide the soft keyboard before logging in
					InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// The keyboard is hidden through each field's window token, so it closes
					// whichever field had focus.
					in.hideSoftInputFromWindow(inputEmail.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					in.hideSoftInputFromWindow(inputPassword.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					if (HttpUtil.isConnected(mContext)) {

						// Only the email is trimmed; spaces in the password are sent as typed.
						String email = inputEmail.getText().toString().trim();
						String pass = inputPassword.getText().toString();
						// The second argument is false here, while OpeningActivity passes true
						// when it logs in with stored credentials.
						SyncLogin open = new SyncLogin(mContext, false);
						open.execute(email, pass);

					} else {
						ShowDialog show = new ShowDialog(mContext);
						show.settingNetwork();
					}
				}
			} else if (txtForgotPass == click) {
				Intent intent = new Intent(mContext, ForgotPassActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default finish never runs and BackActivity
		// handles the navigation.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackActivity();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void BackActivity() {
		Intent intent = new Intent(mContext, OpeningActivity.class);
		// With autologin false, OpeningActivity's onResume skips the stored-credentials login and
		// just shows its menu.
		intent.putExtra("autologin", false);
		startActivity(intent);
		// Finishing keeps the login screen out of the back stack once the opening screen is shown.
		finish();
	}

	public void startIntent(Boolean result) {
		if (result) {
			Intent intent = new Intent(mContext, TabWidgetActivity.class);
			startActivity(intent);
			finish();
		} else {
			ShowDialog show = new ShowDialog(mContext);
			show.loginfailure();
		}
	}
}

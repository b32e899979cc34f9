/*
 * The entry screen, offering existing-user login or account creation. When autologin is on and a
 * parent id is stored, onResume hides the menu and starts SyncLogin with the stored email and
 * password, or shows the network dialog when offline. onCreate passes the display size to
 * Constants, defaults the camera setting to ON, and reads the autologin extra. startIntent takes
 * the login result: true opens the tabs and finishes. False shows the failure dialog, turns
 * autologin off, restores the menu and opens LoginActivity.
 */
package app.ecm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ecm.db.DBHelper;
import app.ecm.sync.SyncLogin;
import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;
import app.ecm.util.HttpUtil;
import app.ecm.util.RestClient;
import app.ecm.util.UserDefaultData;

public class OpeningActivity extends Activity {

	private Context mContext;
	private ImageView btnAlreadyUser;
	private ImageView btnNewUser;

	private ShowDialog dialog;

	private LinearLayout layoutMenu;

	private Display display;

	/**
	 * True by default; only an "autologin" extra of false, as LoginActivity's back path sends,
	 * turns it off.
	 */
	private boolean autologin = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_opening);

		mContext = this;

		layoutMenu = (LinearLayout) findViewById(R.id.menu_open);

		btnAlreadyUser = (ImageView) findViewById(R.id.btnAlreadyUser);
		btnNewUser = (ImageView) findViewById(R.id.btnNewUser);

		btnAlreadyUser.setOnClickListener(clickListener);
		btnNewUser.setOnClickListener(clickListener);

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The screen width and height go to Constants before any later bitmap scaling uses them.
		Constants.calScaledBitmap(display.getWidth(), display.getHeight());

		String camera = UserDefaultData.getValueKeyString(mContext, UserDefaultData.KEY_CAMERA);
		// ON is written only when nothing is stored, so an earlier user choice is kept.
		if (camera == null) {
			UserDefaultData.setUserDefaultData(mContext, UserDefaultData.KEY_CAMERA, "ON");
		}
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Bundle.getBoolean returns false for a missing key, so any extras without this key
			// also disable autologin.
			autologin = extra.getBoolean("autologin");
		}
		
		// Open the database once so that it gets created
		DBHelper db = new DBHelper(mContext);
	    SQLiteDatabase data = db.getWritableDatabase();
	    data.close();
	    db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// set null
		RestClient.client = null;

		// This runs on every resume, not only at first launch, so returning to this screen retries
		// the stored login while autologin is still true.
		if (autologin) {

			String objId = UserDefaultData.getValueKeyString(OpeningActivity.this, UserDefaultData.KEY_PARENTID);

			// A null or empty stored parent id means no saved session, so the menu stays visible.
			if (objId != null && !objId.equals("")) {
				layoutMenu.setVisibility(View.GONE);
				if (HttpUtil.isConnected(mContext)) {
					String email = UserDefaultData.getValueKeyString(OpeningActivity.this, UserDefaultData.KEY_EMAIL);
					String pass = UserDefaultData.getValueKeyString(OpeningActivity.this, UserDefaultData.KEY_PASS);
					// true marks this login as the automatic one; LoginActivity passes false.
					SyncLogin open = new SyncLogin(mContext, true);
					open.execute(email, pass);
				} else {
					dialog = new ShowDialog(mContext);
					dialog.settingNetwork();
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View click) {
			// Login finishes this screen, but account creation does not, so back from account
			// creation returns here.
			if (btnAlreadyUser == click) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (btnNewUser == click) {
				Intent intent = new Intent(mContext, CreateAccountActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back clears the global data, opens the home screen, finishes, and ends the process
			// with System.exit(0), so the break below is never reached.
			GlobalVariable.ClearData();

			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(homeIntent);
			finish();
			System.exit(0);

			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	public void startIntent(Boolean result) {
		if (result) {
			Intent intent = new Intent(mContext, TabWidgetActivity.class);
			startActivity(intent);
			finish();
		} else {
			dialog = new ShowDialog(mContext);
			dialog.loginfailure();

			// After a failed autologin the login screen is opened on top while this activity stays
			// alive; back from there shows the menu instead of trying the refused login again.
			autologin = false;
			layoutMenu.setVisibility(View.VISIBLE);
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		}
	}
}

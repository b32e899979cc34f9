/*
 * Settings screen that shows the signed-in email from GlobalVariable and a used-space string
 * passed in by the launching intent, and opens SettingWebViewActivity from three image links. One
 * shared click listener tells the buttons apart by comparing the tapped view by reference against
 * the stored fields. Each link sends a different "action" extra, so the web view screen picks the
 * page to show from that string, while the cancel button just closes this screen.
 */
package app.ecm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ecm.util.GlobalVariable;

public class SettingActivity extends Activity {

	private Context mContext;

	private Button btnCancel;
	private ImageView TermsofService;
	private ImageView PrivacyPolicy;
	private ImageView UpgradeAccount;
	
	private String camera = "";
	private String passcode = "";
	private ImageView btnCameraUpload;
	private ImageView btnPassCode;
	private TextView txtCameraUpload;
	private TextView txtPassCode;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// The anonymous listener builds its intents with this stored reference to the activity.
		mContext = this;
		setContentView(R.layout.layout_setting);

		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(clickListener);

		TermsofService = (ImageView)findViewById(R.id.TermsofService);
		PrivacyPolicy = (ImageView)findViewById(R.id.PrivacyPolicy);
		UpgradeAccount = (ImageView)findViewById(R.id.UpgradeAccount);
		
		TermsofService.setOnClickListener(clickListener);
		PrivacyPolicy.setOnClickListener(clickListener);
		UpgradeAccount.setOnClickListener(clickListener);

		// 设置Email
		TextView txtEmail = (TextView)findViewById(R.id.set_txt_email);
		txtEmail.setText( GlobalVariable.getEmail() );

		// 显示已用的空间
		TextView txtUsedSpace = (TextView)findViewById(R.id.edittext_input_pass);
		// UsedSpace is set only when the launcher attached extras; without them the view keeps
		// whatever text the layout gives it.
		Bundle extras = this.getIntent().getExtras();
        if( extras != null ){
        	txtUsedSpace.setText(extras.getString("UsedSpace"));
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A field initializer runs before onCreate, so the listener already exists when onCreate
	 * registers it; a view that is none of the four stored fields falls through every branch and
	 * nothing happens.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View click) {

			if(btnCancel == click) {
				finish();

			}else if (TermsofService == click){
				
				Intent intent = new Intent(mContext, SettingWebViewActivity.class);
				intent.putExtra("action", "TermsofService");
				startActivity(intent);

			}else if (PrivacyPolicy == click){
				
				Intent intent = new Intent(mContext, SettingWebViewActivity.class);
				intent.putExtra("action", "PrivacyPolicy");
				startActivity(intent);

			}else if (UpgradeAccount == click){
				
				Intent intent = new Intent(mContext, SettingWebViewActivity.class);
				intent.putExtra("action", "UpgradeAccount");
				startActivity(intent);
			}
		}
	};

}

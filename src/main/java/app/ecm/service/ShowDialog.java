/*
 * Shows the outcome of an upload from the VALUE extra. For 0 and 1 it fills the dialog with an
 * error title and message, which stay open until Cancel finishes the activity. For 2 it shows a
 * toast, asks the current tab's activity to refresh for the folder in OBJID, and closes at once.
 */
package app.ecm.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ecm.R;
import app.ecm.ThumbnailActivity;
import app.ecm.TreasureBoxActivity;
import app.ecm.util.GlobalVariable;

public class ShowDialog extends Activity {
	
	private Button btnCancel;
	private TextView txtTitle;
	private TextView txtMessage;
	/**
	 * Stays -1 when no extras arrive, which matches no branch and leaves the layout's own text.
	 */
	private int result = -1;
	private String objId = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_dialog);
		
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		txtTitle = (TextView) findViewById(R.id.title);
		txtMessage = (TextView) findViewById(R.id.message);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			result = extra.getInt("VALUE");
			objId = extra.getString("OBJID");
		}
		
		if (result == 0) {
			txtTitle.setText(getString(R.string.msg_file_errors));
			txtMessage.setText(getString(R.string.msg_view_file_content));
		}else if(result == 1) {
			txtTitle.setText(getString(R.string.msg_file_upload_errors));
			txtMessage.setText(getString(R.string.msg_file_upload_errors_content));
		}else if (result == 2) {
			Toast.makeText(this, getString(R.string.upload_complete), Toast.LENGTH_SHORT).show();
			
			// The activities are reached through their static mContext fields, and each is used
			// only when it is set.
			switch(GlobalVariable.getCurrentTab()) {
				case GlobalVariable.TAB_TREASURE_BOX:
					if (TreasureBoxActivity.mContext != null)
						((TreasureBoxActivity)TreasureBoxActivity.mContext).refreshData(objId);
					break;
				case GlobalVariable.TAB_THUMBNAIL:
					if (ThumbnailActivity.mContext != null)
						((ThumbnailActivity)ThumbnailActivity.mContext).refreshData(objId);
					break;
			}
			finish();
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
}

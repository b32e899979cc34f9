/*
 * Collects recipients and share options for one document and passes them to SyncSendMail. The
 * launcher's extras supply the object id, parent id, STING, file name and version, which go out
 * unchanged with the form values. The spinner position (0, 1 or 2) decides which controls are
 * visible and is kept as the string shareOptionIndex. The choose button starts
 * GetShareEmailListHandler on a new thread, and the static getEmailHandler turns an "emailList"
 * message into a multi-choice dialog. The addresses picked there are written into the email field,
 * joined by ';'.
 */
package app.ecm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ecm.sync.SyncSendMail;
import app.ecm.util.GetShareEmailListHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareActivity extends Activity{
	
	private Context mContext;
	private Activity mActivity;

	private Button btnCancel;
	private Button btnSave;
	private Button btnChoose;
	private EditText editTextEmail;
	private Spinner shareOption;
	private EditText editTextShareDay;
	private TextView textViewShareDay;

	private String objId = "";
	private String parentId = "";
	private String sting = "";
	private String filename = "";
	private String objversion = "";
	private String shareOptionIndex = "";

	/**
	 * Indices into emailItems in the order they were ticked; it is cleared whenever a new list
	 * arrives.
	 */
	private List<Integer> MultiChoiceID=new ArrayList<Integer>();
	private String[] emailItems = null;
	
	/**
	 * Static so that code outside this activity can post to it; each onCreate replaces it, so it
	 * always refers to the newest instance.
	 */
	public static Handler getEmailHandler = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_share);
    	mContext = this;
    	mActivity = this;
    	
    	btnCancel = (Button)findViewById(R.id.btnCancel);
    	btnSave = (Button)findViewById(R.id.btnSave);
    	btnChoose = (Button)findViewById(R.id.btnSelectEmail);
    	editTextEmail = (EditText)findViewById(R.id.edittext_input_email);
    	shareOption = (Spinner)findViewById(R.id.share_option);
    	editTextShareDay = (EditText)findViewById(R.id.edittext_share_days);
    	textViewShareDay = (TextView)findViewById(R.id.textview_share_days);
    	
    	btnCancel.setOnClickListener(clickListener);
    	btnSave.setOnClickListener(clickListener);
    	btnChoose.setOnClickListener(clickListener);
    	
        Bundle extras = this.getIntent().getExtras();
        if( extras != null ){
        	objId = extras.getString("OBJID");
        	parentId = extras.getString("PARENTID");
        	sting = extras.getString("STING");
        	filename = extras.getString("FILENAME");
        	objversion = extras.getString("OBJVERSION");
        }
    	
    	shareOption.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 shows the picker button, 1 hides the button and the days field, and 2
				// shows only the days field; any other position leaves visibility as it is but is
				// still recorded below.
				switch (shareOption.getSelectedItemPosition()){
					case 0:
						btnChoose.setVisibility(View.VISIBLE);
						editTextShareDay.setVisibility(View.GONE);
						textViewShareDay.setVisibility(View.GONE);
						break;
					case 1:
						btnChoose.setVisibility(View.GONE);
						editTextShareDay.setVisibility(View.GONE);
						textViewShareDay.setVisibility(View.GONE);
						break;
					case 2:
						btnChoose.setVisibility(View.GONE);
						editTextShareDay.setVisibility(View.VISIBLE);
						textViewShareDay.setVisibility(View.VISIBLE);
						break;
				}
				// Kept as text, for example position 2 becomes "2", which the save branch compares
				// against; it stays "" until the spinner first reports a selection.
				shareOptionIndex = shareOption.getSelectedItemPosition()+"";
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
    	});
    	
    	getEmailHandler = new Handler() {
    		@Override  
            public void handleMessage(Message msg) { 
    			// A screen left before the list came has no window for the picker.
    			if (isFinishing()) {
    				return;
    			}
    			List<String> emailList = msg.getData().getStringArrayList("emailList");
    			emailItems = (String[]) emailList.toArray(new String[emailList.size()]); 
    			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    			MultiChoiceID.clear();
    			builder.setTitle(mContext.getString(R.string.select_email));
    			// The new boolean array is all false, so every box starts unchecked, matching the
    			// cleared MultiChoiceID.
    			builder.setMultiChoiceItems(emailItems, new boolean[emailItems.length], new DialogInterface.OnMultiChoiceClickListener() {
    				// which 代表选择项，isChecked 代表是否选择
    				public void onClick(DialogInterface dialog, int which,
    						boolean isChecked) {
    					if (isChecked) {
    						MultiChoiceID.add(which);
    					}else{
    						// Integer.valueOf makes this remove(Object), so it deletes the index
    						// value rather than the element at position which; for example, which
    						// = 3 removes the entry 3, not the fourth entry.
    						MultiChoiceID.remove(Integer.valueOf(which));
    					}
    				}
    			});
    			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				// which 代表按下的按钮
    				public void onClick(DialogInterface dialog, int which) {
    					String emails = "";
    					int size = MultiChoiceID.size();
    					for (int i = 0; i < size; i++){
    						// Joins in tick order: ticking item 2 and then item 0 gives
    						// "items[2];items[0]", and with nothing ticked the field is set to "".
    						emails += (emails.equals("")?"":";") + emailItems[MultiChoiceID.get(i)];
    					}
    					editTextEmail.setText(emails);
    				}
    			});
    			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    				}
    			});
    			builder.create().show();
    		}
    	};
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View click) {
			
			if (btnCancel == click) {
				
				finish();
				
			}else if (btnSave == click) {
				// Accepts a local part of word characters, '.', '-' or '+', and a domain with at
				// least one dot-separated label after the first.
				String EMAIL_REGEX = "^(\\w|\\.|-|\\+)+@(\\w|-)+(\\.(\\w|-)+)+$";
				String Email = editTextEmail.getText().toString().trim();
				String[] emails = Email.split(";");
				for (String email : emails){
					if (email.length() == 0) {
		        		Toast.makeText(mContext, mContext.getString(R.string.msg_input_email), Toast.LENGTH_LONG).show();
			    	    return;
		        	}
		        	Boolean check = email.matches(EMAIL_REGEX);
		        	if (!check) {
		        		Toast.makeText(mContext, mContext.getString(R.string.msg_invalid_email), Toast.LENGTH_LONG).show();
			    	    return;
		        	}
				}
	        	
	        	String shareDay = editTextShareDay.getText().toString().trim();
	        	// The day count is checked only for option 2; the other options send whatever text
	        	// the hidden field holds.
	        	if (shareOptionIndex.equals("2")) {
	        		if (shareDay.equals("")) {
		        		Toast.makeText(mContext, mContext.getString(R.string.msg_input_shareDay), Toast.LENGTH_LONG).show();
			    	    return;
		        	}
		        	if (!isNumeric(shareDay)) {
		        		Toast.makeText(mContext, mContext.getString(R.string.msg_input_digital), Toast.LENGTH_LONG).show();
			    	    return;
		        	}
	        	}
					
				// SyncSendMail reads these by position, so this order must match what it expects.
				String[] params = {sting, filename, Email, objId, parentId, objversion, shareOptionIndex, shareDay};
				SyncSendMail sync = new SyncSendMail(mActivity, mContext);
		    	sync.execute(params);
			} else if(btnChoose == click) {
				// The list is fetched off the UI thread, and the dialog is built on the thread
				// where getEmailHandler was created.
				new Thread(new GetShareEmailListHandler(mContext)).start();
			}
		}
    };
    
    private boolean isNumeric(String str){
        // matches() needs the whole string to be digits, so "7" passes and "-1" or "1.5" fail; ""
        // also matches, which is why the save branch checks for empty input first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
     }
}

/*
 * Presents a form for naming a new folder and hands a non-blank name, with the target id and a
 * move flag taken from the launching intent, to SyncAddFolder, which runs as an async task. The
 * soft keyboard is forced open while the name field has focus, and toggled off when focus leaves
 * or when the screen is destroyed with focus still there.
 */
package app.ecm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ecm.sync.SyncAddFolder;

public class CreateFolderActivity extends Activity {

	private Context mContext;
	private Activity mActivity;
	private EditText editTextName;

	private Button btnCancel, btnCreate;

	/**
	 * Stays empty when the intent carries no extras; if extras exist but lack the key,
	 * Bundle.getString yields null instead.
	 */
	private String objId = "";
	private boolean screenMove = false;
	@Override
	public void onCreate(Bundle savedInstanceState){       
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_create_folder);
		mActivity = this;
		mContext = this;
		btnCancel  = (Button)findViewById(R.id.btnCancel);
		btnCreate  = (Button)findViewById(R.id.btnCreate);
		editTextName = (EditText)findViewById(R.id.edittext_input_name);
		// Registered before requestFocus so that the initial focus request already opens the
		// keyboard.
		editTextName.setOnFocusChangeListener(editTextfocusChangeListener);
		editTextName.requestFocus();
		btnCancel.setOnClickListener(clickListener);
		btnCreate.setOnClickListener(clickListener);
		Bundle bu = this.getIntent().getExtras();
		if(bu != null){
			objId = bu.getString("OBJID");
			screenMove = bu.getBoolean("SCREENMOVE");
		}
	}
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		// The keyboard was forced open on focus, so it is toggled off here; without the focus
		// check the toggle could open it instead.
		if(editTextName.isFocused()){
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, 0);	
		}
		super.onDestroy();
	}

	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View click){
			if(btnCancel == click){
				finish();
			}else if(btnCreate == click){
				String folderName = editTextName.getText().toString().trim();
				// Whitespace-only names trim to empty and only show a toast.
				if(folderName.length() > 0){
					SyncAddFolder sync = new SyncAddFolder(mActivity, mContext,objId,folderName,screenMove);
					sync.execute();

				}else{
					Toast.makeText(mContext, mContext.getString(R.string.msg_input_folder_name), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private android.view.View.OnFocusChangeListener editTextfocusChangeListener = new android.view.View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(hasFocus){
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
			}else{
				inputManager.toggleSoftInput(0, 0);
			}
		}

	};

}

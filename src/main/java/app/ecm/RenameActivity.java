/*
 * Lets the user give a new name to an item whose ids, category, name and position arrive as intent
 * extras, then starts a background rename task with that name. For the "File" category the last
 * extension is held back while editing and added again on save. The soft keyboard is forced open
 * when the field gains focus and toggled when it loses focus or when the screen closes while it
 * still has focus.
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

import app.ecm.sync.SyncRemane;

public class RenameActivity extends Activity
{
	private EditText inputName;
	private Button btnSave, btnCancel;
	private Activity mActivity;
	private Context mContext;
	private String objId = "";
	private String objIds = "";
	private String catName = "";
	private String fileName = "";
	private String position = "";
	/**
	 * Holds the dot-split parts of the file name; it stays null unless the item is a File whose
	 * name has a dot, and save uses that null check to decide whether to re-append the extension.
	 */
	private String[] extension = null;
	private boolean isScreenView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rename); 
		
		mActivity = this;
		mContext = this;
		
		inputName = (EditText)findViewById(R.id.edittext_input_email);
		// The listener is attached before requestFocus so that the initial focus already fires it
		// and opens the keyboard.
		inputName.setOnFocusChangeListener(editTextfocusChangeListener); 
		inputName.requestFocus();
		
		btnSave = (Button)findViewById(R.id.btnSave);
		btnCancel = (Button)findViewById(R.id.btnCancel);
				
		btnSave.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
	
		// With no extras, every field keeps its empty default and the input field starts blank.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			objId = b.getString("OBJID");
			objIds = b.getString("OBJIDS");
			catName = b.getString("CATENAME");
			fileName = b.getString("FILENAME");
			position = b.getString("POSITION");
			isScreenView = b.getBoolean("SCREENVIEW");
			// The category extra must be present, since equals is called on it directly. A file
			// name with no dot has no extension and is shown whole.
			if(catName.equals("File") && fileName.contains("."))
			{
				// Show the name without its last extension; it is appended again on save
				extension = fileName.replace(".", "/").split("/");	
				// Split the name on dots, e.g. "report.v2.pdf" becomes ["report","v2","pdf"] and
				// "report.v2" is shown.
				int extensionLeng = extension.length - 1;
				String name = "";
				
				for(int i = 0; i < extensionLeng;i++)
				{
					if(i == 0)
						name += extension[i];
					else
						name += "."+extension[i];
				}
				
				inputName.setText(name);
			}
			else
				inputName.setText(fileName);
		}
	}

	@Override
	public void onDestroy()
	{
		// This toggles off the keyboard forced open by the focus listener, so it does not stay up
		// after the screen is gone.
		if(inputName.isFocused())
		{
			InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, 0);
		}
		
		super.onDestroy();
	}
	
	// CLICK
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View click)
		{
			if(btnSave == click)
			{ 
				String name = inputName.getText().toString().trim();
				
				// The name is trimmed first, so a name of only spaces counts as empty; the toast
				// is shown and the screen stays open.
				if(name.length() > 0) 
				{
					// For example, if the original name was "report.v2.pdf" and the user typed
					// "final", the name sent is "final.pdf".
					if(extension != null)
						name = name + "." + extension[extension.length - 1]; 
					 
					// The rename task receives the values in this order: the ids, the single id,
					// the new name, the category and the position.
					String params[] = {objIds, objId, name, catName, position};				
					SyncRemane rename = new SyncRemane(mActivity, mContext, isScreenView);
					rename.execute(params);
				}
				else
					Toast.makeText(mContext, mContext.getString(R.string.msg_input_file_name), Toast.LENGTH_SHORT).show();
			} 
			else if(btnCancel == click) 
				finish();
		}
	};
	
	// FOCUS
		private View.OnFocusChangeListener editTextfocusChangeListener = new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				// SHOW_FORCED keeps the keyboard open until it is toggled off again here or in
				// onDestroy.
				if (hasFocus) 
					inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
				else
					inputManager.toggleSoftInput(0, 0);
			}
		};
}

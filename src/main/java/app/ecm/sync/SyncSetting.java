/*
 * Fetches the storage used by the logged-in user from the server and opens the settings screen
 * with that value as the "UsedSpace" extra. The raw response, with line breaks removed, is passed
 * on as it is. If the request throws before a response is stored, the field keeps its empty
 * default.
 */
package app.ecm.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.ecm.R;
import app.ecm.SettingActivity;
import app.ecm.util.GlobalVariable;
import app.ecm.util.RestClient;

public class SyncSetting extends AsyncTask<String, Long, Boolean> {
   	
    private Context mContext;
    private ProgressDialog mProgressDialog = null;
	private boolean HTTP_OK = false;
	private String UsedSpaceStr = "";
    
    public SyncSetting(Context context) {
        this.mContext = context;
    }
    
    @Override
    protected void onPreExecute() {
    	mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));
        mProgressDialog.setCancelable(false); //not click outside
        mProgressDialog.show();
    }
    
    @Override
    protected Boolean doInBackground(String... args) {
    	RestClient rs = null;
    	// Set to true only after the response has been read and cleaned.
    	Boolean result = false;
    	try {
    		// Request	
    		rs = new RestClient(mContext.getString(R.string.http_docaware));
			rs.AddParam("method", "getUsedSpaceForGoCM");
			rs.AddParam("loadType", "UserManager");
			rs.AddParam("objVersion", "1");
			rs.AddParam("catName", "User");
			rs.AddParam("catPage", "1");
			rs.AddParam("token", "0");
			rs.AddParam("pageName", "");
			rs.AddParam("objId", "502");
			rs.AddParam("username", GlobalVariable.getEmail());

			rs.Execute(RestClient.RequestMethod.POST);
			UsedSpaceStr = rs.getResponse();
			
			// Line breaks are removed anywhere in the response, so a reply ending in a newline
			// arrives without it.
			UsedSpaceStr = UsedSpaceStr.replace("\n", ""); //remove \n

			result = true;
			
			
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {

		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		// The settings screen opens whatever the result, after the dialog is dismissed.
		Intent intent = new Intent(mContext, SettingActivity.class);	
		intent.putExtra("UsedSpace", UsedSpaceStr);
		mContext.startActivity(intent);
	}

}

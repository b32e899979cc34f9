/*
 * Logs the user in on a background thread and, on success, resets local state for the new session
 * and loads the root folder listing. doInBackground posts the credentials, parses the returned
 * root object id, records it in both navigation stacks, stores the credentials, clears the browse
 * and latest caches and fetches the root folder into LIST_TB. onPostExecute then shows a time-out
 * dialog or hands the Boolean result to the opening or login screen, chosen by the flag given to
 * the constructor.
 */
package app.ecm.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.ecm.LoginActivity;
import app.ecm.OpeningActivity;
import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.LatestDataDao;
import app.ecm.db.ObjIdData;
import app.ecm.util.GlobalVariable;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;
import app.ecm.util.UserDefaultData;

import org.apache.http.HttpStatus;

public class SyncLogin extends AsyncTask<String, Long, Boolean> {
	private Context mContext;
	private ProgressDialog mProgressDialog = null;
	private boolean isOpening = false;
   /**
    * Set as soon as the login call returns 200, before parsing, so a later failure in this task
    * still reaches startIntent(false) instead of the time-out dialog.
    */
   private boolean HTTP_OK = false;

	public SyncLogin(Context context, boolean screen) {
		mContext = context;
		isOpening = screen;
	}
	
  @Override
  protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(this.mContext);
    mProgressDialog.setMessage(mContext.getString(R.string.loading));
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
  }
  
  @Override
  protected Boolean doInBackground(String... params) {
		try {
      RestClient client = new RestClient(mContext.getString(R.string.http_docaware));
      client.AddParam("method", "login");
      client.AddParam("mobile_login", "true");
      client.AddParam("objId", "-1");
      client.AddParam("catPage", "-1");
      client.AddParam("objVersion", "-1");
      client.AddParam("catName", "");
      client.AddParam("pageName", "loginJson");
      client.AddParam("token", "-1");
      client.AddParam("layoutType", "tb");
      client.AddParam("login_type", mContext.getString(R.string.login_type));
      // params[0] is the user name, which is also saved as the email; params[1] is the password.
      client.AddParam("name", params[0]);
      client.AddParam("password", params[1]);
      client.Execute(RestClient.RequestMethod.POST);
			if(client.getResponseCode()==HttpStatus.SC_OK) {
				this.HTTP_OK = true;
				String jsontext = client.getResponse();
				String objId = JsonUtil.parseLogin(mContext, jsontext);
				// A blank root id leaves caches and stored credentials untouched, and the task
				// returns false.
				if(!objId.trim().equals("")) {
					// The root id is pushed onto both the OBJID_TB and OBJID_TN stacks, titled
					// with the app name.
					GlobalVariable.OBJID_TB.add(new ObjIdData(objId, mContext.getString(R.string.app_name)));
					GlobalVariable.OBJID_TN.add(new ObjIdData(objId, mContext.getString(R.string.app_name)));
					GlobalVariable.setEmail(params[0]);
					UserDefaultData.setUserDefaultData(this.mContext, UserDefaultData.KEY_EMAIL, params[0]);
					UserDefaultData.setUserDefaultData(this.mContext, UserDefaultData.KEY_PASS, params[1]);
					GlobalVariable.setLayoutFlag("");
					
					//Deleting Old Cached Database
					BrowseDataDao mBrowseDataDao = new BrowseDataDao(this.mContext);
					mBrowseDataDao.open();
					mBrowseDataDao.deleteAll();
					mBrowseDataDao.close();
					
					LatestDataDao mLatestDataDao = new LatestDataDao(this.mContext);
					mLatestDataDao.open();
					mLatestDataDao.deleteAll();
					mLatestDataDao.close();
          
          // The root folder is browsed with the new objId only after the caches are cleared, and
          // its parsed rows replace LIST_TB.
          RestClient mClientRoot = new RestClient(mContext.getString(R.string.http_docaware));
          mClientRoot.AddParam("method", "browse");
          mClientRoot.AddParam("loadType", "ObjectManager");
          mClientRoot.AddParam("objId", objId);
          mClientRoot.AddParam("objVersion", "1");
          mClientRoot.AddParam("catName", "Folder");
          mClientRoot.AddParam("catPage", "1");
          mClientRoot.AddParam("token", "0");
          mClientRoot.AddParam("layoutType", "tb_cover");
          mClientRoot.AddParam("pageName", "browseDocData");
          mClientRoot.Execute(RestClient.RequestMethod.POST);
					jsontext = mClientRoot.getResponse();
					GlobalVariable.LIST_TB=JsonUtil.parseBrowseData(mContext, jsontext, objId, true);
					return true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
  }
  
  @Override
  protected void onPostExecute(Boolean result) {
    if(mProgressDialog!=null) {
      mProgressDialog.dismiss();
    }
    // The success branches cast the context, so it must be an OpeningActivity when isOpening is
    // true and a LoginActivity otherwise.
    if(!this.HTTP_OK) {
			GlobalVariable.setErrorMessage(mContext.getString(R.string.msg_time_out_content));
			ShowDialog mShowDialog = new ShowDialog(mContext);
			mShowDialog.errorMessage(mContext.getString(R.string.msg_time_out_title));
			// Only the opening flow moves on to LoginActivity after the error dialog; from the
			// login screen the user stays where they are.
			if(isOpening) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
    } else if(isOpening) {
			((OpeningActivity)mContext).startIntent(result);
		} else {
			((LoginActivity)mContext).startIntent(result);
		}
  }
}

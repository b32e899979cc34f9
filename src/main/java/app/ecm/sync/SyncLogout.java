/*
 * Sends a log-off request in the background and, once it has been sent without an exception, wipes
 * the local session: cached tables, files in internal storage, globals and stored credentials. It
 * then starts the login screen and finishes the tab activity.
 */
package app.ecm.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.ecm.LoginActivity;
import app.ecm.R;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.FavoritesDao;
import app.ecm.db.LatestDataDao;
import app.ecm.util.FileUtil;
import app.ecm.util.GlobalVariable;
import app.ecm.util.RestClient;
import app.ecm.util.UserDefaultData;

import java.io.File;

public class SyncLogout extends AsyncTask<String, Long, Boolean> {
	private Context mContext;
	private ProgressDialog mProgressDialog = null;

	public SyncLogout(Context context) {
		mContext = context;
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
      client.AddParam("method", "logoff");
      client.AddParam("logout_type", "tb");
      client.AddParam("objVersion", "-1");
      client.AddParam("catName", "");
      client.AddParam("catPage", "-1");
      client.AddParam("token", "-1");
      client.AddParam("pageName", "-1");
      client.AddParam("objId", "-1");
      client.AddParam("loadType", "-1");
      client.Execute(RestClient.RequestMethod.POST);
			// True only means the request ran without throwing; the response code and body are not
			// checked.
			return true;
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
    // On false the dialog is just dismissed, and all local data and stored credentials stay in
    // place.
    if(result) {
		//Deleting Old Cached Database
		BrowseDataDao mBrowseDataDao = new BrowseDataDao(mContext);
		mBrowseDataDao.open();
		mBrowseDataDao.deleteAll();
		mBrowseDataDao.close();
		LatestDataDao mLatestDataDao = new LatestDataDao(mContext);
		mLatestDataDao.open();
		mLatestDataDao.deleteAll();
		mLatestDataDao.close();
		FavoritesDao mFavoritesDao = new FavoritesDao(mContext);
		mFavoritesDao.open();
		mFavoritesDao.deleteAll();
		mFavoritesDao.close();
		deleteFilesInFolder();
		GlobalVariable.ClearData();
		UserDefaultData.setUserDefaultData(mContext, UserDefaultData.KEY_EMAIL, "");
		UserDefaultData.setUserDefaultData(mContext, UserDefaultData.KEY_PASS, "");
		UserDefaultData.setUserDefaultData(mContext, UserDefaultData.KEY_PARENTID, "");
		FileUtil.trimCache(mContext);
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
       	// The tab activity is finished after LoginActivity has been started, so the login screen
       	// is what remains.
       	GlobalVariable.getTabActivity().finish();
    }
  }
  
  /**
   * Deletes each direct entry of the app's internal files directory; File.delete does not remove a
   * directory that still has contents.
   */
  public void deleteFilesInFolder() {
		final File folder = new File(mContext.getFilesDir().getPath());
	  for (final File fileEntry : folder.listFiles()) {
	            fileEntry.delete();
	    }
	}
}

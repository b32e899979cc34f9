/*
 * Renames a document on the server in the background, then copies the new name into three local
 * tables and into the in-memory lists of the tab screens. onPreExecute shows a progress dialog
 * that can't be dismissed, and doInBackground posts the update. Only when the response parses as
 * success does it write the name through the browse, latest and favorites DAOs. onPostExecute then
 * renames the current tab's entry by list position and the other lists' entries by object id. The
 * fields objId, filename and position are filled on the worker thread and read afterwards on the
 * main thread.
 */
package app.ecm.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.ecm.FavoritesActivity;
import app.ecm.LatestActivity;
import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.ThumbnailActivity;
import app.ecm.TreasureBoxActivity;
import app.ecm.ViewFileActivity;
import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.FavoritesDao;
import app.ecm.db.LatestDataDao;
import app.ecm.util.GlobalVariable;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

import java.util.List;

public class SyncRemane extends AsyncTask<String, Long, Boolean>{
   	
	private Activity mActivity;
    private Context mContext;
    private ProgressDialog mProgressDialog = null;
   	/**
   	 * When true, the name shown on the file view screen is also replaced after a successful
   	 * rename.
   	 */
   	private boolean isScreenView;
   	private String objId = "";
   	private String filename = "";
   	/**
   	 * Index into the current tab's list, parsed from args[4]; that list is updated by this index,
   	 * not by searching for the id.
   	 */
   	private int position = 0;
   	
   	/**
   	 * activity is finished after a success; context hosts the dialog, resource strings and the
   	 * DAOs.
   	 */
   	public SyncRemane(Activity activity, Context context, boolean _isScreenView) {
   		this.mActivity = activity;
        this.mContext = context;
        this.isScreenView = _isScreenView;
    }
      
    @Override
    protected void onPreExecute() {
    	mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));
        mProgressDialog.setCancelable(false); //not click outside
        mProgressDialog.show();
    }
    
    // args: objId, parentId, new name, catName, list position
    @Override
    protected Boolean doInBackground(String... args) {
    	RestClient rs = null;
    	try {
			
    		String jsontext = "";
    		rs = new RestClient(mContext.getString(R.string.http_tb_request));
			rs.AddParam("method", "browseGeneralUpdate");
			rs.AddParam("objIds", "");
			rs.AddParam("objVersion", "1");
			rs.AddParam("catName", args[3]);
			rs.AddParam("catPage", "1");
			rs.AddParam("token", "0");
			rs.AddParam("childCount", "0");
			rs.AddParam("pageName", "TBJson");
			rs.AddParam("loadType", "ObjectManager");
			rs.AddParam("objId", args[0]);
			rs.AddParam("parentId", args[1]);
			rs.AddParam("name", args[2]);
			rs.AddParam("classification", "");
			rs.AddParam("keywords", "");
			rs.AddParam("comment", "");	
			rs.AddParam("searchFlag", "searchable");	
			
			objId = args[0];
			filename = args[2];
			// A non-numeric args[4] throws NumberFormatException here, before any request is sent,
			// and the catch below turns it into a false result.
			position = Integer.valueOf(args[4]);
			
			rs.Execute(RestClient.RequestMethod.POST);
			jsontext = rs.getResponse();
			
			Log.v("Rename", "jsontext="+jsontext);
			// Local tables change only after the server confirms, so a failed response leaves
			// every stored name as it was.
			if (JsonUtil.parseData(mContext, jsontext)){
				
				//update data 
				BrowseDataDao dBDao = new BrowseDataDao(mContext);
				dBDao.open();
				// Each DAO gets the whole args array, in the order listed above doBackground.
				dBDao.updateRename(args);
				dBDao.close();
				
				LatestDataDao latestDataDao = new LatestDataDao(mContext);
				latestDataDao.open();
				latestDataDao.updateRename(args);
				latestDataDao.close();
				
				FavoritesDao favDao = new FavoritesDao(mContext);
				favDao.open();
				favDao.updateRename(args);
				favDao.close();
				
				return true;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception or on a response that doesn't parse as success; onPostExecute
        // then shows the rename failure dialog.
        return false;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {

		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (!result) {
			ShowDialog show = new ShowDialog(mContext);
			show.renameFileFailure();
		} else {
			// The lists belong to the screens, so they change here on the main thread.
			//rename file in the current tab and in the other lists
			switch (GlobalVariable.getCurrentTab()) {
				case GlobalVariable.TAB_TREASURE_BOX:
					((TreasureBoxActivity) TreasureBoxActivity.mContext).updateFileName(position, filename);
					rename (objId,filename, GlobalVariable.LIST_LATEST);
					rename (objId,filename, GlobalVariable.LIST_FAV);
					rename (objId,filename, GlobalVariable.LIST_TN);
					break;
				case GlobalVariable.TAB_LATEST: 
					((LatestActivity) LatestActivity.mContext).updateFileName(position, filename);
					rename (objId,filename, GlobalVariable.LIST_TB);
					rename (objId,filename, GlobalVariable.LIST_FAV);
					rename (objId,filename, GlobalVariable.LIST_TN);
					break;
				case GlobalVariable.TAB_FAVORITES: 
					((FavoritesActivity) FavoritesActivity.mContext).updateFileName(position, filename);
					rename (objId,filename, GlobalVariable.LIST_TB);
					rename (objId,filename, GlobalVariable.LIST_LATEST);
					rename (objId,filename, GlobalVariable.LIST_TN);
					break;
				case GlobalVariable.TAB_THUMBNAIL:
					((ThumbnailActivity) ThumbnailActivity.mContext).updateFileName(position, filename);
					rename (objId,filename, GlobalVariable.LIST_TB);
					rename (objId,filename, GlobalVariable.LIST_LATEST);
					rename (objId,filename, GlobalVariable.LIST_FAV);
					break;
				default:
					break;
			}
			if (isScreenView) //Rename in ViewFileActivity Screen
				((ViewFileActivity) ViewFileActivity.mContext).setFileName(filename);
			// The starting screen closes only on success; after a failure it stays open so the
			// user can retry.
			mActivity.finish();
		}
	}
    
    /**
     * Scans linearly and compares trimmed ids, so " 42" matches "42". It stops at the first match,
     * so with duplicate ids only the first entry is renamed. With no match the list is left
     * unchanged.
     */
    private void rename (String objId, String filename, List<BrowseList> obj) {
    	for (int i=0; i<obj.size(); i++){
    		if (obj.get(i).getObjId().trim().equals(objId.trim())){
    			obj.get(i).setFileName(filename);
    			break;
    		}
    	}
   	}
    
}

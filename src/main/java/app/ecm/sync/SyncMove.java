/*
 * Moves one or more documents to another folder on the server in the background, then mirrors the
 * move locally. doInBackground sends the move request and, when the response parses as success,
 * points each moved id at the destination in the browse, latest and favorites tables and in
 * LIST_LATEST and LIST_FAV, dropping moved rows from LIST_TB and LIST_TN. onPostExecute refreshes
 * whichever list screens are open, using the destination id and name saved in fields, and closes
 * the move screen.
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
import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.FavoritesDao;
import app.ecm.db.LatestDataDao;
import app.ecm.db.ObjIdData;
import app.ecm.util.GlobalVariable;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

import java.net.URLEncoder;
import java.util.List;

public class SyncMove extends AsyncTask<String, Long, Boolean> {
	private Context mContext;
	private Activity mActivity;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Written in doInBackground and read in onPostExecute to reload the destination folder;
	 * AsyncTask makes those writes visible on the UI thread.
	 */
	private String destObjId = "";
	private String destFolderName = "";
	private String parentId = "";
	
	public SyncMove(Activity activity, Context context) {
		mActivity = activity;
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
		//params[0]: fileObjID
		//params[1]: FileName
		//params[2]: Parent FolderObjID
		//params[3]: Parent FolderName
		//params[4]: Source Parent ID
		
		String objIds = params[0];
		String filenames = params[1];
		// split drops trailing empty strings, so "12," yields one id; then objIds and names are
		// sent empty and the single id and name go in objId and name with commas removed. With
		// "12,34" the full lists are sent and objId takes "12".
		String[] array_objIds = params[0].split(",");
		String[] array_names = params[1].split(",");
		String objId = "";
		String filename = "";
		
		if(array_objIds.length==1) {
			objIds = "";
			filenames = "";
			objId = params[0].replace(",", "");
			filename = params[1].replace(",", "");
		} else {
			objId = array_objIds[0];
			filename = array_names[0];
		}
		
		destObjId=params[2];
		destFolderName=params[3];
		parentId=params[4];
		
		Log.v("SyncMove", "GlobalVariable.getParentId="+GlobalVariable.getParentId());
		try {	
			new RestClient(mContext.getString(R.string.http_tb_request));
			RestClient client = new RestClient(mContext.getString(R.string.http_tb_request));		
			client.AddParam("method", "move");
			client.AddParam("objIds", objIds);
      client.AddParam("names", filenames);
			client.AddParam("objVersion", "1");
			client.AddParam("catName", "File");
			client.AddParam("catPage", "1");
			client.AddParam("token", "0");
			client.AddParam("size", "0");
			client.AddParam("pageName", "TBJson");
			client.AddParam("destObjVersion", "1");
			client.AddParam("destCatName", "Folder");
			client.AddParam("destCatPage", "1");
			client.AddParam("destObjId", params[2]);
			client.AddParam("destName", params[3]);
			client.AddParam("parentId", parentId);
			client.AddParam("objId", objId);
      client.AddParam("name", URLEncoder.encode(filename, "UTF-8"));
			client.Execute(RestClient.RequestMethod.POST);
			String jsontext = client.getResponse();
			// The local copies change only when the response parses as success; otherwise the task
			// returns false and nothing local is touched.
			if(JsonUtil.parseData(mContext, jsontext)) {
				BrowseDataDao mBrowseDataDao = new BrowseDataDao(mContext);
				LatestDataDao mLatestDataDao = new LatestDataDao(mContext);
				FavoritesDao mFavoritesDao = new FavoritesDao(mContext);
				mBrowseDataDao.open();
				mLatestDataDao.open();
				mFavoritesDao.open();
				// Every id from the split list is updated, so a move of several files changes each
				// of them, not only the id sent in objId.
				for(String strObjId : array_objIds) {					
					mBrowseDataDao.updateFileMove(strObjId, params[2]);
					mLatestDataDao.updateFileMove(strObjId, params[2]);
					mFavoritesDao.updateFileMove(strObjId, params[2]);
					
					updateRow(strObjId, params[2], GlobalVariable.LIST_LATEST);
					updateRow(strObjId, params[2], GlobalVariable.LIST_FAV);
					// Rows in LIST_LATEST and LIST_FAV stay and get the new parent, while LIST_TB
					// and LIST_TN lose the moved row unless it already has the destination as its
					// parent.
					deleteRow(strObjId, params[2], GlobalVariable.LIST_TB);					
					deleteRow(strObjId, params[2], GlobalVariable.LIST_TN);
				}
				mBrowseDataDao.close();
				mLatestDataDao.close();
				mFavoritesDao.close();
				Log.v("SyncMove", "jsontext="+jsontext);
				Log.v("SyncMove", "parentId="+parentId);
				return true;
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
    if(result) {
    	if(TreasureBoxActivity.mContext!=null) {
    		((TreasureBoxActivity)TreasureBoxActivity.mContext).loadFolder(destObjId, destFolderName);
        	// When TreasureBoxActivity.mContext is set, OBJID_TB is rebuilt entry by entry as a
        	// copy of OBJID_MOVE after the destination folder is loaded.
        	GlobalVariable.OBJID_TB.clear();
        	for(int i=0; i<GlobalVariable.OBJID_MOVE.size(); i++) {
        		GlobalVariable.OBJID_TB.add(new ObjIdData(GlobalVariable.OBJID_MOVE.get(i).getObjId(), 
        												  GlobalVariable.OBJID_MOVE.get(i).getTitle()));
        	}
		}
		if(LatestActivity.mContext!=null) {
			((LatestActivity)LatestActivity.mContext).updateListView(GlobalVariable.LIST_LATEST);
		}
		if(FavoritesActivity.mContext!=null) {
			((FavoritesActivity)FavoritesActivity.mContext).updateListView(GlobalVariable.LIST_FAV);
		}
		if(ThumbnailActivity.mContext!=null) {
			((ThumbnailActivity)ThumbnailActivity.mContext).updateListView(GlobalVariable.LIST_TN);
		}
		// The move screen closes only on success; on failure it stays open behind the error
		// dialog.
		mActivity.finish();		
    } else {
    		ShowDialog mShowDialog = new ShowDialog(mContext);
    		GlobalVariable.setErrorMessage(mContext.getString(R.string.msg_file_move_errors_content));
    		mShowDialog.errorMessage(mContext.getString(R.string.msg_file_move_errors));
    }
  }
  
	/**
	 * Sets the parent of the first row whose trimmed id equals ObjId; a null or empty list is
	 * skipped.
	 */
	private void updateRow(String ObjId, String parentId, List<BrowseList> obj) {
		 if(obj!=null) {
				if(obj.size()>0) {
					for(int i=0; i<obj.size(); i++) {
						if(obj.get(i).getObjId().trim().equals(ObjId)) {
							obj.get(i).setParentId(parentId);
							break;
						}
					}
				}
			}
	}
  
	/**
	 * Removes at most the first row with a matching trimmed id whose trimmed parent differs from
	 * destObjId; the break ends the loop right after remove, so the shifted indices are never
	 * read.
	 */
	private void deleteRow(String objId, String destObjId, List<BrowseList> obj) {
		for(int i=0; i< obj.size(); i++) {
			if(obj.get(i).getObjId().trim().equals(objId.trim())) {
				if(!obj.get(i).getParentId().trim().equals(destObjId.trim())) {
					obj.remove(i);
					break;
				}
			}
		}
	}	
}

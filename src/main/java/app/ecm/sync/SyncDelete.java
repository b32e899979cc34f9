/*
 * Deletes one or more objects on the server and, if the server accepts, removes them from the
 * local tables, their cached png files and the in-memory lists the screens show. objId_file is a
 * comma-separated id list sent as objIds, while parentId is sent as both parentId and objId.
 * onPreExecute first loads any empty shared list from the database so rows can be removed from it.
 * onPostExecute then refreshes each activity whose static mContext is set and closes the file
 * viewer when it started the delete. Failure shows a delete-error dialog.
 */
package app.ecm.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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

import java.io.File;
import java.util.List;

import org.apache.http.HttpStatus;

public class SyncDelete extends AsyncTask<String, Long, Boolean>  {
	private Context mContext;
	private String objId_file = "";
	private String parentId = "";
	private String objId = "";
	/**
	 * True when started from the file viewer: the dialog uses mContext and the viewer is finished
	 * after a successful delete; otherwise the dialog uses the tab context.
	 */
	private boolean SCREEN_VIEW = false;
	private ProgressDialog mProgressDialog = null;
	
	public SyncDelete(Context context, String _objId_file, String parentId, boolean screen) {
		this.mContext = context;
		this.objId_file = _objId_file;
		this.parentId = parentId;
		this.SCREEN_VIEW = screen;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the request, so LIST_TB, LIST_FAV and LIST_TN are filled
		// before doInBackground edits them.
		refreshAllList();
		if (SCREEN_VIEW) {
	        mProgressDialog = new ProgressDialog(mContext);
		} else {
	        mProgressDialog = new ProgressDialog(GlobalVariable.getTabContext());
		}
		
		mProgressDialog.setMessage(mContext.getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			RestClient client = new RestClient(mContext.getString(R.string.http_tb_request));
            client.AddParam("method", "delete");
            client.AddParam("objIds", objId_file);
            client.AddParam("objVersion", "1");
            client.AddParam("catName", "Folder");
            client.AddParam("catPage", "1");
            client.AddParam("token", "0"); 
            client.AddParam("deleteType", "self");
            client.AddParam("pageName", "TBJson");
            client.AddParam("loadType", "ObjectManager");
            client.AddParam("parentId", parentId);
            objId = objId_file.split(",")[0];
            client.AddParam("objId", parentId);
            client.Execute(RestClient.RequestMethod.POST);
		    
		    // Only an HTTP 200 reply whose body passes JsonUtil.parseData counts as deleted;
		    // anything else returns false without touching local data.
		    if (client.getResponseCode() == HttpStatus.SC_OK) {
		    	String jsontext = client.getResponse();	
	            if (JsonUtil.parseData(mContext, jsontext)) {
	        		String[] objIds = objId_file.split(",");
	                BrowseDataDao dao = new BrowseDataDao(mContext);
	                LatestDataDao lat = new LatestDataDao(mContext);
	                FavoritesDao fav = new FavoritesDao(mContext);
	                try {
	                	dao.open();
	                	lat.open();
	                	fav.open();
	                	// Each id is removed from the three tables, its icon file and all four
	                	// shared lists, in that order.
	                	for (String value : objIds) {
	                		dao.deleteById(value);
	                		lat.deleteById(value);
	                		fav.deleteById(value);
	                		deleteFile(value);
	                		deleteRow(value, GlobalVariable.LIST_TB);
	                		deleteRow(value, GlobalVariable.LIST_LATEST);
	                		deleteRow(value, GlobalVariable.LIST_FAV);
	                		deleteRow(value, GlobalVariable.LIST_TN);
	                	}
	                } finally {
	                	dao.close();
	                	lat.close();
	                	fav.close();
	                }
	                return true;
	            }
		    }
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (result) {
			if (TreasureBoxActivity.mContext != null) {
				((TreasureBoxActivity)TreasureBoxActivity.mContext).updateListView(GlobalVariable.LIST_TB);
			}
			if (LatestActivity.mContext != null) {
				((LatestActivity)LatestActivity.mContext).updateListView(GlobalVariable.LIST_LATEST);
			}
			if (FavoritesActivity.mContext != null) {
				((FavoritesActivity)FavoritesActivity.mContext).updateListView(GlobalVariable.LIST_FAV);
			}
			if (ThumbnailActivity.mContext != null) {
				((ThumbnailActivity)ThumbnailActivity.mContext).updateListView(GlobalVariable.LIST_TN);
			}
			if (SCREEN_VIEW) {
				ViewFileActivity.mActivity.finish();
			}
		} else {
			ShowDialog dialog = new ShowDialog(mContext);
			dialog.deleteError();
		}
	} 
	
	/**
	 * Removes the cached icon stored as the id plus .png in the app's files directory, if it
	 * exists.
	 */
	private void deleteFile(String objId) {
        File file = new File(mContext.getFilesDir().getPath() + "/" + objId + ".png");
        if (file.exists()) {
        	file.delete();
        }
	}
	
	/**
	 * Removes only the first row whose trimmed objId equals the trimmed id, then stops; trimming
	 * both sides lets padded ids match.
	 */
	private void deleteRow(String objId, List<BrowseList> obj) {
		for (int i = 0; i < obj.size(); i++) {
			if (obj.get(i).getObjId().trim().equals(objId.trim())) {
				obj.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Loads LIST_TB and LIST_TN from the parentId folder in BrowseDataDao and LIST_FAV from
	 * FavoritesDao, but only when a list is null or empty, so lists already on screen are kept.
	 */
	private void refreshAllList() {
        BrowseDataDao dao = new BrowseDataDao(mContext);
        FavoritesDao fav = new FavoritesDao(mContext);

        if (GlobalVariable.LIST_TB == null || GlobalVariable.LIST_TB.size() == 0) {
            dao.open();
            GlobalVariable.LIST_TB = dao.findAll(parentId, true);
            dao.close();
        }
        if (GlobalVariable.LIST_FAV == null || GlobalVariable.LIST_FAV.size() == 0) {
            fav.open();
            GlobalVariable.LIST_FAV = fav.findAll();
            fav.close();
        }
        if (GlobalVariable.LIST_TN == null || GlobalVariable.LIST_TN.size() == 0) {
            dao.open();
            GlobalVariable.LIST_TN = dao.findAll(parentId, true);
            dao.close();
        }
	}

}

/*
 * Creates a folder on the server under the folder objId, then re-reads that parent folder's
 * listing and hands it to whichever screen started the request. Both requests are background POSTs
 * to the http_docaware endpoint, and the second is sent only when JsonUtil.parseData accepts the
 * reply to the first. doInBackground stores the refreshed list in a GlobalVariable list
 * (LIST_MOVE, LIST_TB or LIST_TN). onPostExecute reads that list back, binds it to the matching
 * activity and finishes the calling activity. A non-cancelable progress dialog covers the whole
 * run.
 */
package app.ecm.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.ecm.MoveActivity;
import app.ecm.R;
import app.ecm.ThumbnailActivity;
import app.ecm.TreasureBoxActivity;
import app.ecm.util.GlobalVariable;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

public class SyncAddFolder extends AsyncTask<String, Long, Boolean>  {
	private Context mContext;
	private Activity mActivity;
	private String objId = "";
	private String folder_name = "";
	/**
	 * When true, the result goes to the move screen instead of the tab screens.
	 */
	private boolean callScreen = false;
	private ProgressDialog mProgressDialog = null;
	
	public SyncAddFolder(Activity activity, Context context, String _objId, String _folder_name, boolean _callScreen) {
		this.mActivity = activity;
		this.mContext = context;
		this.objId = _objId;
		this.folder_name = _folder_name;
		this.callScreen = _callScreen;
	}

	@Override
	protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Any exception from either request or from parsing is printed and makes the task return
		// false, so the calling activity stays open.
		try {
			RestClient client = new RestClient(mContext.getString(R.string.http_docaware));
            client.AddParam("method", "addObject");
            client.AddParam("loadType", "ObjectManager");
            client.AddParam("size", "0");
            client.AddParam("objVersion", "1");
            client.AddParam("catName", "Folder");
            client.AddParam("newCatName", "Folder");
            client.AddParam("catPage", "1");
            client.AddParam("token", "0"); 
            client.AddParam("pageName", "TBJson");
            client.AddParam("objId", objId);
            client.AddParam("name", folder_name);
            client.AddParam("searchFlag", "searchable");
            client.AddParam("layoutFlag", GlobalVariable.getLayoutFlag());
            client.Execute(RestClient.RequestMethod.POST);
		    
            String jsontext = client.getResponse();	
            if (JsonUtil.parseData(mContext, jsontext)) {
    			// Re-browses objId, the same folder id sent to addObject, so the screen shows that
    			// folder's current contents.
    			RestClient client1 = new RestClient(mContext.getString(R.string.http_docaware));
                client1.AddParam("method", "browse");
                client1.AddParam("loadType", "ObjectManager");
                client1.AddParam("objId", objId);
                client1.AddParam("objVersion", "1");
                client1.AddParam("catName", "Folder");
                client1.AddParam("catPage", "1");
                client1.AddParam("token", "0"); 
                client1.AddParam("layoutType", "tb_cover");
                client1.AddParam("pageName", "browseDocData");
                client1.Execute(RestClient.RequestMethod.POST);
    		    
                jsontext = client1.getResponse();	
                // callScreen selects the move screen's list. Otherwise the current tab picks the
                // list, and any tab other than the folder and thumbnail tabs gets no list update
                // while the task still returns true.
                if (callScreen) {
                	GlobalVariable.LIST_MOVE = JsonUtil.parseBrowseData(mContext, jsontext, objId, false);
                } else {
    				switch (GlobalVariable.getCurrentTab()) {
					case GlobalVariable.TAB_TREASURE_BOX: 
						GlobalVariable.LIST_TB = JsonUtil.parseBrowseData(mContext, jsontext, objId, true);
						break; 
					case GlobalVariable.TAB_THUMBNAIL: 
						GlobalVariable.LIST_TN = JsonUtil.parseBrowseData(mContext, jsontext, objId, true); 
						break;
					}
                }
                return true;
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
		// On false nothing is rebound and mActivity stays open; only the dialog is closed. Each
		// branch casts that activity's static mContext, so the activity must have set it before
		// this runs.
		if (result) {
            if (callScreen) {
            	((MoveActivity)MoveActivity.mContext).setAdapter();
            } else {
				switch (GlobalVariable.getCurrentTab()) {
				case GlobalVariable.TAB_TREASURE_BOX: 
					((TreasureBoxActivity)TreasureBoxActivity.mContext).setAdapter(GlobalVariable.LIST_TB); 
					break;
				case GlobalVariable.TAB_THUMBNAIL: 
					((ThumbnailActivity)ThumbnailActivity.mContext).setAdapter(GlobalVariable.LIST_TN); 
					break;
				}
            }
            // Finished only after the list is rebound, closing the screen that asked for the new
            // folder.
            mActivity.finish();
		}
	}

}

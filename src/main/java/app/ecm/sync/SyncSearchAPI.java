/*
 * Runs a simple keyword search on the server under the current parent folder and hands the results
 * to whichever tab is showing. The progress dialog and the no-record dialog use the tab context
 * from GlobalVariable. The request and the hand-off use mContext, which must be the current tab's
 * activity, or the cast in onPostExecute throws ClassCastException.
 */
package app.ecm.sync;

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
import app.ecm.util.GlobalVariable;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

import java.util.ArrayList;
import java.util.List;

public class SyncSearchAPI extends AsyncTask<String, Long, List<BrowseList>> {
   	
    private Context mContext;
    private ProgressDialog mProgressDialog = null;
    private String keyword = "";
    
    public SyncSearchAPI(Context context, String _keyword) {
        this.mContext = context;
        keyword = _keyword;
    }
    
    @Override
    protected void onPreExecute() {
    	mProgressDialog = new ProgressDialog(GlobalVariable.getTabContext());
        mProgressDialog.setMessage(GlobalVariable.getTabContext().getString(R.string.loading));
        mProgressDialog.setCancelable(false); //not click outside
        mProgressDialog.show();
    }
    
    @Override
    protected List<BrowseList> doInBackground(String... args) {
    	RestClient rs = null;
    	// Starts as an empty list, so an exception before parsing still returns a non-null list,
    	// which onPostExecute treats as no records.
    	List<BrowseList> list1 = new ArrayList<BrowseList>();
    	
    	try {
    		rs = new RestClient(mContext.getString(R.string.http_tb_request));
			rs.AddParam("method", "search");
			rs.AddParam("searchType", "simpleSearch");
			rs.AddParam("objVersion", "1");
			rs.AddParam("catName", "Folder");
			rs.AddParam("catPage", "1");
			rs.AddParam("token", "0");
			rs.AddParam("pageName", "searchJson");
			// The search scope comes from GlobalVariable, not from the task arguments; args is not
			// read.
			rs.AddParam("objId", GlobalVariable.getParentId());
			rs.AddParam("srchStr", keyword);
			
			rs.Execute(RestClient.RequestMethod.POST);
			String jsontext = rs.getResponse();
			
			Log.v("SyncSearchAPI", "jsontext="+jsontext);
			list1 = JsonUtil.parseSearchData(mContext, jsontext);
			
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list1;
    }
    
    @Override
    protected void onPostExecute(List<BrowseList> result) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		//Load success
		if (result != null && result.size() >0) {
			switch (GlobalVariable.getCurrentTab()) {
				case GlobalVariable.TAB_TREASURE_BOX:
					((TreasureBoxActivity) mContext).setAdapterSearch(result);
					break;
				case GlobalVariable.TAB_LATEST: 
					((LatestActivity) mContext).setAdapterSearch(result);
					break;
				case GlobalVariable.TAB_FAVORITES:
					((FavoritesActivity) mContext).setAdapterSearch(result);
					break;
				case GlobalVariable.TAB_THUMBNAIL: 
					((ThumbnailActivity) mContext).setAdapterSearch(result);
					break;
				default:
					break;
			}
		} else {
			ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
			show.notRecord(mContext.getString(R.string.search));
		}
    }

}

/*
 * Loads one page of a folder's contents from the server in the background and binds the parsed
 * list to the current tab's activity. The folder id comes in as the first execute argument, and
 * the page number comes from GlobalVariable.getCurrentPage(). doInBackground writes two flags,
 * isConnected and repeatLogin. onPostExecute uses them to choose between a network-settings
 * dialog, a repeat-login message or the list update.
 */
package app.ecm.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.ThumbnailActivity;
import app.ecm.TreasureBoxActivity;
import app.ecm.data.BrowseList;
import app.ecm.db.LatestDataDao;
import app.ecm.util.GlobalVariable;
import app.ecm.util.HttpUtil;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

import java.util.ArrayList;
import java.util.List;

public class SyncBrowseData extends AsyncTask<String, Long, List<BrowseList>>  {
	private Context mContext;
	private boolean isConnected = false;
	private boolean repeatLogin = false;
	private ProgressDialog mProgressDialog = null;
	
	public SyncBrowseData(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		// While more data is being appended (LOADMOREDATA), no dialog is shown, so the field stays
		// null and onPostExecute skips dismissing it.
		if (!GlobalVariable.LOADMOREDATA) {
	        mProgressDialog = new ProgressDialog(GlobalVariable.getTabContext());
			mProgressDialog.setMessage(GlobalVariable.getTabContext().getString(R.string.loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected List<BrowseList> doInBackground(String... params) {
		// Starts as an empty list, which is what is returned when there is no connection or the
		// request throws before parsing.
		List<BrowseList> object= new ArrayList<BrowseList>();
		if (HttpUtil.isConnected(mContext)) {
			isConnected = true;
			try {
				RestClient client = new RestClient(mContext.getString(R.string.http_docaware));
	            client.AddParam("method", "browse");
	            client.AddParam("loadType", "ObjectManager");
	            client.AddParam("objId", params[0]);
	            client.AddParam("objVersion", "1");
	            client.AddParam("catName", "Folder");
	            client.AddParam("catPage", "1");
	            client.AddParam("token", "0"); 
	            client.AddParam("layoutType", "tb_cover");
	            client.AddParam("page", GlobalVariable.getCurrentPage() + "");
	            client.AddParam("pageName", "browseDocData");
	            client.Execute(RestClient.RequestMethod.POST);
			    
	            String jsontext = client.getResponse();	
	            // A reply containing tb_login marks the session as needing a new login; the reply
	            // is still parsed, but onPostExecute then shows the message instead of the list.
	            if (jsontext.contains("tb_login")) {
	            	repeatLogin = true;
	            }
	            object = JsonUtil.parseBrowseData(mContext, jsontext, params[0], true);
	            LatestDataDao dao = new LatestDataDao(mContext);
	            dao.open();
	            dao.findAllById(params[0], object);
	            dao.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	@Override
	protected void onPostExecute(List<BrowseList> object) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The network dialog appears only while getShowAlertNetwork is true, and the flag is
		// cleared here before showing, so repeated offline runs show it once.
		if (!isConnected) {
			if (GlobalVariable.getShowAlertNetwork()) {
				GlobalVariable.setShowAlertNetwork(false);
				ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
				show.settingNetwork();
			}
		} else if (repeatLogin) {
			ShowDialog dialog = new ShowDialog(GlobalVariable.getTabContext());
			dialog.showRepeatLoginMessage("", mContext.getString(R.string.msg_repeat_login));
		} else {
			switch (GlobalVariable.getCurrentTab()) {
			case GlobalVariable.TAB_TREASURE_BOX: ((TreasureBoxActivity)mContext).setAdapter(object); break;
			case GlobalVariable.TAB_THUMBNAIL: ((ThumbnailActivity)mContext).setAdapter(object); break;
			}
		}
	}

}

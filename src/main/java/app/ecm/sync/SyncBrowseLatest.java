/*
 * Builds the grouped list for the latest-items screen, either from recent objects fetched from the
 * server or from the ones stored locally. With isLoad true, a browse request is sent, each
 * returned item is written through LatestDataDao, and the table is read back; otherwise the table
 * is read directly. The items are copied into GlobalVariable.LIST_LATEST with a header row before
 * each change of the year-month prefix of createdDate. onPostExecute binds that global list to
 * LatestActivity rather than using the task's result.
 */
package app.ecm.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.ecm.LatestActivity;
import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.data.BrowseList;
import app.ecm.db.LatestDataDao;
import app.ecm.util.GlobalVariable;
import app.ecm.util.HttpUtil;
import app.ecm.util.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncBrowseLatest extends AsyncTask<String, Long, List<BrowseList>>  {
	private Context mContext;
	private boolean isConnected = false;
	private ProgressDialog mProgressDialog = null;
	/**
	 * True fetches from the server first; false only reads the local table.
	 */
	private boolean isLoad = false;

	public SyncBrowseLatest(Context context, boolean load) {
		this.mContext = context;
		this.isLoad = load;
	}

	@Override
	protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(GlobalVariable.getTabContext());
		mProgressDialog.setMessage(GlobalVariable.getTabContext().getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected List<BrowseList> doInBackground(String... params) {
		List<BrowseList> object = null;		
		if (HttpUtil.isConnected(mContext)) {
			isConnected = true;
			try {
				object = new ArrayList<BrowseList>();
				if(isLoad){
					RestClient client = new RestClient(mContext.getString(R.string.http_docaware));
		            client.AddParam("method", "browse");
		            client.AddParam("objId", GlobalVariable.getParentId());
		            client.AddParam("catPage", "1");
		            client.AddParam("objVersion", "1");
		            client.AddParam("catName", "Folder");
		            client.AddParam("pageName", "browseDocData");
		            client.AddParam("token", "0");
		            client.AddParam("layoutType", "");
		            client.AddParam("loadType", "ObjectManager");
		            client.AddParam("recentRootId", GlobalVariable.getParentId());
		            client.Execute(RestClient.RequestMethod.POST);
				    
		            String jsontext = client.getResponse();
		            Log.v("SyncBrowseLatest", "jsontext=" + jsontext);
		            object = parseBrowseData(mContext, jsontext);
				}else{
					LatestDataDao dao = new LatestDataDao(mContext);
					dao.open();
					object = dao.findAll();
					dao.close();
				}
				// insert a month header row before each new year-month group
				GlobalVariable.SIZE_LIST_LATEST = object.size();
				if (GlobalVariable.SIZE_LIST_LATEST > 0) {
					GlobalVariable.LIST_LATEST = new ArrayList<BrowseList>();
					// A header is inserted whenever the six-character prefix differs from the
					// previous item's, so items must arrive ordered by date for each month to get
					// a single header.
					String showtime = "";
					for (BrowseList browseList : object) {
						String yearmonth = browseList.getCreatedDate().trim().substring(0, 6);
						if (!showtime.equals(yearmonth)) {
							showtime = yearmonth;
							// Header rows get setShowTime(true) and empty ids and catName, and
							// their file name holds the label from getShowTime.
							BrowseList browse =  new BrowseList();
							browse.setFileName(this.getShowTime(browseList.getCreatedDate()));
							browse.setShowTime(true);
							browse.setParentId("");
							browse.setObjId("");
							browse.setCatName("");
							GlobalVariable.LIST_LATEST.add(browse);
						}
						GlobalVariable.LIST_LATEST.add(browseList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The list reaches the screen through GlobalVariable.LIST_LATEST, not through this return
		// value.
		return null;
	}

	@Override
	protected void onPostExecute(List<BrowseList> object) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (!isConnected) {
			if (GlobalVariable.getShowAlertNetwork()) {
				GlobalVariable.setShowAlertNetwork(false);
				ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
				show.settingNetwork();
			}
		} else {
			((LatestActivity)mContext).setAdapter(GlobalVariable.LIST_LATEST);
		}
	}
	
	/**
	 * Parses the list array, stores each entry through LatestDataDao and returns dao.findAll()
	 * rather than only the parsed entries. Any JSON or database exception yields null, and a null
	 * jsontext yields an empty list.
	 */
	private List<BrowseList> parseBrowseData(Context context, String jsontext) {
	    List<BrowseList> objectList = new ArrayList<BrowseList>();
		try {
			if (jsontext != null) {
				JSONArray array = new JSONObject(jsontext).getJSONArray("list");
				LatestDataDao dao = new LatestDataDao(context);
				dao.open();
				int size = array.length() - 1;
				for (int i = 0; i < size; i++) {
					BrowseList dto = new BrowseList();
					String strObjId = array.getJSONObject(i).getString("objId");
					dto.setObjId(strObjId);
	                // Only entries whose catName is File carry size, mime and sting; for those the
	                // icon image is also downloaded, keyed by objId.
	                if (array.getJSONObject(i).getString("catName").trim().equals("File")) {
	                    String mime = array.getJSONObject(i).getString("mime");
	                    dto.setSize(array.getJSONObject(i).getString("size"));
	                    dto.setMime(mime);
		                String sting = array.getJSONObject(i).getString("sting");
		                HttpUtil.downloadIconImage(context, strObjId, sting);
	                    dto.setSting(sting);
	                }
	                dto.setParentId(array.getJSONObject(i).getString("parentId"));
					dto.setFileName(array.getJSONObject(i).getString("name"));
					dto.setCatName(array.getJSONObject(i).getString("catName"));
					dto.setObjVersion(array.getJSONObject(i).getString("objVersion"));
					dto.setCreatedDate(array.getJSONObject(i).getString("createdDate"));
					dto.setModifiedDate(array.getJSONObject(i).getString("lastModifiedDate"));
					dto.setIcon(array.getJSONObject(i).getString("icon"));
					dao.insert(dto);
				}
				objectList = dao.findAll();
				dao.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			objectList = null;
		}
		return objectList;
	}

	/**
	 * Reads characters 4-5 of the date as the month number, looks up its label in
	 * GlobalVariable.MONTH and appends the first four characters as the year.
	 */
	private String getShowTime(String latest) {
		int month = Integer.parseInt(latest.substring(4, 6));
		return GlobalVariable.MONTH[month] + latest.substring(0, 4);
	}

}

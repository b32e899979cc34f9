/*
 * A folder picker for moving items. It receives the item ids, file name and parent id through the
 * intent, browses folders from the local BrowseDataDao, and fetches from the server only when a
 * folder has no local entries. Navigation state lives in static GlobalVariable lists: OBJID_MOVE
 * is a stack of (objId, title) entries from the root, and LIST_MOVE holds the entries of the
 * folder shown. setAdapter rebuilds the list from LIST_MOVE after every change. Choose passes the
 * selection and the folder shown to SyncMove, and onDestroy empties both lists so the next picker
 * starts at the root.
 */
package app.ecm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.ObjIdData;
import app.ecm.sync.SyncMove;
import app.ecm.util.FileUtil;
import app.ecm.util.GlobalVariable;
import app.ecm.util.HttpUtil;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

import java.util.ArrayList;
import java.util.List;

public class MoveActivity extends Activity {

	/**
	 * Static, so it holds the most recently created MoveActivity.
	 */
	public static Context mContext;
	private Activity mActivity;
	private ListView mListView;

	private Button btnCancel;
	private Button btnChoose;
	private Button btnCreateFolder;

	private BrowseDataDao dao;
	private MoveAdapter adapter;

	/**
	 * objIds, filename and parentId come from the intent and go unchanged to SyncMove, while objId
	 * and folderName follow the folder being shown.
	 */
	private String objIds = "";
	private String objId = "";
	private String parentId = "";
	private String folderName = "";
	private String filename = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_move);

		mActivity = this;
		mContext = this;

		mListView = (ListView) findViewById(R.id.listview);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnChoose = (Button) findViewById(R.id.btnChoose);
		btnCreateFolder = (Button) findViewById(R.id.btnCreateFolder);

		btnCancel.setOnClickListener(clickListener);
		btnChoose.setOnClickListener(clickListener);
		btnCreateFolder.setOnClickListener(clickListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getString returns null for a missing key, so these fields can become null
			// when extras exist without them.
			objIds = extras.getString("OBJIDS");
			filename = extras.getString("FILENAME");
			parentId = extras.getString("PARENTID");
		}

		dao = new BrowseDataDao(MoveActivity.this);
		dao.open();
		// The root is pushed as the first stack entry, titled with the app name. The size checks
		// in the adapter, onKeyUp and back() compare against this entry.
		GlobalVariable.OBJID_MOVE.add(new ObjIdData(GlobalVariable.getParentId(), mContext.getString(R.string.app_name)));
		objId = GlobalVariable.getParentId();
		folderName = mContext.getString(R.string.app_name);
		// The root listing comes from the local database only; the server fallback applies only to
		// folders opened by a tap.
		GlobalVariable.LIST_MOVE = dao.findAll(GlobalVariable.getParentId(), false);
		dao.close();

		setAdapter();
	}

	public void setAdapter() {
		adapter = new MoveAdapter(GlobalVariable.LIST_MOVE);
		mListView.setAdapter(adapter);
	}

	private class MoveAdapter extends BaseAdapter {
		private List<BrowseList> mList;
		private LayoutInflater mInflater;

		private MoveAdapter(List<BrowseList> object) {

			// The index of the top stack entry, which is the folder currently shown.
			int size = GlobalVariable.OBJID_MOVE.size() - 1;

			// Below the root folder, prepend an entry that goes one level up
			if (!GlobalVariable.getParentId().equals(GlobalVariable.OBJID_MOVE.get(size).getObjId())) {

				// findAll may return null, so a fresh list is created to hold the up row.
				if (object == null) {
					object = new ArrayList<BrowseList>();
				}

				BrowseList dto = new BrowseList();
				dto.setImage(GlobalVariable.GetDrawable(mContext, "back"));

				// The label uses the title of the top entry. For example, with the stack [root,
				// Docs], the row reads the up_to text followed by Docs.
				folderName = GlobalVariable.OBJID_MOVE.get(size).getTitle();
				Log.v("MoveActivity", "folderName2=" + folderName);
				dto.setFileName(getString(R.string.up_to) + " " + folderName);
				// "Back" is the marker the row click handler tests to tell the up row from a
				// folder.
				dto.setCatName("Back");
				// The passed list is LIST_MOVE itself (unless it was null), so the up row is
				// inserted into the global list too.
				object.add(0, dto);
			}

			mList = object;
			mInflater = LayoutInflater.from(mContext);
		}

		public class ViewHolder {
			TextView txtTime;
			TextView txtFileName;
			TextView txtModified;
			ImageView imageFolder;
			ImageButton tooltip;
			ImageButton checkbox;
			LinearLayout layoutInfor;

		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is supplied, and its
			// ViewHolder is kept in the tag to avoid repeated findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.row_item_favorites, null);
				holder.txtTime = (TextView) convertView.findViewById(R.id.fav_time);
				holder.txtFileName = (TextView) convertView.findViewById(R.id.fav_fileName);
				holder.txtModified = (TextView) convertView.findViewById(R.id.fav_fileModified);
				holder.imageFolder = (ImageView) convertView.findViewById(R.id.fav_image);
				holder.tooltip = (ImageButton) convertView.findViewById(R.id.fav_tooltip);
				holder.checkbox = (ImageButton) convertView.findViewById(R.id.fav_checkbox);
				holder.layoutInfor = (LinearLayout) convertView.findViewById(R.id.layout_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The layout is the favorites row, so its time, date, tooltip and checkbox views are
			// hidden for the picker.
			holder.checkbox.setVisibility(View.GONE);
			holder.txtTime.setVisibility(View.GONE);
			holder.txtModified.setVisibility(View.GONE);
			holder.tooltip.setVisibility(View.GONE);
			holder.imageFolder.setBackgroundDrawable(mList.get(position).getImage());
			holder.txtFileName.setText(mList.get(position).getFileName());

			holder.layoutInfor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mList.get(position).getCatName().trim().equals("Back")) {

						back();

					} else {

						// Opening a folder makes the tapped entry the current folder and pushes
						// it, unless the stack already contains an equal entry.
						objId = mList.get(position).getObjId();
						folderName = mList.get(position).getFileName();
						Log.v("MoveActivity", "folderName1=" + folderName);
						ObjIdData objIdData = new ObjIdData(objId, folderName);
						if (!GlobalVariable.OBJID_MOVE.contains(objIdData)) {
							GlobalVariable.OBJID_MOVE.add(objIdData);
						}

						Log.v("MoveActivity", "objId=" + objId);
						dao = new BrowseDataDao(mContext);
						dao.open();
						GlobalVariable.LIST_MOVE = dao.findAll(objId, false);
						dao.close();

						// Local entries are shown at once. An empty local result starts a server
						// fetch, which then replaces LIST_MOVE.
						if (GlobalVariable.LIST_MOVE.size() > 0) {
							setAdapter();
						} else {
							SyncBrowseData sync = new SyncBrowseData(objId);
							sync.execute();
						}
					}
				}
			});

			return convertView;
		}

		public int getCount() {
			return mList.size() > 0 ? mList.size() : 0;
		}

		public Object getItem(int pos) {
			// Both methods return the position, not the BrowseList entry.
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}

	}

	// Loads the folder contents from the server
	public class SyncBrowseData extends AsyncTask<String, Long, List<BrowseList>> {

		/**
		 * This field shadows the activity's objId, which the row click has already set to the same
		 * folder.
		 */
		private String objId = "";
		private boolean isInternet = false;
		private ProgressDialog mProgressDialog = null;

		public SyncBrowseData(String _objId) {
			this.objId = _objId;
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so input is blocked until onPostExecute dismisses
			// it.
			this.mProgressDialog = new ProgressDialog(mContext);
			this.mProgressDialog.setMessage(mContext.getString(R.string.loading));
			this.mProgressDialog.setCancelable(false);
			this.mProgressDialog.show();
		}

		@Override
		protected List<BrowseList> doInBackground(String... params) {

			List<BrowseList> object = new ArrayList<BrowseList>();

			// Connectivity is recorded in isInternet because onPostExecute needs it to choose
			// between the network dialog and the new listing.
			if (HttpUtil.isConnected(mContext)) {

				isInternet = true;

				try {
					String jsontext;
					// A POST browse request for page 1 of the folder's Folder category; the JSON
					// reply is turned into list entries by JsonUtil.parseBrowseData.
					RestClient client = new RestClient(mContext.getString(R.string.http_docaware));
					client.AddParam("method", "browse");
					client.AddParam("loadType", "ObjectManager");
					client.AddParam("objId", objId);
					client.AddParam("objVersion", "1");
					client.AddParam("catName", "Folder");
					client.AddParam("catPage", "1");
					client.AddParam("token", "0");
					client.AddParam("layoutType", "tb_cover");
					client.AddParam("pageName", "browseDocData");
					client.Execute(RestClient.RequestMethod.POST);
					jsontext = client.getResponse();
					object = JsonUtil.parseBrowseData(mContext, jsontext, objId, false);

				} catch (Exception e) {
					e.printStackTrace();
					// On an exception, null is returned and passed to onPostExecute with
					// isInternet still true.
					return null;
				}

			} else {
				isInternet = false;
			}
			return object;
		}

		@Override
		protected void onPostExecute(List<BrowseList> list) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// The adapter is rebuilt from LIST_MOVE, set to the list returned by the task.
			if (!isInternet) {
				// The dialog is built on the tab context rather than this activity.
				ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
				show.settingNetwork();
			} else {
				GlobalVariable.LIST_MOVE = list;
				setAdapter();
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View click) {
			// Separate ifs rather than else-if; the identity checks still let only one branch run
			// per click.
			if (btnCancel == click) {
				finish();
			}
			if (btnChoose == click) {
				// objId and folderName are the folder shown: the root, or the top of OBJID_MOVE.
				String[] param = { objIds, filename, objId, folderName, parentId };
				SyncMove sync = new SyncMove(mActivity, mContext);
				sync.execute(param);
			}
			if (btnCreateFolder == click) {
				Intent intent = new Intent(mContext, CreateFolderActivity.class);
				// The new folder's parent is the folder being shown.
				intent.putExtra("OBJID", objId);
				intent.putExtra("SCREENMOVE", true);
				startActivity(intent);
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the stack [root, A], size 2 calls back() and returns to the root; with only
			// [root], the picker closes.
			if(GlobalVariable.OBJID_MOVE.size() > 1){
				back();
			}else{
				finish();
			}
			
		}else{
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}

	private void back() {
		Log.v("MoveActivity", "OBJID_MOVE=" + GlobalVariable.OBJID_MOVE);
		// This needs at least two stack entries: onKeyUp checks size above 1, and the up row
		// appears only below the root. Example: [root, A, B] has size 3, index 2 is removed, and
		// index 1 (A) becomes current.
		int size = GlobalVariable.OBJID_MOVE.size();
		GlobalVariable.OBJID_MOVE.remove(size - 1);
		objId = GlobalVariable.OBJID_MOVE.get(size - 2).getObjId();
		folderName = GlobalVariable.OBJID_MOVE.get(size - 2).getTitle();
		// Going up reads only the local database; the server fallback is not used here.
		dao.open();
		GlobalVariable.LIST_MOVE = dao.findAll(objId, false);
		dao.close();
		setAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalVariable.OBJID_MOVE.clear();
		GlobalVariable.LIST_MOVE.clear();
		// Besides resetting the global navigation state, the app cache is trimmed when the picker
		// closes.
		FileUtil.trimCache(this);
	}
}

/*
 * Shows one folder's contents in a paged list backed by the shared GlobalVariable.LIST_TB cache,
 * with a search box, an add menu (upload file, new folder, camera) and a tooltip of actions on
 * selected rows. onCreate reads the current folder id and title from the first entry of
 * GlobalVariable.OBJID_TB, fills the cache from the local DAOs when it is empty, and wires every
 * listener. Actions that need a server permission check start a CheckOperatePermissionHandler
 * thread, and the static operateHandler then opens the matching screen or dialog for the action
 * named in the message. Paging, refresh and folder changes run SyncBrowseData, while setAdapter
 * uses the LOADMOREDATA flag to choose between appending a page and replacing the list.
 */
package app.ecm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ecm.adapter.BrowseDataAdapter;
import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.LatestDataDao;
import app.ecm.sync.SyncBrowseData;
import app.ecm.sync.SyncSearchAPI;
import app.ecm.tab.TabGroupActivity;
import app.ecm.util.CheckOperatePermissionHandler;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreasureBoxActivity extends Activity {

	private ListView mListView;
	private View moreView;
	private Button btnLoad;
	private ProgressBar pbar;
	private Handler loadHandler;
	private BrowseDataDao dao;
	private LatestDataDao latestDao;
	/**
	 * Position of the last visible row, footer included, kept current by onScroll and compared
	 * with adapter.getCount() when scrolling stops.
	 */
	private int lastVisibleIndex;
	/**
	 * Trimmed query most recently acted on, so pressing the editor action again with the same text
	 * does nothing.
	 */
	private String title = "", objId = "", lastSearch = "";
	private List<BrowseList> listViewObjects;
	private BrowseDataAdapter adapter = null;
	/**
	 * Static, so the page number is shared by every instance; refresh and loadFolder reset it to 1
	 * and loadMoreData increments it.
	 */
	private static int page = 1;
	/**
	 * Number of rows in the last search result; a nonzero value means a search list is showing, so
	 * clearing the query must restore the folder list.
	 */
	private int search_size = 0;
	/**
	 * Row fields from adapter.getItem(), stored by tooltip clicks; operateHandler later reads
	 * params[0] for delete and move, so one of those clicks must come before such a message.
	 */
	private String[] params = null;
	/**
	 * Static context set in onCreate and handed to the DAOs, sync tasks and permission-check
	 * threads.
	 */
	public static Context mContext;
	private Button btnAdd;
	private EditText txtSearch;
	private ImageButton btnClearText;
	/**
	 * Static handler created in onCreate on the main thread; each message carries "allowOperate"
	 * and "action" in its data bundle.
	 */
	public static Handler operateHandler = null;
	private LinearLayout layoutTooltipBg, layoutToolShare, layoutToolFavorite,
			layoutToolMove, layoutToolRename;
	private RelativeLayout layoutTooltip, layoutAdd;
	private ImageView tooltipShare, tooltipFavorite, tooltipRename,
			tooltipMove, tooltipDelete;
	private TextView titleTreasureBox;
	private TextView txtUploadFile, txtNewFolder, txtNewCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_treasure_box);

		mContext = this;

		mListView = (ListView) findViewById(R.id.listview);
		moreView = getLayoutInflater().inflate(R.layout.loadmoredata, null);
		btnLoad = (Button) moreView.findViewById(R.id.bt_load);
		pbar = (ProgressBar) moreView.findViewById(R.id.pbar);
		loadHandler = new Handler();
		btnLoad.setOnClickListener(clickListener);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnClearText = (ImageButton) findViewById(R.id.btnClearText);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		layoutAdd = (RelativeLayout) findViewById(R.id.layout_add);
		titleTreasureBox = (TextView) findViewById(R.id.titleTreasureBox);
		txtUploadFile = (TextView) findViewById(R.id.txtUploadFile);
		txtNewFolder = (TextView) findViewById(R.id.txtNewFolder);
		txtNewCamera = (TextView) findViewById(R.id.txtNewCamera);
		txtUploadFile.setOnClickListener(clickListener);
		txtNewFolder.setOnClickListener(clickListener);
		txtNewCamera.setOnClickListener(clickListener);

		layoutTooltip = (RelativeLayout) findViewById(R.id.layout_tooltip);
		layoutTooltipBg = (LinearLayout) findViewById(R.id.layout_tooltip_bg);
		layoutToolShare = (LinearLayout) findViewById(R.id.layout_tooltip_share);
		tooltipShare = (ImageView) findViewById(R.id.tooltip_share);
		layoutToolFavorite = (LinearLayout) findViewById(R.id.layout_tooltip_favorites);
		tooltipFavorite = (ImageView) findViewById(R.id.tooltip_favorite);
		tooltipRename = (ImageView) findViewById(R.id.tooltip_rename);
		layoutToolMove = (LinearLayout) findViewById(R.id.layout_tooltip_move);
		layoutToolRename = (LinearLayout) findViewById(R.id.layout_tooltip_rename);
		tooltipMove = (ImageView) findViewById(R.id.tooltip_move);
		tooltipDelete = (ImageView) findViewById(R.id.tooltip_delete);

		tooltipShare.setOnClickListener(clickListener);
		tooltipFavorite.setOnClickListener(clickListener);
		tooltipRename.setOnClickListener(clickListener);
		tooltipMove.setOnClickListener(clickListener);
		tooltipDelete.setOnClickListener(clickListener);
		layoutTooltip.setOnClickListener(clickListener);
		layoutTooltipBg.setOnClickListener(clickListener);
		layoutAdd.setOnClickListener(clickListener);

		btnAdd.setOnClickListener(clickListener);
		btnClearText.setOnClickListener(clickListener);
		// The clear button stays hidden until the search box holds text.
		btnClearText.setVisibility(View.GONE);
		dao = new BrowseDataDao(mContext);
		latestDao = new LatestDataDao(mContext);

		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field's current length, so deleting back to an empty box hides the
				// button again.
				if (txtSearch.getText().length() > 0) {
					btnClearText.setVisibility(View.VISIBLE);
				} else {
					btnClearText.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Returning false when nothing was done lets the editor's default handling of the
				// key go ahead.
				boolean handled = false;

				// Compares trimmed text, so "abc " after "abc" counts as a repeat and is ignored.
				if (!lastSearch.equals(txtSearch.getText().toString().trim())) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							txtSearch.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// A non-empty query starts a server search; an empty one restores the cached
					// folder list, but only if a search result list is currently shown.
					if (txtSearch.getText().toString().trim().length() > 0) {
						lastSearch = txtSearch.getText().toString().trim();
						SyncSearchAPI search = new SyncSearchAPI(mContext,
								lastSearch);
						search.execute();
					} else {
						lastSearch = "";
						if (search_size > 0) {
							search_size = 0;
							setAdapter(GlobalVariable.LIST_TB);
						}
					}
					handled = true;
				}
				return handled;
			}
		});

		// Any exception here, such as a null or empty OBJID_TB or a null id or title, sends the
		// user to OpeningActivity and finishes; the return skips the rest of onCreate, which
		// depends on objId.
		try {
			objId = GlobalVariable.OBJID_TB.get(0).getObjId().trim();
			title = GlobalVariable.OBJID_TB.get(0).getTitle().trim();
		} catch (Exception e) {
			Intent intent = new Intent(mContext, OpeningActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		// Local rows are read only when the shared cache is null or empty. Otherwise LIST_TB from
		// an earlier visit is reused as is. findAllById adds the folder's rows of the Latest
		// table that the list lacks.
		if (GlobalVariable.LIST_TB == null
				|| GlobalVariable.LIST_TB.size() == 0) {
			dao.open();
			GlobalVariable.LIST_TB = dao.findAll(objId, true);
			dao.close();

			latestDao.open();
			latestDao.findAllById(objId, GlobalVariable.LIST_TB);
			latestDao.close();
		}

		// The footer is added before the first setAdapter call, so every adapter set afterwards
		// shows it at position adapter.getCount().
		mListView.addFooterView(moreView);

		// Gives setAdapter a list to append to should LOADMOREDATA already be true on this first
		// call.
		listViewObjects = new ArrayList<BrowseList>();
		setAdapter(GlobalVariable.LIST_TB);

		operateHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A refused permission shows the error dialog whatever the action was.
				boolean allowOperate = msg.getData().getBoolean("allowOperate");
				String action = msg.getData().getString("action");

				if (allowOperate == false) {
					ShowDialog dialog = new ShowDialog(GlobalVariable
							.getTabContext());
					dialog.showPermissionError();
				} else {
					if (action.equals("delete")) {
						ShowDialog show = new ShowDialog(GlobalVariable
								.getTabContext());
						// Deletes the adapter's selected ids from the parent held in params[0].
						show.delete(adapter.getObjIds(), params[0], false);
					} else if (action.equals("move")) {
						Intent intent = new Intent(mContext,
								MoveActivity.class);
						intent.putExtra("OBJIDS", adapter.getObjIds());
						intent.putExtra("FILENAME", adapter.getFileName());
						intent.putExtra("PARENTID", params[0]);
						startActivity(intent);
					} else if (action.equals("addObjectByFile")) {
						// Upload and camera both need the SD card; objIdUpload records the folder
						// that receives the upload.
						if (Constants.sdCardExists()) {
							GlobalVariable.objIdUpload = objId;
							Intent intent = new Intent(mContext,
									FileSelectionActivity.class);
							// The picker is started through the parent TabGroupActivity so that
							// the result goes to it; the cast throws ClassCastException if this
							// activity is not hosted in one.
							TabGroupActivity parentActivity = (TabGroupActivity) getParent();
							parentActivity.startActivityForResult(intent, 0);
						} else {
							GlobalVariable
									.setErrorMessage(mContext
											.getString(R.string.msg_sdcard_content));
							ShowDialog dialog = new ShowDialog(GlobalVariable
									.getTabContext());
							dialog.errorMessage(mContext
									.getString(R.string.msg_sdcard_title));
						}
					} else if (action.equals("addObjectByCamera")) {
						if (Constants.sdCardExists()) {
							GlobalVariable.objIdUpload = objId;
							// An empty MediaStore image row is inserted first and its URI is
							// passed as EXTRA_OUTPUT, so the camera writes the full image there
							// and Constants.mCapturedImageURI can find it afterwards.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE,
									"Image File name");
							Constants.mCapturedImageURI = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							Intent intentPicture = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							intentPicture.putExtra(MediaStore.EXTRA_OUTPUT,
									Constants.mCapturedImageURI);
							TabGroupActivity parentActivity = (TabGroupActivity) getParent();
							parentActivity.startActivityForResult(
									intentPicture, Constants.PICK_FROM_CAMERA);
						} else {
							GlobalVariable
									.setErrorMessage(mContext
											.getString(R.string.msg_sdcard_content));
							ShowDialog dialog = new ShowDialog(GlobalVariable
									.getTabContext());
							dialog.errorMessage(mContext
									.getString(R.string.msg_sdcard_title));
						}
					} else if (action.equals("addObjectByFolder")) {
						// Folder creation needs no SD card and receives the current folder id.
						Intent intent = new Intent(mContext,
								CreateFolderActivity.class);
						intent.putExtra("OBJID", objId);
						intent.putExtra("SCREENMOVE", false);
						startActivity(intent);
					}
				}
			}
		};

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, rows 15 to 20 on screen give firstVisibleItem 15 and
				// visibleItemCount 6, so lastVisibleIndex is 20.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at index adapter.getCount(), so reaching it loads the next page
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex == adapter.getCount()) {
					// Load only while the button is shown: hiding it stops a second load from
					// starting before setAdapter sets its visibility again, and it stays hidden
					// once all rows are loaded.
					if (btnLoad.getVisibility() == View.VISIBLE) {
						btnLoad.setVisibility(View.GONE);
						pbar.setVisibility(View.VISIBLE);
						loadMoreData();
					}
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.setCurrentTab(GlobalVariable.TAB_TREASURE_BOX);
		// Coming back from another screen closes the tooltip and the add menu and lets the adapter
		// reset its own tooltip state.
		layoutTooltip.setVisibility(View.GONE);
		layoutAdd.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.visibilityTooltip();
		}
	}

	/**
	 * Redraws the current rows without rebuilding the adapter; does nothing before the first
	 * adapter exists.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Advances the static page (for example, from 1 to 2), publishes it through setCurrentPage and
	 * sets LOADMOREDATA, so the next setAdapter call appends rather than replaces.
	 */
	private void loadMoreData() {

		page++;
		GlobalVariable.setCurrentPage(page);
		GlobalVariable.LOADMOREDATA = true;

		SyncBrowseData sync = new SyncBrowseData(mContext);
		sync.execute(objId);
	}

	public void setAdapter(List<BrowseList> object) {

		// After a replace, listViewObjects and LIST_TB refer to the same list, so while that holds
		// an append also grows the cache.
		if (GlobalVariable.LOADMOREDATA) {
			listViewObjects.addAll(object);
		} else {
			listViewObjects = object;
			GlobalVariable.LIST_TB = object;
		}

		// A new adapter is built on every call, so the list view is reset to the combined rows
		// rather than notified of a change.
		adapter = new BrowseDataAdapter(this, this, listViewObjects, title, layoutTooltip,
				layoutToolShare, layoutToolMove, layoutToolFavorite,layoutToolRename, true);
			
		adapter.visibilityTooltip();
		mListView.setAdapter(adapter);
		titleTreasureBox.setText(title);

		isShowTool();

		// The load button stays visible while fewer rows are shown than the server total. For
		// example, 20 shown of 45 shows it, and 45 of 45 hides it. Below the root the adapter has
		// added the Back row, which the server does not count.
		int rows = listViewObjects.size() - (GlobalVariable.getParentId().equals(objId) ? 0 : 1);
		if (rows < GlobalVariable.getTotalObjects()) {
			btnLoad.setVisibility(View.VISIBLE);
		} else {
			btnLoad.setVisibility(View.GONE);
		}
		// Clearing LOADMOREDATA makes later calls replace the list unless loadMoreData sets the
		// flag again.
		pbar.setVisibility(View.GONE);
		GlobalVariable.LOADMOREDATA = false;
	}

	/**
	 * Shows search results without touching LIST_TB or listViewObjects, so the folder list can be
	 * restored from the cache later; it records only the result count.
	 */
	public void setAdapterSearch(List<BrowseList> object) {
		search_size = object.size();
		adapter = new BrowseDataAdapter(this, this, object, title, layoutTooltip,
				layoutToolShare, layoutToolMove, layoutToolFavorite,layoutToolRename, false);
		mListView.setAdapter(adapter);
	}

	/**
	 * Re-syncs the current folder from page 1; unlike loadMoreData it leaves LOADMOREDATA as it
	 * is.
	 */
	public void refresh() {
		page = 1;
		GlobalVariable.setCurrentPage(page);
		SyncBrowseData sync = new SyncBrowseData(mContext);
		sync.execute(objId);
	}

	/**
	 * Reloads from the local database only when the id matches the folder on screen; calls for any
	 * other folder, or while objId is null, are ignored.
	 */
	public void refreshData(String _objId) {

		if (objId != null) {
			if (objId.equals(_objId)) {
				dao.open();
				GlobalVariable.LIST_TB = dao.findAll(objId, true);
				dao.close();
				setAdapter(GlobalVariable.LIST_TB);
			}
		}
	}

	/**
	 * Switches the current folder, whose title is shown by the next setAdapter call, loads its
	 * local rows into the cache and starts a sync from page 1; the list view itself is not rebuilt
	 * here.
	 */
	public void loadFolder(String objId, String title) {
		this.objId = objId;
		this.title = title;
		dao.open();
		GlobalVariable.LIST_TB = dao.findAll(objId, true);
		dao.close();

		// The folder's Latest rows are added only when local rows exist.
		if (GlobalVariable.LIST_TB.size() > 0) {
			latestDao.open();
			latestDao.findAllById(objId, GlobalVariable.LIST_TB);
			latestDao.close();
		}

		page = 1;
		GlobalVariable.setCurrentPage(page);
		SyncBrowseData sync = new SyncBrowseData(mContext);
		sync.execute(objId);
	}

	/**
	 * Compares the parent id with the last entry of OBJID_TB; when they are equal, the share tool
	 * and the upload and camera entries are hidden, otherwise all three are shown.
	 */
	private void isShowTool() {
		if (GlobalVariable.getParentId().equals(
				GlobalVariable.OBJID_TB.get(GlobalVariable.OBJID_TB.size() - 1)
						.getObjId().trim())) {
			layoutToolShare.setVisibility(View.GONE);
			txtUploadFile.setVisibility(View.GONE);
			txtNewCamera.setVisibility(View.GONE);
		} else {
			layoutToolShare.setVisibility(View.VISIBLE);
			txtUploadFile.setVisibility(View.VISIBLE);
			txtNewCamera.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the rename of the row at index to the adapter; does nothing before the first adapter
	 * exists.
	 */
	public void updateFileName(int index, String name) {
		if (adapter != null) {
			adapter.updateList(index, name);
		}
	}

	/**
	 * Public entry point that simply runs setAdapter with the given rows.
	 */
	public void updateListView(List<BrowseList> obj) {
		setAdapter(obj);
	}

	/**
	 * A single listener serves every clickable view and tells them apart by comparing object
	 * identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View click) {
			if (btnClearText == click) {
				btnClearText.setVisibility(View.GONE);
				txtSearch.setText("");
				lastSearch = "";
				// The folder list is reloaded from the database only if a search list was
				// replacing it.
				if (search_size > 0) {
					search_size = 0;
					refreshData(objId);
				}
			} else if (btnAdd == click) {
				if (layoutAdd.getVisibility() == View.GONE) {
					layoutAdd.setVisibility(View.VISIBLE);
				} else {
					layoutAdd.setVisibility(View.GONE);
				}
			} else if (layoutAdd == click) {
				layoutAdd.setVisibility(View.GONE);
			} else if (txtUploadFile == click) {
				// Each add action first checks permission on a background thread for the current
				// folder; the outcome arrives through operateHandler under the same action name.
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objId", objId);
				new Thread(new CheckOperatePermissionHandler(mContext, paraMap,
						"addObjectByFile", false)).start();
			} else if (txtNewFolder == click) {
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objId", objId);
				new Thread(new CheckOperatePermissionHandler(mContext, paraMap,
						"addObjectByFolder", false)).start();
			} else if (txtNewCamera == click) {
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objId", objId);
				new Thread(new CheckOperatePermissionHandler(mContext, paraMap,
						"addObjectByCamera", false)).start();
			} else if (tooltipShare == click) {
				if (adapter != null) {
					// Passes fields of the selected row, taken by fixed index, to the share
					// screen.
					params = adapter.getItem();
					Intent intent = new Intent(mContext, ShareActivity.class);
					intent.putExtra("OBJID", params[1]);
					intent.putExtra("PARENTID", params[0]);
					intent.putExtra("FILENAME", params[2]);
					intent.putExtra("STING", params[5]);
					intent.putExtra("OBJVERSION", params[6]);
					startActivity(intent);
				}
			} else if (tooltipFavorite == click) {
				if (adapter != null) {
					adapter.addFavorites();
				}
			} else if (tooltipRename == click) {
				if (adapter != null) {
					params = adapter.getItem();
					Intent intent = new Intent(mContext, RenameActivity.class);
					intent.putExtra("OBJID", params[0]);
					intent.putExtra("OBJIDS", params[1]);
					intent.putExtra("FILENAME", params[2]);
					intent.putExtra("CATENAME", params[3]);
					intent.putExtra("POSITION", params[4]);
					intent.putExtra("SCREENVIEW", false);
					startActivity(intent);
				}
			} else if (tooltipMove == click) {
				if (adapter != null) {
					// params is stored before the permission thread starts because operateHandler
					// reads params[0] when the answer arrives.
					params = adapter.getItem();
					Map<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("objIds", adapter.getObjIds());
					paraMap.put("parentId", params[0]);
					new Thread(new CheckOperatePermissionHandler(mContext,
							paraMap, "move", false)).start();
				}
			} else if (tooltipDelete == click) {
				if (adapter != null) {
					// As with move, params must be set now for the delete branch of
					// operateHandler.
					params = adapter.getItem();
					Map<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("objIds", adapter.getObjIds());
					paraMap.put("parentId", params[0]);
					new Thread(new CheckOperatePermissionHandler(mContext,
							paraMap, "delete", false)).start();
				}
			} else if (layoutTooltip == click) {
				layoutTooltip.setVisibility(View.GONE);
			} else if (btnLoad == click) {
				// Same steps as reaching the footer by scrolling: swap the button for the progress
				// bar, then request the next page.
				btnLoad.setVisibility(View.GONE);
				pbar.setVisibility(View.VISIBLE);
				loadMoreData();
			}
		}
	};
}

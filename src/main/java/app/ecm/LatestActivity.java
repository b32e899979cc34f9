/*
 * Shows the recent-items list held in GlobalVariable.LIST_LATEST, with a search box and a tooltip
 * bar of actions for the rows the user checks. Checked state is kept on each BrowseList row, and
 * the isCheck field counts it; showToolTip uses that count to choose which action layouts to show.
 * onResume starts SyncBrowseLatest when the list is empty, or when the database count differs from
 * GlobalVariable.SIZE_LIST_LATEST. Move and delete first run CheckOperatePermissionHandler on a
 * new thread; operateHandler then receives "allowOperate" and "action" and acts using the params
 * saved by the click listener.
 */
package app.ecm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ecm.data.BrowseList;
import app.ecm.db.FavoritesDao;
import app.ecm.db.LatestDataDao;
import app.ecm.sync.SyncBrowseLatest;
import app.ecm.sync.SyncDownload;
import app.ecm.sync.SyncSearchAPI;
import app.ecm.util.CalendarUtil;
import app.ecm.util.CheckOperatePermissionHandler;
import app.ecm.util.FileUtil;
import app.ecm.util.GlobalVariable;
import app.ecm.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestActivity extends Activity {
	/**
	 * Set to this activity in onCreate; it is the Context passed to intents, sync tasks, the
	 * permission check and the row inflater.
	 */
	public static Context mContext = null;
	private Activity mActivity;
	private ListView listView ;
	private LatestDataDao dao;
	private ImageView tooltipShare;
	private ImageView tooltipFavorite;
	private ImageView tooltipRename;
	private ImageView tooltipMove;
	private ImageView tooltipDelete;
	private ImageButton btnClearText;
	private FavoritesDao fav; 
	private LinearLayout layoutToolMove;
	private LinearLayout layoutToolShare;
	private LinearLayout layoutToolRename; 
	private LinearLayout layoutToolFavorite;
	private LinearLayout layoutTooltipBg; 
	private RelativeLayout layoutTooltip;
	/**
	 * Created in onCreate; its messages carry a Bundle with "allowOperate" and "action" keys.
	 */
	public static Handler operateHandler = null; 
	/**
	 * Last trimmed query submitted; submitting the same text again does nothing.
	 */
	private String lastSearch = "";
	private EditText txtSearch;
	/**
	 * Number of rows in the last search result; a non-zero value means search results are on
	 * screen, so clearing the query must restore LIST_LATEST.
	 */
	private int search_size = 0;
	/**
	 * Count of checked rows; checkbox taps and showToolTip change it, and a new adapter or
	 * visibilityTooltip sets it back to 0.
	 */
	private int isCheck = 0; 
	private LatestAdapter adapter = null; 
	/**
	 * Holds the last adapter.getItem() result; operateHandler reads params[0] as the parent id, so
	 * the move and delete clicks set it before starting the permission thread.
	 */
	private String[] params = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_latest);
		
		mContext = this;
		mActivity = this;
		listView = (ListView) findViewById(R.id.listview);	
		btnClearText = (ImageButton)findViewById(R.id.btnClearText);
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		layoutToolShare = (LinearLayout)findViewById(R.id.layout_tooltip_share);
		layoutTooltip = (RelativeLayout)findViewById(R.id.layout_tooltip);
		tooltipShare = (ImageView) findViewById(R.id.tooltip_share);
		tooltipFavorite = (ImageView) findViewById(R.id.tooltip_favorite);
		tooltipRename = (ImageView) findViewById(R.id.tooltip_rename);
		tooltipMove = (ImageView) findViewById(R.id.tooltip_move);
		tooltipDelete = (ImageView) findViewById(R.id.tooltip_delete);
		layoutToolMove = (LinearLayout)findViewById(R.id.layout_tooltip_move);
		layoutToolFavorite = (LinearLayout)findViewById(R.id.layout_tooltip_favorites);
		layoutToolRename = (LinearLayout)findViewById(R.id.layout_tooltip_rename);
		layoutTooltipBg = (LinearLayout)findViewById(R.id.layout_tooltip_bg);
		// clickListener is a field initializer, so it is already built when onCreate runs.
		layoutTooltipBg.setOnClickListener(clickListener);
		tooltipShare.setOnClickListener(clickListener);
		tooltipFavorite.setOnClickListener(clickListener);
		tooltipRename.setOnClickListener(clickListener);
		tooltipMove.setOnClickListener(clickListener);
		tooltipDelete.setOnClickListener(clickListener);
		btnClearText.setOnClickListener(clickListener);
		layoutTooltip.setOnClickListener(clickListener);

		// The clear button stays hidden until the box holds text.
		btnClearText.setVisibility(View.GONE);
		dao = new LatestDataDao(this);
		fav = new FavoritesDao(this);
		
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(txtSearch.getText().length()>0){
					btnClearText.setVisibility(View.VISIBLE);
				}else{
					btnClearText.setVisibility(View.GONE);
				}
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean checkSort = false;
				// Acts only when the trimmed text differs from lastSearch; e.g. submitting "abc"
				// twice runs one search, and the second submit returns false.
				if(!lastSearch.equals(txtSearch.getText().toString().trim())){
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// A non-empty query runs SyncSearchAPI; an empty one restores the full list,
					// but only if search results were showing.
					if(txtSearch.getText().toString().trim().length()>0){
						lastSearch = txtSearch.getText().toString().trim();
						SyncSearchAPI search = new SyncSearchAPI(mContext, lastSearch);
						search.execute();
					}else{
						lastSearch = "";
						if(search_size>0){
							search_size = 0;
							setAdapter(GlobalVariable.LIST_LATEST);
						}
					}
					checkSort = true;
				}
				// Returning true consumes the editor action; false lets the default handling run.
				return checkSort;
			}
		});
		operateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Bundle.getBoolean returns false when the key is absent, which leads to the
				// permission error dialog.
				boolean allowOperate = msg.getData().getBoolean("allowOperate");
				String action = msg.getData().getString("action");
				if(!allowOperate){
					ShowDialog dialog = new ShowDialog(GlobalVariable.getTabContext());
					dialog.showPermissionError();
				} else {
					if (action.equals("delete")){
						ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
						// Deletes every checked row; params[0] is the parent id of the last
						// checked row.
						show.delete(adapter.getObjIds(), params[0] , false);	
					}else if (action.equals("move")){
						Intent intent = new Intent(mContext, MoveActivity.class);
						intent.putExtra("OBJIDS",adapter.getObjIds());
						intent.putExtra("FILENAME",adapter.getFileName());
						intent.putExtra("PARENTID",params[0]);
						startActivity(intent);	
					}
				}
							
			}
		};
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View click) {
			// Empties the query, forgets lastSearch, and swaps back to LIST_LATEST if search
			// results were shown.
			if(btnClearText==click){
				btnClearText.setVisibility(View.GONE);
				txtSearch.setText("");
				lastSearch = "";
				if(search_size>0){
					search_size = 0;
					setAdapter(GlobalVariable.LIST_LATEST);
				}
			}else if(tooltipShare==click){
				if(adapter != null){
					// getItem fills params from the last checked row, so with several rows checked
					// the one lowest in the list is shared.
					params=adapter.getItem();
					Intent intent = new Intent(mContext, ShareActivity.class);
					intent.putExtra("OBJID", params[1]);
					intent.putExtra("PARENTID", params[0]);
					intent.putExtra("FILENAME", params[2]);
					intent.putExtra("STING", params[5]);
					intent.putExtra("OBJVERSION", params[6]);
					startActivity(intent);	
				}
			}else if(tooltipFavorite==click){
				if(adapter != null){	
					adapter.addFavorites();
				}
			}else if(tooltipRename==click){
				if(adapter != null){
					params=adapter.getItem();
					Intent intent = new Intent(mContext, RenameActivity.class);
					// OBJID receives the parent id and OBJIDS the row's object id; POSITION is the
					// row's list index as text.
					intent.putExtra("OBJID", params[0]);
					intent.putExtra("OBJIDS", params[1]);
					intent.putExtra("FILENAME", params[2]);
					intent.putExtra("CATENAME", params[3]);
					intent.putExtra("POSITION", params[4]);
					intent.putExtra("SCREENVIEW", false);
					startActivity(intent);
				}
			}else if(tooltipMove==click){
				if(adapter != null){
					params=adapter.getItem();
					Map<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("objIds", adapter.getObjIds());
					paraMap.put("parentId", params[0]);
					// The permission check runs off the UI thread; its answer comes back through
					// operateHandler with action "move".
					new Thread(new CheckOperatePermissionHandler(mContext, paraMap, "move", false)).start();
				}
			}else if(tooltipDelete==click){
				if(adapter != null){
					params=adapter.getItem();
					Map<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("objIds", adapter.getObjIds());
					paraMap.put("parentId", params[0]);
					new Thread(new CheckOperatePermissionHandler(mContext, paraMap, "delete", false)).start();
				}
			}else if(layoutTooltip==click){
				// Tapping the overlay hides the bar but leaves the rows checked.
				layoutTooltip.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.setCurrentTab(GlobalVariable.TAB_LATEST);
		// Hides the bar, and visibilityTooltip below clears every check, so each return to this
		// screen starts with nothing selected.
		layoutTooltip.setVisibility(View.GONE);
		if(adapter != null){
			adapter.visibilityTooltip();
		}
		if(GlobalVariable.LIST_LATEST.size()==0){
			SyncBrowseLatest sync = new SyncBrowseLatest(mContext,true);
			sync.execute();
		}else{
			dao.open();
			// The database is opened only for this count and closed right after; a mismatch with
			// SIZE_LIST_LATEST starts a sync with false instead of true.
			int count = dao.getCountLates();
			if(count!=GlobalVariable.SIZE_LIST_LATEST){
				SyncBrowseLatest sync = new SyncBrowseLatest(mContext,false);
				sync.execute();
			}
			dao.close();
		}
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setAdapter(List<BrowseList> object){
		// The adapter keeps a reference to the given list, not a copy, so row flags and renames
		// change that list itself.
		adapter = new LatestAdapter(object);
		listView.setAdapter(adapter);
		isCheck = 0;
		layoutTooltip.setVisibility(View.GONE);
	}
	
	/**
	 * Records the result count so clearing the search can tell results are displayed; like
	 * setAdapter it resets isCheck and hides the tooltip.
	 */
	public void setAdapterSearch(List<BrowseList> list){
		// search_size is recorded so that clearing the search can tell results are displayed.
		search_size = list.size();
		adapter = new LatestAdapter(list);
		listView.setAdapter(adapter);
		isCheck = 0;
		layoutTooltip.setVisibility(View.GONE);
	}
	
	public void refresh(){
		// Starts SyncBrowseLatest with true, the same call onResume makes when the list is empty.
		SyncBrowseLatest sync = new SyncBrowseLatest(mContext,true);
		sync.execute();
	}
	
	public void updateFileName(int index,String name){
		if(adapter != null){
			// Changes only the model; the row shows the new name at the next notifyDataSetChanged,
			// such as the one in onResume.
			adapter.updateList(index, name);
		}
	}
	
	public void updateListView(List<BrowseList> obj){
		setAdapter(obj);
	}

	/**
	 * Binds BrowseList rows to the favorites row layout and keeps each row's checkbox and tooltip
	 * flags on the BrowseList objects themselves.
	 */
	private class LatestAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<BrowseList> list = null; 
		/**
		 * Set by a long press, so the tap that ends the press does not also open the file.
		 */
		private boolean isLongClick = false;

		public class ViewHolder
		{
			LinearLayout layoutInfo;
			/**
			 * Both layoutInfo and layoutInfor are bound to the same layout_info view.
			 */
			LinearLayout layoutInfor;
			TextView txtTime;
			ImageView imageFolder;
			TextView txtFileName; 
			TextView txtModified; 
			ImageButton checkbox;
			ImageButton tooltip;
		}
		
		private LatestAdapter(List<BrowseList>  object) {
			list = object; 
			mInflater = LayoutInflater.from(mContext);
		}

		public View getView(final int position, View view, ViewGroup viewgroup) {	    	
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.row_item_favorites, null);
				holder.txtTime = (TextView) view.findViewById(R.id.fav_time);
				holder.txtFileName = (TextView) view.findViewById(R.id.fav_fileName);
				holder.txtModified = (TextView) view.findViewById(R.id.fav_fileModified);
				holder.imageFolder = (ImageView) view.findViewById(R.id.fav_image);
				holder.tooltip = (ImageButton) view.findViewById(R.id.fav_tooltip);
				holder.checkbox = (ImageButton) view.findViewById(R.id.fav_checkbox);
				holder.layoutInfo = (LinearLayout)view.findViewById(R.id.layout_info);
				holder.layoutInfor = (LinearLayout)view.findViewById(R.id.layout_info);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Rows with getShowTime are section headers: their file name goes into txtTime and the
			// info area is hidden.
			if(list.get(position).getShowTime()){
				holder.txtTime.setText(list.get(position).getFileName());
				holder.txtTime.setVisibility(View.VISIBLE);
				holder.layoutInfo.setVisibility(View.GONE);
			}else{
				holder.txtTime.setVisibility(View.GONE);
				holder.layoutInfo.setVisibility(View.VISIBLE);
			}		

			holder.imageFolder.setBackgroundDrawable(list.get(position).getImage());
			holder.txtFileName.setText(list.get(position).getFileName());
			if(!list.get(position).getShowTime()){
				// The line reads as the size followed by CalendarUtil.DiffDay's text for the
				// creation date.
				holder.txtModified.setText(list.get(position).getSize()+CalendarUtil.DiffDay(mContext,list.get(position).getCreatedDate()));
			}
			holder.checkbox.setSelected(list.get(position).getCheckbox());
			// Listeners are set again on every bind because recycled views would otherwise keep
			// the position of an earlier row.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap flips both the checkbox and tooltip flags and moves isCheck by one,
					// then lets refreshToolTip update an open bar.
					if(!list.get(position).getCheckbox()){
						isCheck++;
						list.get(position).setCheckbox(true);
						list.get(position).setTooltip(true);
					}
					else{
						isCheck--;
						list.get(position).setCheckbox(false);
						list.get(position).setTooltip(false);
					}
					notifyDataSetChanged();	
					refreshToolTip();
				}
			});	
			
			holder.tooltip.setSelected(list.get(position).getTooltip());
			holder.tooltip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showToolTip(position);
				}
			});	
			
			holder.layoutInfor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					 // ignore the click that ends a long click
					if (isLongClick != true){
						if(HttpUtil.isConnected(GlobalVariable.getTabContext())){
							// objId takes the parent id and objIds the row's own id, matching the
							// extras that the other screens read.
							String objId = list.get(position).getParentId();
							String objIds = list.get(position).getObjId();
							String fileName = list.get(position).getFileName();
							String mime = list.get(position).getMime().trim();
							String objversion = list.get(position).getObjVersion();
							// Types that FileUtil.isMime accepts open in ViewFileActivity; any
							// other type is downloaded through SyncDownload.
							if(FileUtil.isMime(mime)){
								Intent intent = new Intent(mContext, ViewFileActivity.class);
								intent.putExtra("OBJID", objId);
								intent.putExtra("OBJIDS", objIds);
								intent.putExtra("FILE_NAME", fileName);
								intent.putExtra("SIZE", list.get(position).getSize());
								intent.putExtra("CREATEDATE", list.get(position).getCreatedDate());
								intent.putExtra("MODIFIEDDATE", list.get(position).getModifiedDate());
								intent.putExtra("MIME", mime);
								intent.putExtra("STING", list.get(position).getSting());
								intent.putExtra("CATENAME", list.get(position).getCatName());
								intent.putExtra("OBJVERSION", objversion);
								intent.putExtra("POSITION", String.valueOf(position));
								startActivity(intent);
							}else{
								SyncDownload getFile = new SyncDownload(GlobalVariable.getTabContext(),mActivity,false);
								getFile.execute(objIds,objId,fileName,mime,objversion);
							}
						}else{
							ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
							show.settingNetwork();						
						}
					}
					// Cleared after every tap, so only the first tap after a long press is
					// ignored.
					isLongClick = false ; 
					
			  }
			 });	
			
			holder.layoutInfor.setOnLongClickListener
		  	(
			  	new View.OnLongClickListener() {
			  		@Override
			  		public boolean onLongClick(View v) {
			  			isLongClick = true;
			  			showToolTip(position);
			  			// Returning false leaves the press unconsumed, so Android still delivers
			  			// the click; isLongClick absorbs it.
			  			return false;
			  		}
				}
		  	);		
			
			return view;
		}		
		private void showToolTip(final int position){
			// Checks the row if it is unchecked but never unchecks it, so calling it again for a
			// checked row leaves isCheck unchanged.
			if(!list.get(position).getCheckbox()){
				isCheck++;
				list.get(position).setCheckbox(true);
				list.get(position).setTooltip(true);
			}
			// With one row checked, move, share, rename and favorite show, except that a "Folder"
			// row keeps only rename; delete is not among these layouts.
			if(isCheck==1){
				layoutToolMove.setVisibility(View.VISIBLE);
				layoutToolShare.setVisibility(View.VISIBLE);
				layoutToolRename.setVisibility(View.VISIBLE);
				layoutToolFavorite.setVisibility(View.VISIBLE);
				if(list.get(position).getCatName().trim().equals("Folder")) {
					layoutToolShare.setVisibility(View.GONE);
					layoutToolFavorite.setVisibility(View.GONE);
					layoutToolMove.setVisibility(View.GONE);
				}
			}else{
				// With several rows checked, the four layouts start hidden and the loop classifies
				// every checked row as folder or file.
				boolean checkFile = false;
				boolean checkFolder = false;
				layoutToolMove.setVisibility(View.GONE);
				layoutToolShare.setVisibility(View.GONE);
				layoutToolRename.setVisibility(View.GONE);
				layoutToolFavorite.setVisibility(View.GONE);
				
				for(BrowseList obj : list){
					if(obj.getCheckbox()){
						if(obj.getCatName().trim().equals("Folder")){
							checkFolder = true;
						}else{
							checkFile = true;
						}
					}
				}
				
				// E.g. one file and one folder checked gives favorites only; files only give move
				// and favorites; folders only show none of the four.
				if(checkFolder && checkFile){
					layoutToolFavorite.setVisibility(View.VISIBLE);
				}else{
					if(checkFile){
						layoutToolMove.setVisibility(View.VISIBLE);
						layoutToolFavorite.setVisibility(View.VISIBLE);
					}
				}
			}
			notifyDataSetChanged();	
			layoutTooltip.setVisibility(View.VISIBLE);
		}

		/**
		 * An open action bar follows the checked rows, and closes when none is left.
		 */
		private void refreshToolTip(){
			// When the bar is open it is rebuilt from the first checked row; if none is left it
			// stays hidden.
			if(layoutTooltip.getVisibility()==View.VISIBLE){
				layoutTooltip.setVisibility(View.GONE);
				for(int i=0; i<list.size(); i++){
					if(list.get(i).getCheckbox()){
						showToolTip(i);
						break;
					}
				}
			}
		}

		public int getCount() {
	    	// A null or empty list reports zero rows.
	    	if(list!=null && list.size() > 0){
	    		return list.size();
	    	}else{
	    		return 0;
	    	}
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row object.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void addFavorites(){
			// Every checked row is inserted between open and close, and then all checks are
			// cleared.
			fav.open();
			for(BrowseList obj : list){
				if(obj.getCheckbox()){
					fav.insert(obj);
				}
			}
			fav.close();
			visibilityTooltip();
		}
		
		public void visibilityTooltip(){
			// Clears both flags on every row and hides the bar, putting the list back to its
			// unselected state.
			isCheck = 0;
			for(int i=0;i<list.size();i++){
				list.get(i).setCheckbox(false);
				list.get(i).setTooltip(false);
			}
			notifyDataSetChanged();	
			layoutTooltip.setVisibility(View.GONE);
		}
		
		public void updateList(int index,String name){
			// index is the position in this adapter's list, including any header rows.
			list.get(index).setFileName(name);
		}
		
		public String getObjIds(){
			// Builds a comma-joined list with a trailing comma, e.g. checked ids a and b give
			// "a,b,"; it is empty when nothing is checked.
			String objIds = "";
			for(BrowseList obj : list){
				if(obj.getCheckbox()){
					objIds += obj.getObjId()+",";
				}
			}
			return objIds;
		}
		public String getFileName(){
			// Same format as getObjIds, built from the file names.
			String filename = "";
			for(BrowseList obj : list){
				if(obj.getCheckbox()){
					filename += obj.getFileName()+",";
				}
			}
			return filename;
		}
		public String[] getItem(){
			// Seven slots: parent id, object id, name, category, position, sting, version; all
			// stay empty when nothing is checked.
			String[] params = {"","","","","","",""};
			int index = 0;
			for(BrowseList obj : list){
				if(obj.getCheckbox()){
					params[0]=obj.getParentId();
					params[1]=obj.getObjId();
					params[2]=obj.getFileName();
					params[3]=obj.getCatName();
					params[4]=String.valueOf(index);
					params[5]=obj.getSting();
					params[6]=obj.getObjVersion();
				}
				// index counts every row, headers included, so with rows 1 and 3 checked params[4]
				// ends as "3".
				index++;
			}
			return params;
		}
		
	} 
}

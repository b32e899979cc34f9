/*
 * Displays the user's favorites, loaded from FavoritesDao into the shared GlobalVariable.LIST_FAV,
 * and lets the user search, share, rename, move, delete or unfavorite items through a tooltip bar
 * driven by BrowseDataAdapter. On resume the SyncAdapter task reloads the list when it is empty or
 * when its size disagrees with the DAO's count. Share and rename open other activities directly,
 * while move and delete first start a CheckOperatePermissionHandler thread. The static
 * operateHandler reads messages carrying allowOperate and action, and either shows a permission
 * error or performs the action. Each onCreate replaces the static mContext and operateHandler.
 */
package app.ecm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ecm.adapter.BrowseDataAdapter;
import app.ecm.data.BrowseList;
import app.ecm.db.FavoritesDao;
import app.ecm.sync.SyncSearchAPI;
import app.ecm.util.CheckOperatePermissionHandler;
import app.ecm.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesActivity extends Activity{
	private ListView mListView;
	private ImageButton btnClearText;
	private ImageView tooltipShare;
	private ImageView tooltipFavorite;
	private ImageView tooltipMove;
	private ImageView tooltipDelete;
	private ImageView tooltipRename;
	private EditText txtSearch;
	private RelativeLayout layoutTooltip;
	private LinearLayout layoutToolShare,layoutToolMove,layoutToolFavorite,layoutTooltipBg,layoutToolRename;
	private String lastSearch = "";
	/**
	 * Size of the list shown by setAdapterSearch; a value above zero tells the clear and
	 * empty-search paths to swap back to LIST_FAV.
	 */
	private int search_size = 0;
	private BrowseDataAdapter adapter = null;
	/**
	 * Item data from adapter.getItem(), captured when a tooltip icon is tapped; operateHandler
	 * later reads params[0] from here, so the move and delete taps must set it before starting the
	 * permission thread.
	 */
	private String[] params = null;
	
	public static Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_favorites);
		mContext = this;
		mListView = (ListView)findViewById(R.id.listview);
		btnClearText = (ImageButton)findViewById(R.id.btnClearText);
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		layoutToolShare = (LinearLayout)findViewById(R.id.layout_tooltip_share);
		layoutTooltip = (RelativeLayout)findViewById(R.id.layout_tooltip);
		tooltipShare = (ImageView)findViewById(R.id.tooltip_share);
		tooltipFavorite = (ImageView)findViewById(R.id.tooltip_favorite);
		tooltipRename = (ImageView)findViewById(R.id.tooltip_rename);
		tooltipMove = (ImageView)findViewById(R.id.tooltip_move);
		tooltipDelete = (ImageView)findViewById(R.id.tooltip_delete);
		layoutToolMove = (LinearLayout)findViewById(R.id.layout_tooltip_move);
		layoutToolFavorite = (LinearLayout)findViewById(R.id.layout_tooltip_favorites);
		layoutTooltipBg = (LinearLayout)findViewById(R.id.layout_tooltip_bg);
		layoutToolRename = (LinearLayout)findViewById(R.id.layout_tooltip_rename);
		tooltipShare.setOnClickListener(clickListener);
		tooltipFavorite.setOnClickListener(clickListener);
		layoutTooltip.setOnClickListener(clickListener);
		tooltipRename.setOnClickListener(clickListener);
		tooltipMove.setOnClickListener(clickListener);
		tooltipDelete.setOnClickListener(clickListener);
		btnClearText.setOnClickListener(clickListener);
		layoutTooltipBg.setOnClickListener(clickListener);
		
		btnClearText.setVisibility(View.GONE);
		tooltipFavorite.setSelected(true);
		dao = new FavoritesDao(this);
		txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                   // Shows the clear button only while the field has text.
                   if(txtSearch.getText().length() > 0){
            		   btnClearText.setVisibility(View.VISIBLE);
                   }else{
                	   btnClearText.setVisibility(View.GONE);
                   }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Acts only when the trimmed query differs from the last one, so pressing the
				// action key again on an unchanged query returns false and leaves the event to
				// default handling.
				if(!lastSearch.equals(txtSearch.getText().toString().trim())){
					InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if(txtSearch.getText().toString().trim().length() > 0){
						lastSearch = txtSearch.getText().toString().trim();
						SyncSearchAPI search = new SyncSearchAPI(mContext, lastSearch);
						search.execute();
					}else{
						lastSearch = "";
						if(search_size > 0 ){
							search_size = 0;
							setAdapter(GlobalVariable.LIST_FAV);
						}
					}
					handled = true;
				}
				return handled;
			}
		});
		operateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Both values come from the message's data bundle; action is compared without a
				// null check, so a permitted message must carry one.
				boolean allowOperate = msg.getData().getBoolean("allowOperate");
				String action = msg.getData().getString("action");
				if(!allowOperate){
					ShowDialog dialog = new ShowDialog(GlobalVariable.getTabContext());
					dialog.showPermissionError();
				}else{
					if(action.equals("delete")){
						ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
						// Uses the adapter's selection and params as they stand when the message
						// arrives, not when the permission check started.
						show.delete(adapter.getObjIds(), params[0],false);
					}else{
						if(action.equals("move")){
							Intent intent = new Intent(mContext, MoveActivity.class);
							intent.putExtra("OBJIDS", adapter.getObjIds());
							intent.putExtra("FILENAME", adapter.getFileName());
							intent.putExtra("PARENTID", params[0]);
							startActivity(intent);
						}
					}
				}
			};
		};
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
		GlobalVariable.setCurrentTab(GlobalVariable.TAB_FAVORITES);
		layoutTooltip.setVisibility(View.GONE);
		if(adapter != null){
			adapter.visibilityTooltip();
		}
		// Reloads when the cache is empty or when the DAO count differs from it; for example, 3
		// cached entries against a count of 4 forces a reload, while equal counts keep the cached
		// list.
		if(GlobalVariable.LIST_FAV.size()==0){
			SyncAdapter sync = new SyncAdapter();
			sync.execute();
		}else{
			dao.open();
			int count = dao.getCountLates();
			dao.close();
			if(count != GlobalVariable.LIST_FAV.size()){
				SyncAdapter sync = new SyncAdapter();
				sync.execute();
			}
		}
	}
	
	public void notifyDataSetChanged(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	public void setAdapter(List<BrowseList> object){
    		adapter = new BrowseDataAdapter(this, this, object, "", layoutTooltip,layoutToolShare, layoutToolMove, layoutToolFavorite, layoutToolRename,false);
    		// Calls visibilityTooltip on the new adapter, which setAdapterSearch skips.
    		adapter.visibilityTooltip();
    		mListView.setAdapter(adapter);	
	}
	
	public void setAdapterSearch(List<BrowseList> object){
		// Recording the size is what later lets clearing the search restore the favorites list.
		search_size = object.size();
		adapter = new BrowseDataAdapter(this, this, object, "",layoutTooltip, layoutToolShare, layoutToolMove, layoutToolFavorite, layoutToolRename,false);
		mListView.setAdapter(adapter);
	}
	
	public void refresh(){
		SyncAdapter sync = new SyncAdapter();
		sync.execute();
	}
	
	public void updateFileName(int pos, String newName){
		if(adapter != null){
			adapter.updateList(pos, newName);
		}
	}
	public void updateListView(List<BrowseList> obj){
		setAdapter(obj);	
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View click){
			if(btnClearText == click){
				btnClearText.setVisibility(View.GONE);
				txtSearch.setText("");
				lastSearch = "";
				// Clearing mirrors the empty-search path of the editor listener.
				if(search_size > 0){
					search_size = 0;
					setAdapter(GlobalVariable.LIST_FAV);
				}
			}else if(tooltipShare == click){
				if(adapter != null){
					params = adapter.getItem();
					Intent intent = new Intent(mContext, ShareActivity.class);
					// Share passes index 1 as the object id and index 0 as the parent, whereas
					// rename below passes index 0 as OBJID and index 1 as OBJIDS.
					intent.putExtra("OBJID", params[1]);
					intent.putExtra("PARENTID",params[0]);
					intent.putExtra("FILENAME",params[2]);
					intent.putExtra("STING",params[5]);
					intent.putExtra("OBJVERSION",params[6]);
					startActivity(intent);
				}
			}else if(tooltipFavorite == click){
				if(adapter != null){
					adapter.deleteFavorites();
				}
			} else if (tooltipRename == click) {
				if (adapter != null) {
					params = adapter.getItem();
					Intent intent = new Intent(mContext,RenameActivity.class);
					intent.putExtra("OBJID", params[0]);
					intent.putExtra("OBJIDS", params[1]);
					intent.putExtra("FILENAME", params[2]);
					intent.putExtra("CATENAME", params[3]);
					intent.putExtra("POSITION", params[4]);
					intent.putExtra("SCREENVIEW", false);
					startActivity(intent);
				}
			}else if(tooltipMove == click){
	    			if(adapter!=null){
	    				params = adapter.getItem();
	        			Map<String, String> paraMap = new HashMap<String, String>();
	    				paraMap.put("objIds", adapter.getObjIds()) ;
	    				paraMap.put("parentId", params[0]) ;
	    				// The check runs off the UI thread; operateHandler acts on messages whose
	    				// action is "move" or "delete", the names passed here and below.
	    				new Thread(new CheckOperatePermissionHandler(mContext, 
	    						paraMap, "move", false)).start();	
	    			}  	
	    		}else if(tooltipDelete == click){
	    			if(adapter != null){
	    				params = adapter.getItem();
	        			Map<String, String> paraMap = new HashMap<String, String>();
	    				paraMap.put("objIds", adapter.getObjIds()) ;
	    				paraMap.put("parentId", params[0]) ;
	    	  			new Thread(new CheckOperatePermissionHandler(mContext, 
	    					paraMap, "delete", false)).start();
	    			}				
	    		}else if(layoutTooltip == click){
	    			layoutTooltip.setVisibility(View.GONE);
	    		}
		}
	};
	/**
	 * Public and static, and null until the first onCreate assigns it; each later onCreate
	 * replaces it.
	 */
	public static Handler operateHandler = null;
	/**
	 * Reloads all favorites into GlobalVariable.LIST_FAV on a background thread behind a
	 * non-cancelable progress dialog, then shows them or, when none exist, a no-record dialog.
	 */
	private class SyncAdapter  extends AsyncTask<String, String, String>{
		private ProgressDialog mProgressDialog = null;
		@Override
		protected void onPreExecute(){
			   mProgressDialog = new ProgressDialog(GlobalVariable.getTabContext());
			   mProgressDialog.setMessage(mContext.getString(R.string.loading));
			   mProgressDialog.setCancelable(false);
			   mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Opens its own DAO instead of the activity's dao field, keeping the background thread
			// off the instance used in onResume.
			FavoritesDao dao = new FavoritesDao(mContext);
			dao.open();
			GlobalVariable.LIST_FAV = dao.findAll();
			dao.close();
			return null;
		}
		@Override
	    protected void onPostExecute(String result){
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
				
			}
			// On an empty result the adapter is left as it was and only the dialog appears.
			if(GlobalVariable.LIST_FAV.size() > 0){
				setAdapter(GlobalVariable.LIST_FAV);
			}else{
				ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
				show.notRecord(mContext.getString(R.string.favorites));
			}
		}
	}
	/**
	 * Used only on the UI thread in onResume to count favorites.
	 */
	private FavoritesDao dao;
}

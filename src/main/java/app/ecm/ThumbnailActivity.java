/*
 * Shows one folder's items in a grid backed by the shared list GlobalVariable.LIST_TN, with a
 * search box, an add menu and a tooltip of per-item actions. onCreate takes the folder id and
 * title from the first entry of GlobalVariable.OBJID_TN, loads rows from the two DAOs only when
 * LIST_TN is empty, and binds them through setAdapter. Actions that need permission (add by file,
 * folder or camera, move, delete) start CheckOperatePermissionHandler on a new thread. The static
 * operateHandler acts on messages that carry an allowOperate flag and an action name. Search
 * results replace the adapter but leave LIST_TN alone, so clearing the search can rebuild the
 * folder view from it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ecm.adapter.ThumbnailAdapter;
import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.LatestDataDao;
import app.ecm.sync.SyncBrowseData;
import app.ecm.sync.SyncSearchAPI;
import app.ecm.tab.TabGroupActivity;
import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.CheckOperatePermissionHandler;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailActivity extends Activity  {

   private BrowseDataDao dao;
   private LatestDataDao latestDao;
   private ImageButton btnClearText;
   private GridView mGridView;
   /**
    * True when the shown folder is not the root id from GlobalVariable.getParentId(); setAdapter
    * sets it and passes it to tabChangeImage.
    */
   private boolean isBack = false;
   private ThumbnailAdapter adapter = null;
   private TextView titleThumbnail;
   private TextView txtTitleBack;
   private LinearLayout layoutThumbBack;
   /**
    * Id of the folder on display; it keys every DAO query, sync and permission request made here.
    */
   private String objId = "";
   /**
    * Last trimmed query that was acted on; an editor action with the same text does nothing and
    * returns false.
    */
   private String lastSearch = "";
   private LinearLayout layoutTooltipBg;
   /**
    * Size of the last search result; a nonzero value means search results are on screen, so
    * clearing the query must rebind LIST_TN.
    */
   private int search_size = 0;
   private String title = "";
   /**
    * Fields of the selected item from adapter.getItem() or getValue(); index 0 is read as the
    * parent id by the delete and move branches of operateHandler.
    */
   private String[] params = null;
   private LinearLayout layoutToolShare,layoutToolMove,layoutToolFavorite,layoutToolRename;
   private RelativeLayout layoutTooltip,layoutAdd;
   private ImageView tooltipShare,tooltipFavorite,tooltipRename,tooltipMove,tooltipDelete;
   private Button btnAdd;
   private TextView txtUploadFile,txtNewFolder,txtNewCamera;
   private EditText txtSearch;

   /**
    * Static and replaced on every onCreate, so it always refers to the handler of the most
    * recently created instance.
    */
   public static Handler operateHandler = null;
   /**
    * Static reference to the most recently created instance, set in onCreate and used as the
    * context for DAOs, syncs and intents.
    */
   public static Context mContext;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_thumbnail);
      mContext = this;
      
      mGridView = (GridView) findViewById(R.id.gridview);
      btnAdd = (Button)findViewById(R.id.btnAdd);
      btnClearText = (ImageButton) findViewById(R.id.btnClearText);
      txtSearch = (EditText)findViewById(R.id.txtSearch);
      layoutAdd = (RelativeLayout)findViewById(R.id.layout_add);
      txtUploadFile  = (TextView)findViewById(R.id.txtUploadFile);
      txtNewFolder   = (TextView)findViewById(R.id.txtNewFolder);
      txtNewCamera   = (TextView)findViewById(R.id.txtNewCamera);
      layoutTooltip =  (RelativeLayout)findViewById(R.id.layout_tooltip);
      titleThumbnail = (TextView)findViewById(R.id.titleThumbnail);
      txtTitleBack = (TextView)findViewById(R.id.layout_thumb_back_txt);
      layoutThumbBack = (LinearLayout) findViewById(R.id.layout_thumb_back);
      layoutTooltipBg = (LinearLayout)findViewById(R.id.layout_tooltip_bg);
      layoutToolMove = (LinearLayout)findViewById(R.id.layout_tooltip_move);
      layoutToolRename = (LinearLayout)findViewById(R.id.layout_tooltip_rename);
      layoutToolFavorite = (LinearLayout)findViewById(R.id.layout_tooltip_favorites);
      txtUploadFile  = (TextView)findViewById(R.id.txtUploadFile);
      txtNewFolder   = (TextView)findViewById(R.id.txtNewFolder);
      txtNewCamera   = (TextView)findViewById(R.id.txtNewCamera);
      txtUploadFile.setOnClickListener(clickListener);
      txtNewFolder.setOnClickListener(clickListener);
      txtNewCamera.setOnClickListener(clickListener);
      layoutToolShare = (LinearLayout)findViewById(R.id.layout_tooltip_share);
      layoutTooltip =  (RelativeLayout)findViewById(R.id.layout_tooltip);
      tooltipShare  = (ImageView)findViewById(R.id.tooltip_share);
      tooltipFavorite  = (ImageView)findViewById(R.id.tooltip_favorite);
      tooltipRename  = (ImageView)findViewById(R.id.tooltip_rename);
      tooltipMove  = (ImageView)findViewById(R.id.tooltip_move);
      tooltipDelete  = (ImageView)findViewById(R.id.tooltip_delete);
      layoutTooltipBg.setOnClickListener(clickListener);
      tooltipShare.setOnClickListener(clickListener);
      tooltipFavorite.setOnClickListener(clickListener);
      tooltipRename.setOnClickListener(clickListener);
      tooltipMove.setOnClickListener(clickListener);
      tooltipDelete.setOnClickListener(clickListener);
      layoutAdd.setOnClickListener(clickListener); 
      layoutThumbBack.setOnClickListener(clickListener);
      layoutTooltip.setOnClickListener(clickListener);
      btnAdd.setOnClickListener(clickListener);
      btnClearText.setOnClickListener(clickListener);
      // Both start hidden: the clear button appears once text is typed, and setAdapter shows the
      // back bar when the folder is not the root.
      btnClearText.setVisibility(ImageButton.GONE);
      layoutThumbBack.setVisibility(LinearLayout.GONE);

      dao = new BrowseDataDao(mContext);
      latestDao = new LatestDataDao(mContext);
    //search text

   	txtSearch.addTextChangedListener(new TextWatcher() {
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			// The clear button tracks whether the field holds any text at all, including
    			// whitespace, which the search itself trims away.
    			if(txtSearch.getText().length()>0){
    				btnClearText.setVisibility(TextView.VISIBLE);
    			}else{
    				btnClearText.setVisibility(TextView.GONE);
    			}
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			}
    	});
    	
    	txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			// Only a changed trimmed query is handled. For example, submitting "report" twice
    			// starts one search, and the second action returns false and falls through to
    			// default handling.
    			if(!lastSearch.equals(txtSearch.getText().toString().trim())){
    				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    				if(txtSearch.getText().toString().trim().length()>0){
    					lastSearch = txtSearch.getText().toString().trim();
    					// Runs asynchronously; setAdapterSearch is the method that binds search
    					// results to the grid.
    					SyncSearchAPI search = new SyncSearchAPI(mContext, lastSearch);
    					search.execute();
    				}else{
    					// An empty query restores the folder list, but only if search results are
    					// showing; otherwise the grid is already the folder view.
    					lastSearch = "";
    					if(search_size>0){
    						search_size = 0;
    						setAdapter(GlobalVariable.LIST_TN);
    					}
    				}
    				return true;
    			}
    			return false;
    		}
    	});
   	
      // Requires OBJID_TN to hold at least one entry; its first entry names the folder opened when
      // the activity is created.
      objId = GlobalVariable.OBJID_TN.get(0).getObjId().trim();
      title = GlobalVariable.OBJID_TN.get(0).getTitle().trim();
      // Reuses the list already held in GlobalVariable; only reads the database when it is null or
      // empty, then adds the folder's Latest rows that the list lacks.
      if(GlobalVariable.LIST_TN == null || GlobalVariable.LIST_TN.size() == 0){
         dao.open();
         GlobalVariable.LIST_TN = dao.findAll(objId, true);
         dao.close();
         
         latestDao.open();
         latestDao.findAllById(objId, GlobalVariable.LIST_TN);
         latestDao.close();
      }
      // Rebinding here also sets the back bar, the tooltip layout and the tab image for the
      // folder.
      setAdapter(GlobalVariable.LIST_TN);
      
      operateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean allowOperate = msg.getData().getBoolean("allowOperate");
			String action = msg.getData().getString("action");
			
			// A denied permission shows the same error whatever the action was.
			if(!allowOperate){
				ShowDialog dialog = new ShowDialog(GlobalVariable.getTabContext());
				dialog.showPermissionError();
			}
			else if(action.equals("delete")){
				ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
				// Uses params[0] as the parent id, so params must already have been set by a
				// tooltip click.
				show.delete(adapter.getObjIds(), params[0], false);
			}
			
			else if(action.equals("move")){
				Intent intent = new Intent(mContext, MoveActivity.class);
				intent.putExtra("OBJIDS",adapter.getObjIds());
				intent.putExtra("FILENAME",adapter.getFileName());
				intent.putExtra("PARENTID", params[0]);
				startActivity(intent);
			}
			
			else if(action.equals("addObjectByFile")){
				if (Constants.sdCardExists()) {
					// Records the target folder in a global before the picker starts, so the
					// upload goes to this folder.
					GlobalVariable.objIdUpload = objId;	
					Intent intent = new Intent(mContext, FileSelectionActivity.class);
	   			TabGroupActivity parentActivity = (TabGroupActivity)getParent();
	   			// Started from the parent TabGroupActivity, so Android delivers the result to that
	   			// parent's onActivityResult and not to this activity.
	   			parentActivity.startActivityForResult(intent, 0);
				}
				else{
					GlobalVariable.setErrorMessage(mContext.getString(R.string.msg_sdcard_content));
					ShowDialog dialog = new ShowDialog(GlobalVariable.getTabContext());
					dialog.errorMessage(mContext.getString(R.string.msg_sdcard_title));
				}
			}
			
			else if(action.equals("addObjectByCamera")){
	   		if (Constants.sdCardExists()) {
					GlobalVariable.objIdUpload = objId;
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "Image File name");  
					// Inserts an empty MediaStore image row to get a URI for the camera to write
					// into. The URI is kept in Constants so the result handler can find the photo.
					Constants.mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, Constants.mCapturedImageURI);
	   			TabGroupActivity parentActivity = (TabGroupActivity)getParent();
	   			parentActivity.startActivityForResult(intentPicture, Constants.PICK_FROM_CAMERA);
				}
				else{
					GlobalVariable.setErrorMessage(mContext.getString(R.string.msg_sdcard_content));
					ShowDialog dialog = new ShowDialog(GlobalVariable.getTabContext());
					dialog.errorMessage(mContext.getString(R.string.msg_sdcard_title));
				}
			}

			else if(action.equals("addObjectByFolder")){
				Intent intent = new Intent(mContext, CreateFolderActivity.class);
				// SCREENMOVE is false here, as the grid screen opens the folder dialog.
				intent.putExtra("OBJID", objId);
				intent.putExtra("SCREENMOVE", false);
				startActivity(intent);
			}
		}};
	}
   
   
   @Override
   protected void onResume(){
      super.onResume();
      GlobalVariable.setCurrentTab(GlobalVariable.TAB_THUMBNAIL);
      // The tooltip and add menu are hidden on every return, so no menu from an earlier visit
      // stays open.
      layoutTooltip.setVisibility(RelativeLayout.GONE);
      
      layoutAdd.setVisibility(RelativeLayout.GONE);
      
      if(adapter != null){
   	   adapter.visibilityTooltip();
      }
   }
   
   /**
    * The adapter is rebuilt by setAdapter, so this only refreshes whichever adapter is bound now,
    * search results included.
    */
   public void notifyDataSetChanged(){
      if(adapter!=null){
    	  adapter.notifyDataSetChanged();
      }
   }
   @Override
   protected void onPause(){
      super.onPause();
      ((TabWidgetActivity)GlobalVariable.getTabActivity()).tabChangeTitle();
   }
   
   /**
    * Stores the list as LIST_TN and builds a new adapter on every call. The back bar shows when
    * objId differs from the root id from getParentId().
    */
   public void setAdapter(List<BrowseList> object){
      GlobalVariable.LIST_TN = object;
      if(!GlobalVariable.getParentId().equals(objId.trim())){
         isBack = true;
         layoutThumbBack.setVisibility(LinearLayout.VISIBLE);
      }else{
         isBack = false;
         layoutThumbBack.setVisibility(LinearLayout.GONE);
      }
      adapter = new ThumbnailAdapter(this,this,object,title,layoutTooltip,layoutToolShare,layoutToolMove,layoutToolFavorite,layoutToolRename);
     
      mGridView.setAdapter(adapter);
      adapter.visibilityTooltip();
      // Root-only visibility of share and upload is decided from the last OBJID_TN entry, not from
      // objId.
      isShowTool();
      titleThumbnail.setText(title);
      txtTitleBack.setText(getString(R.string.up_to)+" "+title);
      ((TabWidgetActivity)GlobalVariable.getTabActivity()).tabChangeImage(isBack);
   }
   
   /**
    * Leaves LIST_TN and the title untouched, so the folder list can be restored. An empty result
    * sets search_size to 0, and clearing the query then does not rebind.
    */
   public void setAdapterSearch(List<BrowseList> object){
      layoutThumbBack.setVisibility(LinearLayout.GONE);
      search_size = object.size();
      adapter = new ThumbnailAdapter(this,this,object,title,layoutTooltip, layoutToolShare,layoutToolMove,layoutToolFavorite,layoutToolRename);
      mGridView.setAdapter(adapter);
   }
   
   /**
    * Only redraws and hides the tooltip; removing the entry from the list is left to the adapter's
    * data.
    */
   public void removeItem(){
      notifyDataSetChanged();
      layoutTooltip.setVisibility(RelativeLayout.GONE);
   }
   
   public void getValue(String[] value){
      params = value;
   }
   
   /**
    * Resets paging to page 1 before syncing the current folder again in the background.
    */
   public void refresh(){
	   GlobalVariable.setCurrentPage(1);
	   SyncBrowseData sync = new SyncBrowseData(mContext);
	   sync.execute(new String[] { objId });
   }
   public void refreshData(String _objId){
	   // Refreshes only when the id is the folder on display, so updates for other folders are
	   // ignored; a null objId is a no-op.
	   if(objId!=null && objId.equals(_objId)){
		   dao.open();
		   GlobalVariable.LIST_TN = dao.findAll(objId, true);
		   dao.close();
		   setAdapter(GlobalVariable.LIST_TN);
	   }
   }
   public void loadFolder(String objId, String title){
      // objId and title change first, so the root check and the titles in setAdapter use the new
      // folder.
      this.objId = objId;
      this.title = title;
      dao.open();
      GlobalVariable.LIST_TN = dao.findAll(objId, true);
      dao.close();
      // With no stored rows the grid is not rebound; a sync from page 1 fetches the folder
      // instead, and the old adapter stays bound meanwhile.
      if(GlobalVariable.LIST_TN.size()>0){
         latestDao.open();
         latestDao.findAllById(objId, GlobalVariable.LIST_TN);
         latestDao.close();
         setAdapter(GlobalVariable.LIST_TN);
      }else{
         GlobalVariable.setCurrentPage(1);
         SyncBrowseData sync = new SyncBrowseData(mContext);
         sync.execute(new String[] {objId});
      }
   }
   
   public void updateFileName(int index, String name){
       if(adapter!=null){
     	   adapter.updateList(index, name);
       }
    }
   
   private View.OnClickListener clickListener = new View.OnClickListener(){
      @Override
      public void onClick(View click){ 
		  // Clearing empties the field and forgets lastSearch, so the same query can be run again
		  // afterwards.
		  if(btnClearText==click){
		   btnClearText.setVisibility(ImageButton.GONE);
		   txtSearch.setText("");
		   lastSearch = "";
		   if(search_size>0){
			   search_size = 0;
			   setAdapter(GlobalVariable.LIST_TN);
		   }
		  }
		  else if(btnAdd==click){
			     // The add button toggles the menu; a tap on the menu's background closes it.
			     if(layoutAdd.getVisibility()==RelativeLayout.GONE){
			        layoutAdd.setVisibility(RelativeLayout.VISIBLE);
			     }else{
			        layoutAdd.setVisibility(RelativeLayout.GONE);
			     }
		  }
		  else if(layoutAdd==click){
		     layoutAdd.setVisibility(RelativeLayout.GONE);
		  }
		  else if(txtUploadFile==click){
			  // The permission check runs on its own thread with the folder id; any follow-up
			  // happens in operateHandler under the matching action name.
			  Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objId", objId);
			  new Thread(
					new CheckOperatePermissionHandler(mContext, paraMap, "addObjectByFile",false)).start();
		  }
		  else if(txtNewFolder==click){
			  Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objId", objId);
			  new Thread(
					new CheckOperatePermissionHandler(mContext, paraMap, "addObjectByFolder",false)).start();
		  }
		  else if(txtNewCamera==click){
			  Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objId", objId);
			  new Thread(
					new CheckOperatePermissionHandler(mContext, paraMap, "addObjectByCamera",false)).start();
		  }else if(layoutThumbBack==click){
		     // drop the current folder from the path and load the one above it
		     int size = GlobalVariable.OBJID_TN.size();
		     // OBJID_TN must hold at least two entries. For the path [root, A, B], size 3 removes
		     // B at index 2, size becomes 1, and A at index 1 is loaded.
		     GlobalVariable.OBJID_TN.remove(--size);
		     String objIds   = GlobalVariable.OBJID_TN.get(--size).getObjId();
		     String folderName = GlobalVariable.OBJID_TN.get(size).getTitle();
		     loadFolder(objIds, folderName);
		  }
		  else if(tooltipShare==click) {
			  if(adapter!=null){
				  // Share reads index 1 as the object id, 0 as the parent id, 2 as the file name,
				  // and 5 and 6 as the remaining extras.
				  params = adapter.getItem();
				  Intent intent = new Intent(mContext, ShareActivity.class);
				  intent.putExtra("OBJID",params[1]);
				  intent.putExtra("PARENTID", params[0]);
				  intent.putExtra("FILENAME", params[2]);
				  intent.putExtra("STING", params[5]);
				  intent.putExtra("OBJVERSION", params[6]);
				  startActivity(intent);
			   }
		  }
		  else if(tooltipFavorite==click) {
			  if(adapter!=null){
				  // The selected item is added to favourites by the adapter with no permission
				  // round-trip.
				  adapter.addFavorites();
			   }
		  }
		  else if(tooltipRename==click) {
			  if(adapter!=null){
			   	  // Rename maps index 0 to OBJID and index 1 to OBJIDS, the reverse of the share
			   	  // branch above.
			   	  params = adapter.getItem();
			   	  Intent intent = new Intent(mContext, RenameActivity.class);
			    	  intent.putExtra("OBJID",params[0]);
			    	  intent.putExtra("OBJIDS",params[1]);
			    	  intent.putExtra("FILENAME",params[2]);
			    	  intent.putExtra("CATENAME",params[3]);
			    	  intent.putExtra("POSITION",params[4]);
			    	  intent.putExtra("SCREENVIEW", false);
			    	  startActivity(intent);
			  }
		  }
		  else if(tooltipMove==click){
			  if(adapter!=null){
				  // Refreshing params here lets operateHandler read the parent id of this
				  // selection once the permission check succeeds.
				  params = adapter.getItem();
				  Map<String, String> paraMap = new HashMap<String, String>();
				  paraMap.put("objIds", adapter.getObjIds());
				  paraMap.put("parentId", params[0]);
				  new Thread(
						new CheckOperatePermissionHandler(mContext, paraMap, "move",false)).start();
			   }
		  }
		  else if(tooltipDelete==click) {
				if(adapter!=null){
					// As with move, params is refreshed first because the delete branch of
					// operateHandler reads params[0].
					params = adapter.getItem();
					
					Map<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("objIds", adapter.getObjIds());
					paraMap.put("parentId", params[0]);
					new Thread(
							new CheckOperatePermissionHandler(mContext, paraMap, "delete",false)).start();
				}
		  }
	      else if(layoutTooltip==click){
	         // A tap on the tooltip's background closes it.
	         layoutTooltip.setVisibility(LinearLayout.GONE);
	      }
      }};

   /**
    * Behaves like setAdapter, so the given list also becomes LIST_TN.
    */
   public void updateListView(List<BrowseList> obj) {
	  setAdapter(obj);
   }
   
   private void isShowTool(){
	// Compares the root id with the last path entry. At the root, share, upload and camera are
	// hidden, and the new-folder entry stays visible.
	if(GlobalVariable.getParentId().equals(GlobalVariable.OBJID_TN.get(GlobalVariable.OBJID_TN.size()-1).getObjId().trim())){
      layoutToolShare.setVisibility(LinearLayout.GONE);
      txtUploadFile.setVisibility(Button.GONE);
      txtNewCamera.setVisibility(Button.GONE);
      }
      else{
         layoutToolShare.setVisibility(LinearLayout.VISIBLE);
         txtUploadFile.setVisibility(Button.VISIBLE);
         txtNewCamera.setVisibility(Button.VISIBLE);
      }
   }
   
}

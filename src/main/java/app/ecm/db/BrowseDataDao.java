/*
 * Caches folder listings in the SQLite table tb_BrowseData, where each row is scoped by account
 * email, parent id and object id. Writers turn a BrowseList into a row: insert updates the row
 * when findById already finds it and adds it otherwise. Readers select by the current email and
 * parent, and getParamSetDto rebuilds a BrowseList with an icon chosen from the category and mime.
 * For files it loads a thumbnail saved as objId.png in the app files directory. The db handle is
 * inherited from BaseDao.
 */
package app.ecm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.ecm.R;
import app.ecm.data.BrowseList;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class BrowseDataDao extends BaseDao{

	// Table Name
	public static final String TABLE_NAME = "tb_BrowseData";

	// Table columns
	private static final String BRO_EMAIL = "email";
	private static final String BRO_PARENTID = "parentId";
	private static final String BRO_OBJID = "objId";
	private static final String BRO_FILENAME = "fileName";
	private static final String BRO_CATNAME = "catName";
	private static final String BRO_SIZE = "size";
	private static final String BRO_CREATEDDATE = "createdDate";
	private static final String BRO_MODIFIEDATE = "lastModifiedDate";
	private static final String BRO_ICON = "icon";
	private static final String BRO_MIME = "mime";
	private static final String BRO_STING = "sting";
	private static final String BRO_OBJVERSION = "objversion";
	/**
	 * Written as 1 for "File" rows and 0 for all others. findAll sorts on it ascending, so type-0
	 * rows come first.
	 */
	private static final String BRO_TYPE = "type";

	// SQL Create Table
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			   + BRO_EMAIL + " TEXT, "
			   + BRO_PARENTID + " TEXT, "
			   + BRO_OBJID + " TEXT, "
			   + BRO_FILENAME + " TEXT, "
			   + BRO_CATNAME + " TEXT, "
			   + BRO_SIZE + " TEXT, "
			   + BRO_CREATEDDATE + " TEXT, "
			   + BRO_MODIFIEDATE + " TEXT, "
			   + BRO_ICON + " TEXT, "
			   + BRO_MIME + " TEXT, "
			   + BRO_STING + " TEXT, "
			   + BRO_OBJVERSION + " TEXT, "
			   + BRO_TYPE + " INTEGER)";
	
	// Names of the columns
	private static final String[] COLUMNS = { BRO_EMAIL, BRO_PARENTID, BRO_OBJID, BRO_FILENAME, BRO_CATNAME, BRO_SIZE,
												BRO_CREATEDDATE, BRO_MODIFIEDATE, BRO_ICON, BRO_MIME, BRO_STING, BRO_OBJVERSION, BRO_TYPE };

	/**
	 * Used to resolve drawables, resources and the files directory when building icons.
	 */
	private Context mContext;

	public BrowseDataDao(Context context) {
		super(context);
		mContext = context;
	}

	// Converts the information obtained from the query to list class
	private BrowseList getParamSetDto(Cursor cursor){
		// Reads columns by their position in COLUMNS: 1 parentId, 2 objId, 3 fileName, 4 catName,
		// 5 size, 6 createdDate, 7 lastModifiedDate, 8 icon, 9 mime, 10 sting, 11 objversion.
		// Reordering COLUMNS shifts every index. Column 0, the email, is not copied.
		String catname = "";
		Bitmap bmpicon;
		BitmapDrawable ob;
		BrowseList dto = new BrowseList();
		dto.setParentId(cursor.getString(1)); //1
		dto.setObjId(cursor.getString(2)); //2
		dto.setFileName(cursor.getString(3)); //3
		catname = cursor.getString(4); //4
		dto.setCatName(catname);
		dto.setCreatedDate(cursor.getString(6)); //6
		dto.setModifiedDate(cursor.getString(7)); //7
		dto.setObjVersion(cursor.getString(11)); //11
		
		// The icon name is "ico_" plus the icon column with spaces turned into underscores. For
		// example, insert stores "My_Docs" for a folder named "My Docs", and this line reads it
		// back as "ico_My_Docs". Unknown names fall back to ico_normal_folder.
		if (catname.equals("Folder")){
			String _nameicon = "ico_"+cursor.getString(8).trim().replace(" ", "_"); //8
			Drawable dwicon = GlobalVariable.GetDrawable(mContext, _nameicon);
			if( dwicon == null)
				dwicon = GlobalVariable.GetDrawable(mContext, "ico_normal_folder");
			
			dto.setImage(dwicon);
		}
		else{
			String _mime = cursor.getString(9); //9
			
			// PSD and octet-stream files get fixed icons. Every other mime tries the objId.png
			// thumbnail first and falls back to noimage.
			if (_mime.trim().equals("image/x-psd")){
				bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_psd);
			}
			else if(_mime.trim().equals("application/octet-stream")){
				bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_apk);
			}
			else{
				// Thumbnail stored as <objId>.png in the app files directory
				bmpicon = BitmapFactory.decodeFile(mContext.getFilesDir().getPath()+"/"+cursor.getString(2)+".png");
				if(bmpicon==null)
					bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noimage);
			}
			
			// Every non-folder icon is rescaled with filtering to Constants.SCALED_BITMAP_WIDTH by
			// SCALED_BITMAP_HEIGHT, whatever its source.
			ob = new BitmapDrawable(Bitmap.createScaledBitmap(bmpicon, Constants.SCALED_BITMAP_WIDTH , Constants.SCALED_BITMAP_HEIGHT, true));
			dto.setImage(ob);
			
			// Size is only filled for non-folder rows, so folder entries keep a null size.
			String _size = GlobalVariable.CalculatorFileSize(cursor.getString(5)); //5
			dto.setSize(_size);
		}
		
		dto.setMime(cursor.getString(9)); //9
		dto.setSting(cursor.getString(10)); //10

		dto.setCheckbox(false);
		dto.setTooltip(false);
		dto.setShowTime(false);

		return dto;
	}

	// Returns all the list of information of the current table
	public List<BrowseList> findAll(String _objid, boolean _type) {
		List<BrowseList> list = new ArrayList<BrowseList>();
		Cursor cursor;
		// String.valueOf turns a null id into the text "null", which then matches only rows stored
		// with that literal.
		String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(_objid) };
		// True returns every row under the parent. False keeps only type 0, which drops rows
		// stored with category "File".
		if (_type == true){
			String selection = BRO_EMAIL + " = ? AND " + BRO_PARENTID + " = ?";
			cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, BRO_TYPE);
		}
		else{
			String selection = BRO_EMAIL + " = ? AND " + BRO_PARENTID + " = ?" +
								" AND " + BRO_TYPE + "=0";
			cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, BRO_TYPE );
		}

		// The cursor is closed in finally even if building a row throws midway.
		try {
			while (cursor.moveToNext()) {
				list.add(getParamSetDto(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// Finds the entry with the same parent id and object id
	public BrowseList findById(BrowseList dto) {
		Cursor cursor;
		// Returns null when no row matches. If duplicates exist, only the first row is used.
		BrowseList mModelData = null;
		String selection = BRO_EMAIL + " = ? AND " + BRO_PARENTID + "=?";
		selection += " AND " + BRO_OBJID + "=?";
		String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(dto.getParentId()), String.valueOf(dto.getObjId()) };
		cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
		try{
			if (cursor.moveToNext()) {
				mModelData = getParamSetDto(cursor); 
			}
		}
		finally{			
			if (cursor != null) {
				cursor.close();
			}
		}
		return mModelData;
	}
	
	public long insert(BrowseList dto){
		// Requires a non-null category and file name. Category "File" gives type 1 and icon
		// "noimage"; anything else gives type 0 and the file name with spaces replaced, so "Work
		// Docs" becomes "Work_Docs".
		String catname = dto.getCatName().trim();
		int _type = 0;
		long ret_val = 0;
		String _icon = dto.getFileName().replace(" ", "_");
		if( catname.equals("File")){
			_type = 1;
			_icon = "noimage";
		}
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(BRO_EMAIL, GlobalVariable.getEmail());
		mContentValues.put(BRO_PARENTID, dto.getParentId());
		mContentValues.put(BRO_FILENAME, dto.getFileName());
		mContentValues.put(BRO_CATNAME, catname);
		mContentValues.put(BRO_SIZE, dto.getSize());
		mContentValues.put(BRO_CREATEDDATE, dto.getCreatedDate());
		mContentValues.put(BRO_MODIFIEDATE, dto.getModifiedDate());
		mContentValues.put(BRO_ICON, _icon);
		mContentValues.put(BRO_MIME, dto.getMime());
		mContentValues.put(BRO_STING, dto.getSting());
		mContentValues.put(BRO_OBJVERSION, dto.getObjVersion());
		mContentValues.put(BRO_TYPE, _type);
		
		// The update matches on email, parent id and object id, as findById does, so other
		// accounts' rows stay as they are.
		if( findById(dto) == null){
			// The object id is only added for new rows, because on update it is already part of
			// the match clause.
			mContentValues.put(BRO_OBJID, dto.getObjId());
			// Returns the new row id from db.insert, or the number of rows changed by db.update.
			ret_val = db.insert(TABLE_NAME, null, mContentValues);
		}
		else{
			String clause = BRO_EMAIL+"=? AND "+BRO_PARENTID+"=? AND "+BRO_OBJID+"=?";
			String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(dto.getParentId()), String.valueOf(dto.getObjId()) };
			ret_val = db.update(TABLE_NAME, mContentValues, clause, args);
		}
		return ret_val;
	}
	
	/**
	 * Writes under the given email and always inserts without looking for an existing row, so
	 * calling it twice for one entry stores two rows.
	 */
	public long insert(BrowseList dto, String _email){
		String catname = dto.getCatName().trim();
		int _type = 0;
		long ret_val = 0;
		String _icon = dto.getFileName().replace(" ", "_");
		if( catname.equals("File")){
			_type = 1;
			_icon = "noimage";
		}
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(BRO_EMAIL, _email);
		mContentValues.put(BRO_PARENTID, dto.getParentId());
		mContentValues.put(BRO_FILENAME, dto.getFileName());
		mContentValues.put(BRO_CATNAME, catname);
		mContentValues.put(BRO_SIZE, dto.getSize());
		mContentValues.put(BRO_CREATEDDATE, dto.getCreatedDate());
		mContentValues.put(BRO_MODIFIEDATE, dto.getModifiedDate());
		mContentValues.put(BRO_ICON, _icon);
		mContentValues.put(BRO_MIME, dto.getMime());
		mContentValues.put(BRO_STING, dto.getSting());
		mContentValues.put(BRO_OBJVERSION, dto.getObjVersion());
		mContentValues.put(BRO_TYPE, _type);
		mContentValues.put(BRO_OBJID, dto.getObjId());
		
		ret_val = db.insert(TABLE_NAME, null, mContentValues);
		return ret_val;
	}
	
	public long updateRename(String[] param){
		String clause = BRO_EMAIL + "=? AND " + 
					BRO_PARENTID + "=? AND " + BRO_OBJID + "=?";
		// param[0] is the object id, param[1] the parent id and param[2] the new file name.
		// Returns the number of rows renamed.
		String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(param[1]), String.valueOf(param[0]) };
		ContentValues update_values = new ContentValues();
		update_values.put(BRO_FILENAME, param[2]);
		return db.update(TABLE_NAME, update_values, clause, args);
    }
	
	public long updateFileMove(String _objid, String _parentid){
		// Matches on email and object id only, so every row of that object for the current account
		// moves to the new parent.
		String clause = BRO_EMAIL + "=? AND " + BRO_OBJID + "=?";
		String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(_objid) };
		ContentValues update_values = new ContentValues();
		update_values.put(BRO_PARENTID, _parentid);
		return db.update(TABLE_NAME, update_values, clause, args);
    }
	
	// Deletes the entry with the given id and all entries whose parent is that id
	public int deleteById(String id) {
		// Has no email condition, so matching rows of every account are removed. Only direct
		// children go; rows nested deeper stay.
		String clause = BRO_PARENTID + "=? OR " + BRO_OBJID + "=?";
		String[] args = { String.valueOf(id), String.valueOf(id) };
		return db.delete(TABLE_NAME, clause, args);
	}
	
	public int deleteByParentId(String parentid) {
		// Also has no email condition, so it clears that parent's children for every account.
		String clause = BRO_PARENTID + "=?";
		String[] args = { String.valueOf(parentid) };
		return db.delete(TABLE_NAME, clause, args);
	}

	//Delete the entire information in the table
	public int deleteAll() {
		// Passing a null clause deletes every row in the table, for all accounts.
		return db.delete(TABLE_NAME, null, null);
	}
}

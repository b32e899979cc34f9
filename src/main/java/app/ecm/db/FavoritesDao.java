/*
 * Stores favorited entries in tb_Favorites. insert adds a row only when the current account has no
 * row with the same parent and object id, and stamps date_favorites from CalendarUtil. findAll
 * returns the rows sorted on that stamp, descending, and builds each BrowseList with a wider mime
 * switch than the browse reader. The table has no icon or type column, so here mime sits at index
 * 8 and sting at index 9.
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
import app.ecm.util.CalendarUtil;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDao extends BaseDao {

	// Table Name
	public static final String TABLE_NAME = "tb_Favorites";

	// Table columns
	private static final String FAV_EMAIL = "email";
	private static final String FAV_PARENTID = "parentId";
	private static final String FAV_OBJID = "objId";
	private static final String FAV_FILENAME = "fileName";
	private static final String FAV_CATNAME = "catName";
	private static final String FAV_SIZE = "size";
	private static final String FAV_CREATEDDATE = "createdDate";
	private static final String FAV_MODIFIEDATE = "lastModifiedDate";
	private static final String FAV_MIME = "mime";
	private static final String FAV_STING = "sting";
	/**
	 * Filled with CalendarUtil.getCurrentDateTime() after '-', ':' and spaces are removed. findAll
	 * sorts this text in descending order.
	 */
	private static final String FAV_FAVORDATE = "date_favorites";
	private static final String FAV_OBJVERSION = "objversion";

	// SQL Create Table
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			   + FAV_EMAIL + " TEXT, "
			   + FAV_PARENTID + " TEXT, "
			   + FAV_OBJID + " TEXT, "
			   + FAV_FILENAME + " TEXT, "
			   + FAV_CATNAME + " TEXT, "
			   + FAV_SIZE + " TEXT, "
			   + FAV_CREATEDDATE + " TEXT, "
			   + FAV_MODIFIEDATE + " TEXT, "
			   + FAV_MIME + " TEXT, "  // 8 index in column is mime
			   + FAV_STING + " TEXT, "
			   + FAV_FAVORDATE + " TEXT, "
			   + FAV_OBJVERSION + " TEXT)";
	
	// Names of the columns
	private static final String[] COLUMNS = { FAV_EMAIL, FAV_PARENTID, FAV_OBJID, FAV_FILENAME,
				FAV_CATNAME, FAV_SIZE, FAV_CREATEDDATE, FAV_MODIFIEDATE, FAV_MIME, FAV_STING, FAV_FAVORDATE, FAV_OBJVERSION };

	/**
	 * Used to resolve drawables, resources and the files directory when building icons.
	 */
	private Context mContext;

	public FavoritesDao(Context context) {
		super(context);
		mContext = context;
	}

	// Converts the information obtained from the query to list class
	private BrowseList getParamSetDto(Cursor cursor){
		// Indices follow COLUMNS: 1 parentId, 2 objId, 3 fileName, 4 catName, 5 size, 6
		// createdDate, 7 lastModifiedDate, 8 mime, 9 sting, 10 date_favorites, 11 objversion.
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
		
		if (catname.equals("Folder")){
			// Folders build the icon name from column 8, which in this table is the mime column.
			// Names with no matching drawable fall back to ico_normal_folder.
			String _nameicon = "ico_"+cursor.getString(8).trim().replace(" ", "_"); //8
			Drawable dwicon = GlobalVariable.GetDrawable(mContext, _nameicon);
			if( dwicon == null)
				dwicon = GlobalVariable.GetDrawable(mContext, "ico_normal_folder");
			
			dto.setImage(dwicon);
		}
		else{
			String _mime = cursor.getString(8); //8
			// A thumbnail from objId.png is tried only for the listed image, Word, Excel, plain
			// text and PDF types, falling back to noimage. PSD and octet-stream files get fixed
			// icons, and any other mime gets ico_unfile.
			if (_mime.trim().equals("image/jpeg") || _mime.trim().equals("image/jpg") ||
				_mime.trim().equals("image/png")||_mime.trim().equals("image/gif") ||
				_mime.trim().equals("application/msword") ||
				_mime.trim().equals("application/vnd.ms-excel")||
				_mime.trim().equals("text/plain")||
				_mime.trim().equals("application/pdf")){
				
				// Thumbnail stored as <objId>.png in the app files directory
				bmpicon = BitmapFactory.decodeFile(mContext.getFilesDir().getPath()+"/"+cursor.getString(2)+".png");
				if(bmpicon==null)
					bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noimage);
			}
			else if (_mime.trim().equals("image/x-psd")){
				bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_psd);
			}
			else if(_mime.trim().equals("application/octet-stream")){
				bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_apk);
			}
			else{
				bmpicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_unfile);
			}
			
			ob = new BitmapDrawable(Bitmap.createScaledBitmap(bmpicon, Constants.SCALED_BITMAP_WIDTH , Constants.SCALED_BITMAP_HEIGHT, true));
			dto.setImage(ob);
			
			// Keeps the raw size text, unlike the browse reader, which formats it through
			// GlobalVariable.CalculatorFileSize.
			String _size = cursor.getString(5); //5
			dto.setSize(_size);
		}
		
		dto.setMime(cursor.getString(8)); //8
		dto.setSting(cursor.getString(9)); //9

		dto.setCheckbox(false);
		dto.setTooltip(false);
		dto.setShowTime(false);

		return dto;
	}

	// Returns all the list of information of the current table
	public List<BrowseList> findAll() {
		List<BrowseList> list = new ArrayList<BrowseList>();
		Cursor cursor;
		// Has no email condition, so favorites of every account are returned.
		cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, FAV_FAVORDATE+" DESC");
		
		try {
			while (cursor.moveToNext()) {
				BrowseList dto = getParamSetDto(cursor);
				list.add(dto);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// Checks whether an entry with the same parent id and object id is stored
	public boolean findById(BrowseList dto) {
		Cursor cursor;
		// Reports only whether a row exists; the row's contents are not read.
		boolean retvalue = false;
		
		String selection = FAV_EMAIL + " = ? AND " + FAV_PARENTID + "=?";
		selection += " AND " + FAV_OBJID + "=?";
		String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(dto.getParentId()), String.valueOf(dto.getObjId()) };
		cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
		
		try
	    {
	        if (cursor.moveToNext())
	        	retvalue =  true;
	    }
	    finally
	    {
	        if (cursor != null)
	        	cursor.close();
	    }
		return retvalue;
	}

	// Enter the information to be kept in the table
	public long insert(BrowseList dto) {
		ContentValues mContentValues;
		// Stays -1 when the entry is already stored, leaving that row untouched. Otherwise it
		// holds the row id returned by db.insert.
		long ret_val = -1;
		
		if(findById(dto) == false){ // no object id in db
			mContentValues = new ContentValues();
			mContentValues.put(FAV_EMAIL, GlobalVariable.getEmail());
			mContentValues.put(FAV_PARENTID, dto.getParentId());
			mContentValues.put(FAV_OBJID, dto.getObjId());
			mContentValues.put(FAV_FILENAME, dto.getFileName());
			mContentValues.put(FAV_CATNAME, dto.getCatName());
			mContentValues.put(FAV_SIZE, dto.getSize());
			mContentValues.put(FAV_CREATEDDATE, dto.getCreatedDate());
			mContentValues.put(FAV_MODIFIEDATE, dto.getModifiedDate());
			mContentValues.put(FAV_MIME, dto.getMime());
			mContentValues.put(FAV_STING, dto.getSting());
			mContentValues.put(FAV_FAVORDATE, CalendarUtil.getCurrentDateTime().replace("-", "").replace(":", "").replace(" ", ""));
			ret_val = db.insert(TABLE_NAME, null, mContentValues);
		}
		return ret_val;
	}

	// Returns the number of rows in the table
	public int getCountLates() {
		Cursor cursor;
		// Counts every row of every account by loading the full result set.
		cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		int count = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}
	
	public int deleteById(String objid) {
		// Matches on object id alone, so the entry is removed under every parent and account.
		String clause = FAV_OBJID + "=?";
		String[] args = { String.valueOf(objid) };
		return db.delete(TABLE_NAME, clause, args);
	}

	// Delete the entire information in the table
	public int deleteAll() {
		return db.delete(TABLE_NAME, null, null);
	}
	
	public long updateRename(String[] param){
		// Uses the same param order as the browse table: 0 object id, 1 parent id, 2 new name.
		// There is no email condition.
		String clause = FAV_PARENTID + "=? AND " + FAV_OBJID + "=?";
		String[] args = { String.valueOf(param[1]), String.valueOf(param[0]) };
		ContentValues update_values = new ContentValues();
		update_values.put(FAV_FILENAME, param[2]);
		return db.update(TABLE_NAME, update_values, clause, args);
    }
	
	public long updateFileMove(String _objid, String _parentid){
		// Matches on the current email and object id, so every favorite of that object for the
		// account moves to the new parent.
		String clause = FAV_EMAIL + "=? AND " + FAV_OBJID + "=?";
		String[] args = { String.valueOf(GlobalVariable.getEmail()), String.valueOf(_objid) };
		ContentValues update_values = new ContentValues();
		update_values.put(FAV_PARENTID, _parentid);
		return db.update(TABLE_NAME, update_values, clause, args);
    }
	
}

/*
 * Stores and reads a per-account list of recently browsed folders and files in the SQLite table
 * tb_BrowseLatest, using the db handle inherited from BaseDao. Writes go through insert, which
 * updates the row matching email, parent id and object id or else adds a new one; the rename, move
 * and delete methods change rows in place. Every read goes through getParamSetDto, which turns a
 * cursor row into a BrowseList and attaches either a folder icon or a scaled file thumbnail. The
 * current account comes from GlobalVariable.getEmail(), but findAll, getCountLates, deleteById and
 * deleteAll ignore it and work on every account's rows.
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

public class LatestDataDao extends BaseDao {
    /**
     * テーブル名
     */
    public static final String TABLE_NAME = "tb_BrowseLatest";
    /** e-mail */
    private static final String BRO_EMAIL = "email";
    /** parentId */
    private static final String BRO_PARENTID = "parentId";
    /** objId */
    private static final String BRO_OBJID = "objId";
    /** FILE_NAME */
    private static final String BRO_FILENAME = "fileName";
    /** catname */
    private static final String BRO_CATNAME = "catName";
    /** Size */
    private static final String BRO_SIZE = "size";
    /** createDate */
    private static final String BRO_CREATEDDATE = "createdDate";
    /** modifiyDate */
    private static final String BRO_MODIFIEDATE = "lastModifiedDate";
    /** icon */
    private static final String BRO_ICON = "icon";
    /** MIME */
    private static final String BRO_MIME = "mime";
    /** sting */
    private static final String BRO_STING = "sting";
    /** objVersion */
    private static final String BRO_OBJVERSION = "objversion";
    /** type */
    private static final String BRO_TYPE = "type";
    /** SQL文：テーブル作成 */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
                                                        TABLE_NAME +
                                                        "(" +
                                                        BRO_EMAIL +
                                                        " TEXT, " +
                                                        BRO_PARENTID +
                                                        " TEXT, " +
                                                        BRO_OBJID +
                                                        " TEXT, " +
                                                        BRO_FILENAME +
                                                        " TEXT, " +
                                                        BRO_CATNAME +
                                                        " TEXT, " +
                                                        BRO_SIZE +
                                                        " TEXT, " +
                                                        BRO_CREATEDDATE +
                                                        " TEXT, " +
                                                        BRO_MODIFIEDATE +
                                                        " TEXT, " +
                                                        BRO_ICON +
                                                        " TEXT, " +
                                                        BRO_MIME +
                                                        " TEXT, " +
                                                        BRO_STING +
                                                        " TEXT, " +
                                                        BRO_OBJVERSION +
                                                        " TEXT, " +
                                                        BRO_TYPE +
                                                        " INTEGER)";
    /** カラム */
    private static final String[] COLUMNS = {
            BRO_EMAIL,
            BRO_PARENTID,
            BRO_OBJID,
            BRO_FILENAME,
            BRO_CATNAME,
            BRO_SIZE,
            BRO_CREATEDDATE,
            BRO_MODIFIEDATE,
            BRO_ICON,
            BRO_MIME,
            BRO_STING,
            BRO_OBJVERSION,
            BRO_TYPE};

    /**
     * Kept for loading drawables, bitmap resources and thumbnail files from the app's private
     * files directory in getParamSetDto.
     */
    private Context mContext;

    /**
     * コンストラクタ
     * 
     * @see BaseDao(Context)
     */
    public LatestDataDao(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * DBの情報をBrowseListインスタンスに格納します。
     * 
     * @param c カーソル
     * @return BrowseListインスタンス
     */
    private BrowseList getParamSetDto(Cursor c) {
        // The cursor must come from a query over COLUMNS in its declared order, because columns
        // are read by position. The ++i calls walk through 1 parentId, 2 objId, 3 fileName and 4
        // catName. Fixed indexes then read 6 created, 7 modified, 8 icon, 9 mime, 10 sting and 11
        // objversion. Column 0, the email, is never read.
        int i = 0;
        BrowseList dto = new BrowseList();
        dto.setParentId(c.getString(++i));
        dto.setObjId(c.getString(++i));
        dto.setFileName(c.getString(++i));
        String catName = c.getString(++i);
        dto.setCatName(catName);
        dto.setCreatedDate(c.getString(6));
        dto.setModifiedDate(c.getString(7));
        dto.setObjVersion(c.getString(11));
        // Only the exact catName "Folder" takes the folder branch; any other value, "File"
        // included, is treated as a file and gets a thumbnail and a size.
        if (catName.equals("Folder")) {
            // ----- Foder -------
            Drawable drawable = GlobalVariable.GetDrawable(mContext, "ico_"
                                                                     + c.getString(8).trim()
                                                                               .replace(" ", "_"));
            // Example: a folder inserted with fileName "My Docs" has the icon value "My_Docs", so
            // the drawable looked up is "ico_My_Docs"; when GetDrawable returns null, the generic
            // folder icon is used instead.
            if (drawable == null) {
                drawable = GlobalVariable
                                        .GetDrawable(mContext, "ico_normal_folder");
            }
            dto.setImage(drawable);
        } else {
            // ----- File -------
            Bitmap bm = null;
            String mime_temp = c.getString(9);
            // These image, document, text and PDF MIME types look for a thumbnail stored as
            // <objId>.png in the app's files directory (column 2 is objId); every other type gets
            // a fixed resource icon chosen by MIME.
            if (mime_temp.trim().equals("image/jpeg") || mime_temp.trim().equals("image/jpg")
                || mime_temp.trim().equals("image/png") || mime_temp.trim().equals("image/gif")
                || mime_temp.trim().equals("application/msword")
                || mime_temp.trim().equals("application/vnd.ms-excel")
                || mime_temp.trim().equals("text/plain")
                || mime_temp.trim().equals("application/pdf")) {
                bm = BitmapFactory.decodeFile(mContext.getFilesDir().getPath() + "/"
                                              + c.getString(2) + ".png");
                // decodeFile returns null when the file is missing or can't be decoded, so the
                // noimage resource keeps bm non-null for the scaling step below.
                if (bm == null) {
                    bm = BitmapFactory.decodeResource(mContext.getResources(),
                                                      R.drawable.noimage);
                }
            } else if (mime_temp.trim().equals("image/x-psd")) {
                bm = BitmapFactory.decodeResource(mContext.getResources(),
                                                  R.drawable.ico_psd);
            } else if (mime_temp.trim().equals("application/octet-stream")) {
                bm = BitmapFactory.decodeResource(mContext.getResources(),
                                                  R.drawable.ico_apk);
            } else {
                bm = BitmapFactory.decodeResource(mContext.getResources(),
                                                  R.drawable.ico_unfile);
            }
            // Every file bitmap, whether stored or built in, is scaled to
            // Constants.SCALED_BITMAP_WIDTH by SCALED_BITMAP_HEIGHT with filtering on.
            BitmapDrawable bd = new BitmapDrawable(
                                                   Bitmap.createScaledBitmap(bm,
                                                                             Constants.SCALED_BITMAP_WIDTH,
                                                                             Constants.SCALED_BITMAP_HEIGHT,
                                                                             true));
            dto.setImage(bd);
            // Here i is 4, so ++i reads column 5, the stored size. Folders never get a size
            // because this read happens only in the file branch.
            dto.setSize(GlobalVariable.CalculatorFileSize(c.getString(++i)));
        }
        dto.setMime(c.getString(9));
        dto.setSting(c.getString(10));
        // Selection, tooltip and time-display flags start off for every freshly loaded row.
        dto.setCheckbox(false);
        dto.setTooltip(false);
        dto.setShowTime(false);
        return dto;
    }

    /**
     * 全てのBrowseListインスタンスを作成日時の降順で取得します。
     * 
     * @return BrowseListインスタンスリスト
     */
    public List<BrowseList> findAll() {
        // Returns rows of every account, newest first. Because createdDate is a TEXT column, DESC
        // orders by string comparison, which matches time order only when dates are stored in a
        // sortable text form.
        List<BrowseList> dtoList = new ArrayList<BrowseList>();
        // SELECT
        Cursor c = db.query(TABLE_NAME,
                            COLUMNS,
                            null,
                            null,
                            null,
                            null,
                            BRO_CREATEDDATE + " DESC");
        try {
            // カーソルを進めリストに追加
            while (c.moveToNext()) {
                dtoList.add(getParamSetDto(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dtoList;
    }

    /**
     * 親IDに一致するBrowseListインスタンスのうち、リストにまだないものを追加します。
     * 
     * @param mObjId 親ID
     * @param mData 追加先リスト
     */
    public void findAllById(String mObjId,
                            List<BrowseList> mData) {
        // Appends to mData instead of returning a list. A row is skipped when its trimmed objId
        // matches an entry already in mData, including entries added earlier in this same loop.
        // Example: if mData holds "A " and the query returns "A" and "B", only "B" is added.
        boolean flag_check = true;
        // find
        String sql = BRO_EMAIL + " = ? AND " + BRO_PARENTID + "=?";
        String[] args = {String.valueOf(GlobalVariable.getEmail()), String.valueOf(mObjId)};
        Cursor c = db.query(TABLE_NAME,
                            COLUMNS,
                            sql,
                            args,
                            null,
                            null,
                            null);
        try {
            BrowseList dto;
            while (c.moveToNext()) {
                // The row is fully built, including its thumbnail decode, before the duplicate
                // check, so skipped rows still cost that work.
                dto = getParamSetDto(c);
                // Reset for each row, so one duplicate does not block the rows after it.
                flag_check = true;
                for (BrowseList item : mData) {
                    if (item.getObjId().trim().equals(dto.getObjId().trim())) {
                        flag_check = false;
                        break;
                    }
                }
                if (flag_check == true) mData.add(dto);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int getCountLates() {
        // find
        Cursor c = db.query(TABLE_NAME,
                            COLUMNS,
                            null,
                            null,
                            null,
                            null,
                            null);
        // Counts rows for all accounts, not only the current email.
        int count = c.getCount();
        if (c != null) {
            c.close();
        }
        return count;
    }

    /**
     * 親ID・オブジェクトIDが一致するBrowseListインスタンスを取得します。
     * 
     * @param baseDto 検索条件
     * @return BrowseListインスタンス
     */
    public BrowseList findById(BrowseList baseDto) {
        // find
        String sql = BRO_EMAIL + " = ? AND " + BRO_PARENTID + "=?";
        // All three key columns must match. The first matching row is returned, or null when there
        // is none; insert relies on this to choose between inserting and updating.
        sql = sql + " AND " + BRO_OBJID + "=?";
        String[] args = {String.valueOf(GlobalVariable.getEmail()),
                String.valueOf(baseDto.getParentId()), String.valueOf(baseDto.getObjId())};
        Cursor c = db.query(TABLE_NAME,
                            COLUMNS,
                            sql,
                            args,
                            null,
                            null,
                            null);
        try {
            if (!c.moveToNext()) {
                return null;
            }
            return getParamSetDto(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * BrowseListインスタンスを登録します。 戻り値:新しい rowId<br>
     * 無効な場合 -1
     * 
     * @param dto BrowseListインスタンス
     * @return rowId or -1
     */
    public long insert(BrowseList dto) {
        long rtn;
        // A catName of "File" gives type 1 and the icon "noimage". Any other category gives type 0
        // and an icon name built from the file name with spaces turned into underscores, which
        // getParamSetDto later prefixes with "ico_" for folders.
        String catname = dto.getCatName().trim();
        int type = 0;// FOLDER hoac IMAGE
        String title = dto.getFileName().replace(" ", "_");
        if (catname.equals("File")) {
            type = 1;// FILE
            title = "noimage";
        }
        // VALUE
        ContentValues val = new ContentValues();
        val.put(BRO_EMAIL, GlobalVariable.getEmail());
        val.put(BRO_PARENTID, dto.getParentId());
        val.put(BRO_FILENAME, dto.getFileName());
        val.put(BRO_CATNAME, catname);
        val.put(BRO_SIZE, dto.getSize());
        val.put(BRO_CREATEDDATE, dto.getCreatedDate());
        val.put(BRO_MODIFIEDATE, dto.getModifiedDate());
        val.put(BRO_ICON, title);
        val.put(BRO_MIME, dto.getMime());
        val.put(BRO_STING, dto.getSting());
        val.put(BRO_OBJVERSION, dto.getObjVersion());
        val.put(BRO_TYPE, type);
        // The lookup uses the current email with the dto's parent id and object id. objId is put
        // only on the insert path, since on update it is already fixed by the WHERE clause. On
        // update the returned value is the number of rows changed, not a row id.
        if (findById(dto) == null) {
            val.put(BRO_OBJID, dto.getObjId());
            rtn = db.insert(TABLE_NAME, null, val);
        } else {
            // UPDATE
            String sql = BRO_EMAIL + "=? AND " + BRO_PARENTID + "=? AND " + BRO_OBJID + "=?";
            String[] args = {String.valueOf(GlobalVariable.getEmail()), String.valueOf(dto.getParentId()), String.valueOf(dto.getObjId())};
            rtn = db.update(TABLE_NAME,
                            val,
                            sql,
                            args);
        }
        return rtn;
    }
    
    /**
     * Writes the same values as insert(BrowseList), but under the given email. It always inserts
     * without checking for an existing row, so calling it twice for the same ids leaves two rows.
     */
    public long insert(BrowseList dto, String email) {
        long rtn;
        String catname = dto.getCatName().trim();
        int type = 0;// FOLDER hoac IMAGE
        String title = dto.getFileName().replace(" ", "_");
        if (catname.equals("File")) {
            type = 1;// FILE
            title = "noimage";
        }
        // VALUE
        ContentValues val = new ContentValues();
        val.put(BRO_EMAIL, email);
        val.put(BRO_PARENTID, dto.getParentId());
        val.put(BRO_FILENAME, dto.getFileName());
        val.put(BRO_CATNAME, catname);
        val.put(BRO_SIZE, dto.getSize());
        val.put(BRO_CREATEDDATE, dto.getCreatedDate());
        val.put(BRO_MODIFIEDATE, dto.getModifiedDate());
        val.put(BRO_ICON, title);
        val.put(BRO_MIME, dto.getMime());
        val.put(BRO_STING, dto.getSting());
        val.put(BRO_OBJVERSION, dto.getObjVersion());
        val.put(BRO_TYPE, type);
        val.put(BRO_OBJID, dto.getObjId());
        rtn = db.insert(TABLE_NAME, null, val);
        return rtn;
    }

    /**
     * Renames an entry.
     * 
     * @param contentUpdate [0] objId, [1] parentId, [2] new file name
     */
    public long updateRename(String[] contentUpdate) {
        // Array order is [0] objId, [1] parentId, [2] new name, and the WHERE arguments use them
        // as email, [1], [0]. Only fileName changes; the icon column keeps the name-based value
        // written at insert, so a renamed folder still looks up its icon by the old name.
        String sql = BRO_EMAIL + "=? AND " + BRO_PARENTID + "=? AND " + BRO_OBJID + "=?";
        String[] args = {String.valueOf(GlobalVariable.getEmail()),
                String.valueOf(contentUpdate[1]), String.valueOf(contentUpdate[0])};
        ContentValues val = new ContentValues();
        // VALUE update rename
        val.put(BRO_FILENAME, contentUpdate[2]);
        return db.update(TABLE_NAME, val, sql, args);
    }
    public long updateFileMove(String objId, String parentId) {
        // Matches on email and objId whatever the current parent is, so every row of that object
        // for this account gets the new parentId; returns the number of rows changed.
        String sql = BRO_EMAIL + "=? AND " + BRO_OBJID + "=?";
        String[] args = {String.valueOf(GlobalVariable.getEmail()), String.valueOf(objId)};
        ContentValues val = new ContentValues();
        // VALUE new parent
        val.put(BRO_PARENTID, parentId);
        return db.update(TABLE_NAME, val, sql, args);
    }
    /**
     * objIdを親IDまたはオブジェクトIDとするBrowseListインスタンスを削除します。
     * 
     * @param objId オブジェクトID
     * @return int 削除したﾚｺｰﾄﾞ数
     */
    public int deleteById(String objId) {
        // Removes the object's own rows and its direct children's rows for every account.
        // Grandchildren, whose parent is a child, stay in the table.
        String sql = BRO_PARENTID + "=?";
        sql += " OR " + BRO_OBJID + "=?";
        String[] args = {String.valueOf(objId), String.valueOf(objId)};
        return db.delete(TABLE_NAME, sql, args);
    }

    /**
     * 全てのBrowseListインスタンスを削除する
     * 
     * @return int 削除したﾚｺｰﾄﾞ数
     */
    public int deleteAll() {
        // Clears the rows of every account, not just the current one.
        return db.delete(TABLE_NAME, null, null);
    }
}

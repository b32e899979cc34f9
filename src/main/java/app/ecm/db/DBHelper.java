/*
 * Opens TreasureBox.db at version 5 and creates the browse, favorites and tb_BrowseLatest tables;
 * tb_BrowseLatest has the same columns as the browse table.
 */
package app.ecm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "TreasureBox.db";
    private final String[] CREATE_TABLE = {BrowseDataDao.CREATE_TABLE, FavoritesDao.CREATE_TABLE,
    		"CREATE TABLE IF NOT EXISTS tb_BrowseLatest(email TEXT, parentId TEXT, objId TEXT, fileName TEXT, catName TEXT, size TEXT, createdDate TEXT, lastModifiedDate TEXT, icon TEXT, mime TEXT, sting TEXT, objversion TEXT, type INTEGER)"};
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs all the CREATE statements in one transaction, so a failing statement leaves none of
		// them applied.
		db.beginTransaction();
		try{
			for (String table : CREATE_TABLE) {
				db.execSQL(table);
			}
		    db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades only rerun onCreate. IF NOT EXISTS skips tables that already exist, so their
		// columns stay as they were.
		onCreate(db);
	}
}

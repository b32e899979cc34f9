package app.ecm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Common base of the DAOs: db is set by open() and released by close().
 */
public class BaseDao {

	protected SQLiteDatabase db;
	private DBHelper helper;

	public BaseDao(Context context) {
		helper = new DBHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}
}

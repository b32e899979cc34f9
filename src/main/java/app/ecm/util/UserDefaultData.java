/*
 * Reads and writes string values by key in one private preferences file named by PREFERENCES.
 */
package app.ecm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across restarts in the app's shared preferences.
 */
public class UserDefaultData {

	public static final String KEY_CAMERA = "camera";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASS = "pass";
	public static final String KEY_PARENTID = "parentId";

	private static final String PREFERENCES = "UserDefaultData";

	/**
	 * Returns null when the key was never saved.
	 */
	public static String getValueKeyString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void setUserDefaultData(Context context, String key, String value) {
		// commit writes to disk before it returns, so it blocks the calling thread.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

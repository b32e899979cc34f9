package app.ecm.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * Types that ViewFileActivity shows itself; any other type is opened by an outside app.
	 */
	public static boolean isMime(String mime) {
		return mime.equals("image/jpeg") || mime.equals("image/jpg") || mime.equals("image/png")
				|| mime.equals("image/gif") || mime.equals("text/plain");
	}

	/**
	 * Empties the app's cache folder.
	 */
	public static void trimCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

/*
 * Holds mutable static settings shared across the app: request codes, zoom tuning, the screen
 * size, the thumbnail size derived from it and the last camera capture URI. The thumbnail size
 * stays 0 until calScaledBitmap runs, and HttpUtil scales downloaded images to it.
 */
package app.ecm.util;

import android.net.Uri;
import android.os.Environment;

public class Constants {
	
	public static int SELECT_FILE = 1;
	public static int PICK_FROM_CAMERA = 2;
	
	public static int DOUBLE_TAB_SPEED_ZOOM = 10;
	public static float DOUBLE_TAB_RATE_ZOOM = 0.02f;
	public static float DOUBLE_TAB_RATE_LEVEL_MAX_ZOOM = 1.0f;
	public static float DOUBLE_TAB_RATE_LEVEL_ZOOM_1 = 2.9f;
	public static float DOUBLE_TAB_RATE_LEVEL_ZOOM_2 = 4.9f;
	public static boolean SHOW_HIDE_NAVIGATION_BAR = true;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	
	//Image Scaled Bitmap
	public static int SCALED_BITMAP_WIDTH = 0;
	public static int SCALED_BITMAP_HEIGHT = 0;
	
	/**
     * Check if the sdcard is avialable.
     *
     * @return true if avialable
     */
    public static boolean sdCardExists() {
        // A read-only mount reports a different state and counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Only exact sizes match, so 320x240 or any other size falls through to 77x61.
     */
    public static void calScaledBitmap(int width, int height) {        	
    	SCREEN_WIDTH = width;
    	SCREEN_HEIGHT = height;
    	if(SCREEN_WIDTH == 240 && SCREEN_HEIGHT == 320) {
    		SCALED_BITMAP_WIDTH = 38;
    		SCALED_BITMAP_HEIGHT = 31;
    	} else if(SCREEN_WIDTH == 320 && SCREEN_HEIGHT == 480) {
    		SCALED_BITMAP_WIDTH = 50;
    		SCALED_BITMAP_HEIGHT = 40;
    	} else {
    		SCALED_BITMAP_WIDTH = 77;
    		SCALED_BITMAP_HEIGHT = 61;
    	}
    }
    
    //CAMERA
    public static Uri mCapturedImageURI;
    
    
}

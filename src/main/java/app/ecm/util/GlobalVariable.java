/*
 * Keeps process-wide static state shared by the screens: object id and browse lists, the current
 * tab, paging and error values, session values such as email, parent id and layout flag, and the
 * tab activity and context. None of it is synchronized. It also has helpers that look up a
 * drawable by name and format a byte count.
 */
package app.ecm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ecm.data.BrowseList;
import app.ecm.db.ObjIdData;

import java.util.ArrayList;
import java.util.List;

public class GlobalVariable {
	public static List<ObjIdData> OBJID_TB = new ArrayList<ObjIdData>();
	public static List<ObjIdData> OBJID_TN = new ArrayList<ObjIdData>();
	public static List<ObjIdData> OBJID_MOVE = new ArrayList<ObjIdData>();
	public static List<BrowseList> LIST_TB = new ArrayList<BrowseList>();
	public static List<BrowseList> LIST_TN = new ArrayList<BrowseList>();
	public static List<BrowseList> LIST_FAV = new ArrayList<BrowseList>();
	public static List<BrowseList> LIST_MOVE = new ArrayList<BrowseList>();
	public static List<BrowseList> LIST_LATEST = new ArrayList<BrowseList>();
	/**
	 * 0 matches no TAB_ constant, so CheckOperatePermissionHandler drops list-screen results until
	 * a tab is set.
	 */
	public static int CURRENT_TAB = 0;
	public static final int TAB_TREASURE_BOX = 1;
	public static final int TAB_LATEST = 2;
	public static final int TAB_FAVORITES = 3;
	public static final int TAB_THUMBNAIL = 4;
	public static final int TAB_MENU = 5;
	public static int SIZE_LIST_LATEST = 0;
	
	public static boolean LOADMOREDATA = false;
    private static int  totalObjects = 0;
    private static int currentPage = 1;
    public static void setTotalObjects(int _totalObjects){
    	totalObjects = _totalObjects;
    }
    public static int getTotalObjects(){
    	return totalObjects;
    }
    public static void setCurrentPage(int _currentPage){
    	currentPage = _currentPage;
    }
    public static int getCurrentPage(){
    	return currentPage;
    }
    /**
     * Index 0 is empty so month numbers 1 to 12 index the array directly. Each name ends with a
     * space.
     */
    public static String[] MONTH  = { "", "January ","February ","March ","April ","May ","June ",
    "July ","August ","September ","October ","November ","December "};
    private static String ERROR_MESSAGE = "";
    public static void setErrorMessage(String _error){
    	ERROR_MESSAGE = _error;
    }
    public static String getErrorMessage(){
    	return ERROR_MESSAGE;
    }
    private static boolean ALERT_NETWORK = false;
    public static void setShowAlertNetwork(boolean _network){
    	ALERT_NETWORK = _network;
    }
    public static boolean getShowAlertNetwork(){
    	return ALERT_NETWORK;
    }
    
    private static String EMAIL = "";
    
    private static String PARENT_ID = "";
    private static String LayoutFlag = "";
    
    //Context
    private static Context TABCONTEXT = null;
    private static Activity TABACTIVITY = null;
    
    //set CURRENT TAB
    public static void setCurrentTab(int tab) {
    	CURRENT_TAB = tab;
    }
    
    public static int getCurrentTab() {
    	return CURRENT_TAB;
    }
    
    public static void setEmail(String _email){
    	EMAIL = _email;
    }
    public static String getEmail(){
    	return EMAIL;
    }
    public static void setParentId(String _parentId){
    	PARENT_ID = _parentId;
    }
    public static String getParentId(){
    	return PARENT_ID;
    }
    public static void setLayoutFlag(String _layoutFlag){
    	LayoutFlag = _layoutFlag;
    }
    public static String getLayoutFlag(){
    	return LayoutFlag;
    }
    public static void setTabActivity(Activity _activity){
    	TABACTIVITY = _activity;
    }
    public static Activity getTabActivity(){
    	return TABACTIVITY;
    }
    public static void setTabContext(Context _context){
    	TABCONTEXT = _context;
    }
    public static Context getTabContext(){
    	return TABCONTEXT;
    }
    
    /**
     * getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws. That exception
     * is caught, so a missing drawable gives null.
     */
    public static Drawable GetDrawable(Context mContext, String filename) {
        int flagID;
        Drawable drawable = null;
        try {
            flagID = mContext.getResources().getIdentifier("drawable/" + filename, null, mContext.getPackageName()); 
            drawable = mContext.getResources().getDrawable(flagID);            
        } catch (Exception e) { 
            return drawable; 
        }
        return drawable;
    }
    
    /**
     * Uses binary units and integer division. 1536 gives 1KB; 5000000 gives 4MB, since
     * 5000000/1024 is 4882 and 4882/1024 is 4. Every unit result carries a trailing modified text.
     * A null or non-numeric size throws NumberFormatException to the caller.
     */
    public static String CalculatorFileSize(String size){
    	long value = Long.valueOf(size);
    	//byte
    	if(value < 1024){
    		return value + "byte" + " modified ";
    	//KB
    	}else if(value >= 1024 && value < 1024*1024){
    		value = value / 1024;
    		return value + "KB" + " modified ";
    	//MB
    	}else if(value >= 1024*1024 && value < 1024*1024*1024){
    		value = value/1024/1024;
    		return value + "MB" + " modified ";
    	}else if(value >= 1024*1024*1024){
    		value = value/1024/1024/1024;
    		return value + "GB" + " modified ";
    	}else{
    		return String.valueOf(value);
    	}
    }
   
    /**
     * Resets the shared RestClient.client reference and OBJID_TB, OBJID_TN, LIST_TB, LIST_TN,
     * LIST_FAV and LIST_LATEST. OBJID_MOVE, LIST_MOVE, the current tab, paging and session values
     * keep their contents.
     */
    public static void ClearData(){  	
    	RestClient.client = null;
    	OBJID_TB.clear();
    	OBJID_TN.clear();
    	LIST_TB.clear();
    	LIST_TN.clear();
    	LIST_FAV.clear();
    	LIST_LATEST.clear();
    }
    
    public static String objIdUpload = "";
}

/*
 * Groups network helpers: image fetches scaled to the thumbnail size in Constants, an icon preview
 * cache in the app's files directory, a connectivity check, and RestClient POST requests for
 * permission checks and the share email list. Most methods catch their own errors and return null,
 * false, an empty list or no cached file. The image methods rely on calScaledBitmap having set a
 * non-zero size first.
 */
package app.ecm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ecm.R;
import app.ecm.data.BrowseList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Each call keeps its connection, streams and file in its own locals, so calls may run at once.
 */
public class HttpUtil {
	
	/**
	 * Five minutes in milliseconds, and only for reads. No connect timeout is set, so connecting
	 * uses the default.
	 */
	private static int timeoutMillis = 300000;
	
	/**
	 * Returns the image scaled to Constants.SCALED_BITMAP_WIDTH by SCALED_BITMAP_HEIGHT, or the
	 * noimage placeholder when the status is not 200. Some failures end in a null return: a bad
	 * URL, a failed read, or a body decodeStream cannot read, which yields null and makes scaling
	 * throw.
	 */
	public static Bitmap getImageURL(Context context, String url){
        HttpURLConnection conn = null;
        try{
        	Bitmap bitmap = null;	
        	URL urlObj = new URL(url);
    		conn = (HttpURLConnection) urlObj.openConnection();
    		conn.setRequestMethod("GET");
    		conn.setReadTimeout(timeoutMillis);
    		conn.connect();
	    	// Note: getResponseCode will block the execution until
	    	// the response arrives and response code is available.
	    	int respCode = conn.getResponseCode();
	    	if( respCode == HttpURLConnection.HTTP_OK ) {
	    		Bitmap mBitmap = BitmapFactory.decodeStream(conn.getInputStream());
	    		bitmap = Bitmap.createScaledBitmap(mBitmap, Constants.SCALED_BITMAP_WIDTH, Constants.SCALED_BITMAP_HEIGHT, true);
			} 
	    	if(bitmap == null){
		    	bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.noimage);
        	}
	    	
	    	return bitmap;
        } catch ( Exception e ) { 
            e.printStackTrace(); 
        } finally {
        	// Runs on every path, including after the return above, so an opened connection is
        	// released.
        	if (conn != null) {
        		conn.disconnect();
        	}
        }
        return null;
     }
	
	/**
	 * Follows the same steps and fallbacks as getImageURL for the given url.
	 */
	public static Bitmap getSearchImageURL(Context context, String url, BrowseList data){
        HttpURLConnection conn = null;
        try{
        	Bitmap bitmap = null;	
        	URL urlObj = new URL(url);
    		conn = (HttpURLConnection) urlObj.openConnection();
    		conn.setRequestMethod("GET");
    		conn.setReadTimeout(timeoutMillis);
    		conn.connect();
	    	// Note: getResponseCode will block the execution until
	    	// the response arrives and response code is available.
	    	int respCode = conn.getResponseCode();
	    	if( respCode == HttpURLConnection.HTTP_OK ) {
	    		Bitmap mBitmap = BitmapFactory.decodeStream(conn.getInputStream());
	    		bitmap = Bitmap.createScaledBitmap(mBitmap, Constants.SCALED_BITMAP_WIDTH, Constants.SCALED_BITMAP_HEIGHT, true);
			} 
	    	if(bitmap == null){
		    	bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.noimage);
        	}
	    	
	    	return bitmap;
        } catch ( Exception e ) { 
            e.printStackTrace(); 
        } finally {
        	if (conn != null) {
        		conn.disconnect();
        	}
        }
        return null;
     }
	
	/**
	 * Caches a preview icon at filesDir/objId.png. When no such file exists, it downloads
	 * http_media + getUrlIconImage(sting) + /preview.png, scales the image to the thumbnail size,
	 * re-encodes it as PNG and writes it. An existing file is never fetched again.
	 */
	public static void downloadIconImage(Context context, String objId, String sting) {
    		Bitmap mBitmap = null;
    		ByteArrayOutputStream bytes = null;
    		File file = null;
    		FileOutputStream outputStream = null;
    		InputStream input = null;
    		HttpURLConnection conn = null;
    		
        try {         	
        	String pathFile = context.getFilesDir().getPath() + "/" + objId + ".png";        	
        	file = new File(pathFile);
        	
        	
        	if(!file.exists()) {
        		String url = context.getString(R.string.http_media) + HttpUtil.getUrlIconImage(sting) + "/preview.png";
        		URL urlObj = new URL(url);
        		conn = (HttpURLConnection) urlObj.openConnection();
        		conn.setRequestMethod("GET");
        		conn.setReadTimeout(timeoutMillis);
        		conn.connect();
    	    	// Note: getResponseCode will block the execution until
    	    	// the response arrives and response code is available.
    	    	int respCode = conn.getResponseCode();
    	    	if( respCode == HttpURLConnection.HTTP_OK ) {
    	    		input = conn.getInputStream();
    	    		mBitmap = BitmapFactory.decodeStream(input);
    	    		mBitmap = Bitmap.createScaledBitmap(mBitmap, Constants.SCALED_BITMAP_WIDTH, Constants.SCALED_BITMAP_HEIGHT, true);
    	    		
        	    	// Convert to byte array
    	    		
	            	bytes = new ByteArrayOutputStream();
	            	// PNG is lossless, so the quality value 90 has no effect.
	            	mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
	            	
		            // createNewFile returns false if the file already exists; the stream below
		            // opens it either way.
		            file.createNewFile();
		            outputStream = new FileOutputStream(file);
		            outputStream.write(bytes.toByteArray());
		            outputStream.flush();
		            // These closes are repeated in finally, and closing again has no effect.
		            outputStream.close(); 		            
		            input.close();
			        conn.disconnect();
			        bytes.close();
    	    	} 
        	}        	
        	
        	// Recycling frees the scaled bitmap's pixels once the PNG bytes are on disk. Nulling
        	// it keeps the finally block from recycling it a second time.
        	if(mBitmap != null){
        		mBitmap.recycle();
        		mBitmap = null;
        	}
        	
        } catch ( Exception e ) { 
        	// A download that failed may leave a cache file cut short, which would stand for the
        	// icon for good, so it goes.
        	if (conn != null) {
        		// Only failures after the connection was opened reach this delete. An error while
        		// building the path or URL leaves the file alone.
        		file.delete();
        	}
        } finally {
        	// Each resource is closed in its own try, so one failing close does not skip the rest.
        	try{
        		if(outputStream != null){
        			 outputStream.close();
        		}      		
        	}catch(Exception ex){
        	}
        	try{
        		if(input != null){
        			input.close();
        		}      		
        	}catch(Exception ex){
        	}
	        try{
	        	if(conn != null){
	        		conn.disconnect();
	        	}	        	
	        }catch(Exception ex){
	        }
	        if(mBitmap != null){
        		mBitmap.recycle();
        		mBitmap = null;
        	}
        }
     }
	
	/**
	 * Turns a string shaped YYYYMMDDname into YYYY/MM/DD/name. Fewer than 8 characters throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getUrlIconImage(String sting){
		String year = sting.substring(0, 4);
		String month = sting.substring(4,6);
		String day = sting.substring(6,8);
		String name = sting.substring(8,sting.length());
		return year + "/" + month + "/" + day + "/" + name;
	}

    /**
     * Counts only wifi and mobile. A network that is available but not yet connected gives false.
     */
    public static boolean isConnected(Context _c) {
   		ConnectivityManager cm =(ConnectivityManager)_c.getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
   		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);		
   		// A device without a mobile radio, or without wifi, has no info for that type.
   		return ((wifi != null && wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable() && mobile.isConnected()));
    }
    
    /**
     * Sends one POST to the http_docaware endpoint for move, delete or addObject; any other action
     * sends nothing and returns false. Map values become strings through "" +, so a missing key is
     * sent as the text null. The result is true only for status 200 with a body containing exactly
     * {"pass":"true"}. Any exception, including one while building the client, gives false.
     */
    public static boolean permitOperation(Context mContext, Map _para, String action) {
        Boolean result = false;
        String jsontext = "";
        String objIds = "";
        String objId = "";
        RestClient client = null; 
        
        try{
    		client = new RestClient(mContext.getString(R.string.http_docaware));
    	} catch(Exception e){
    		return result;
    	}
        try{			
        	if(action.equals("move")){
        		objIds = ""+_para.get("objIds");
        		// move and delete send objIds and the parentId value as objId; addObject below
        		// sends objId with an empty objIds.
        		objId = ""+_para.get("parentId");
        		client.AddParam("method", "checkObjectPermissionForAndroid");
	            client.AddParam("action", "move");
	        	client.AddParam("objIds", objIds);
	        	client.AddParam("objId", objId);
	        	client.AddParam("objVersion", "1");
	        	client.AddParam("catName", "Folder");
	            client.AddParam("catPage", "1");
	            client.AddParam("token", "0");
	            client.AddParam("pageName", "");
	            client.AddParam("loadType", "ObjectManager");
	            client.Execute(RestClient.RequestMethod.POST);
	    	    if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    	        // On any other status jsontext stays empty and the check below fails.
	    	        jsontext = client.getResponse();
	    	    }
	    	    // The match is on exact text. A body with spaces around the colon, such as
	    	    // {"pass": "true"}, counts as a refusal.
	    	    if (jsontext.contains("{\"pass\":\"true\"}")) {
	    	       	result = true;
	    	    }
        	} else if(action.equals("delete")){
        		objIds = ""+_para.get("objIds");
        		objId = ""+_para.get("parentId");
        		client.AddParam("method", "checkObjectPermissionForAndroid");
	            client.AddParam("action", "delete");
	        	client.AddParam("objIds", objIds);
	        	client.AddParam("objId", objId);
	        	client.AddParam("objVersion", "1");
	        	client.AddParam("catName", "Folder");
	            client.AddParam("catPage", "1");
	            client.AddParam("token", "0");
	            client.AddParam("pageName", "");
	            client.AddParam("loadType", "ObjectManager");
	            client.Execute(RestClient.RequestMethod.POST);
	    	    if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    	        jsontext = client.getResponse();
	    	    }
	    	    if (jsontext.contains("{\"pass\":\"true\"}")) {
	    	       	result = true;
	    	    }
        	}  else if(action.equals("addObject")){
        		objId = ""+_para.get("objId");
        		client.AddParam("method", "checkObjectPermissionForAndroid");
	            client.AddParam("action", "addObject");
	        	client.AddParam("objIds", "");
	        	client.AddParam("objId", objId);
	        	client.AddParam("objVersion", "1");
	        	client.AddParam("catName", "Folder");
	            client.AddParam("catPage", "1");
	            client.AddParam("token", "0");
	            client.AddParam("pageName", "");
	            client.AddParam("loadType", "ObjectManager");
	            client.Execute(RestClient.RequestMethod.POST);
	    	    if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    	        jsontext = client.getResponse();
	    	    }
	    	    if (jsontext.contains("{\"pass\":\"true\"}")) {
	    	       	result = true;
	    	    }
        	}
        }catch(Exception e){
        	return result;
        }       	
        return result;
    }
    
    /**
     * POSTs a load request with pageName getTaskEmail and parses a status-200 body with JsonUtil.
     * On another status or any exception, the empty list created at the start is returned.
     */
    public static ArrayList<String> getShareEmailList(Context mContext){
    	ArrayList<String> emailList = new ArrayList<String>();
    	String jsontext = "";
    	RestClient client = null;     	
	    try{
	        client = new RestClient(mContext.getString(R.string.http_docaware));     
	        client.AddParam("method", "load");
	        client.AddParam("objId", "0");
	        client.AddParam("objVersion", "1");
	        client.AddParam("catName", "Folder");
	        client.AddParam("catPage", "1");
	        client.AddParam("token", "0");
	        client.AddParam("pageName", "getTaskEmail");
	        client.AddParam("loadType", "ObjectManager");
	        client.Execute(RestClient.RequestMethod.POST);
	        if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            jsontext = client.getResponse();
	            emailList = JsonUtil.parseShareEmailData(jsontext);
	        }	            
	    }catch(Exception e){
	    } 
    	return emailList;
    }
}

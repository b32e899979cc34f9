/*
 * Runnable that asks the server whether an operation is allowed, then posts the answer and the
 * original action to a screen's static handler. Any action starting with addObject is checked as
 * addObject, but its full name goes back in the message. ViewFileActivity gets the result when the
 * screen flag is set; otherwise the current tab picks the list screen.
 */
package app.ecm.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import app.ecm.FavoritesActivity;
import app.ecm.LatestActivity;
import app.ecm.ThumbnailActivity;
import app.ecm.TreasureBoxActivity;
import app.ecm.ViewFileActivity;

import java.util.Map;

public class CheckOperatePermissionHandler implements Runnable {
    
    private Context mContext;
	/**
	 * Read by permitOperation: objIds and parentId for move and delete, objId for addObject.
	 */
	Map paraMap;
	String action;
	boolean SCREEN_VIEW;
	
	public CheckOperatePermissionHandler(Context context, Map para, String _action, boolean _screen){
		mContext = context;
        paraMap = para;
        action = _action; 
        SCREEN_VIEW = _screen;
	}

	public void run() {
        boolean checkPermissionOK = true;
		String method = action;
		if(method.startsWith("addObject")) {
			method = "addObject";
		}
		// Blocks until the request ends. The result is false also for failed requests and unknown
		// actions.
		checkPermissionOK = HttpUtil.permitOperation(mContext, paraMap, method);
		
		Message message = new Message();
		Bundle data  = new Bundle();
        data.putBoolean("allowOperate", checkPermissionOK);
        data.putString("action", action);
        message.setData(data);
        // List screens are picked by the current tab. Any other tab value drops the result.
        if(SCREEN_VIEW == false) {
        	switch(GlobalVariable.getCurrentTab()) {
        		case GlobalVariable.TAB_TREASURE_BOX:
        				TreasureBoxActivity.operateHandler.sendMessage(message);
        				break;  						    		
    			case GlobalVariable.TAB_LATEST:
    					LatestActivity.operateHandler.sendMessage(message);
    					break;   						
    			case GlobalVariable.TAB_FAVORITES:
    					FavoritesActivity.operateHandler.sendMessage(message);
    					break;   						
    			case GlobalVariable.TAB_THUMBNAIL:
    					ThumbnailActivity.operateHandler.sendMessage(message);;
    	                break;    						
    			default: break;
        	}
        } else {
        	ViewFileActivity.operateHandler.sendMessage(message);
        }
	}
}

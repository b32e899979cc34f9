/*
 * Runnable that fetches the share email list and posts it under emailList to ShareActivity's
 * handler. getShareEmailList gives an empty list when the request fails.
 */
package app.ecm.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import app.ecm.ShareActivity;

import java.util.ArrayList;

public class GetShareEmailListHandler implements Runnable {
    
    private Context mContext;

	public GetShareEmailListHandler(Context context){
		mContext = context;
	}

	public void run() {
		ArrayList<String> emailList = new ArrayList<String>();
		emailList = HttpUtil.getShareEmailList(mContext);
		
		Message message = new Message();
		Bundle data  = new Bundle();
        data.putStringArrayList("emailList", emailList);
        message.setData(data);
	    
        ShareActivity.getEmailHandler.sendMessage(message);
	}
}

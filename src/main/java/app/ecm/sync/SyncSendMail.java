/*
 * Asks the server to send an e-mail about a file in one of three forms, chosen by args[6]: a link
 * to the file, the file as an attachment, or an open link with a recovery day. The sender is the
 * logged-in e-mail when it contains "@", and otherwise a default from resources. A success
 * response finishes the calling activity. Anything else shows an error dialog, with its content
 * set through GlobalVariable and its title passed as an argument.
 */
package app.ecm.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.util.GlobalVariable;
import app.ecm.util.JsonUtil;
import app.ecm.util.RestClient;

import java.net.URLEncoder;

public class SyncSendMail extends AsyncTask<String, Long, Boolean>{
   	
    private ProgressDialog mProgressDialog = null;
   	private Activity mActivity;
    private Context mContext;

    public SyncSendMail(Activity activity, Context context) {
    	this.mActivity = activity;
        this.mContext = context;
    }
      
    @Override
    protected void onPreExecute() {
    	mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));
        mProgressDialog.setCancelable(false); //not click outside
        mProgressDialog.show();
    }
    
    // args: textMessage, filename, to, objId, parentId, objVersion, mailType, recoverDate
    @Override
    protected Boolean doInBackground(String... args) {
    	RestClient rs = null;
    	try {
    		
    		rs = new RestClient(mContext.getString(R.string.http_docaware));
			rs.AddParam("method", "sendMail");
			rs.AddParam("objVersion", args[5]);
			rs.AddParam("catName", "File");
			rs.AddParam("catPage", "1");
			rs.AddParam("token", "0");
			rs.AddParam("size", "0");
			// The message text from args[0] is sent under the key "sting".
			rs.AddParam("sting", args[0]);
			rs.AddParam("pageName", "TBJson");
			rs.AddParam("objId", args[3]);
			rs.AddParam("parentId", args[4]);
			rs.AddParam("fileName", args[1]);
			
			// Only the presence of "@" is checked, so a plain user name such as "guest" falls back
			// to the default sender.
			if (!GlobalVariable.getEmail().contains("@"))
				rs.AddParam("from", mContext.getString(R.string.mail_from));
			else
				rs.AddParam("from", GlobalVariable.getEmail());
			rs.AddParam("to", args[2]);
			rs.AddParam("cc", "");
			rs.AddParam("bcc", "");
			rs.AddParam("subject", mContext.getString(R.string.msg_mail_subject));
			
			// "0" selects a link and "1" selects attachments. Any other value selects the
			// open-link branch, which also reads args[7]. With too few arguments that read throws,
			// the catch returns false, and the error dialog follows.
			if (args[6].equals("0")) {// link
			    rs.AddParam("mail_option", "mailObjectLink");
			    // Only the file name is URL-encoded in UTF-8, so "my file.pdf" becomes
			    // "my+file.pdf" in the query string; objId and objVersion are inserted as they
			    // are.
			    String hiddenMessage = "<a href='"+mContext.getString(R.string.http_docaware)+"?method=load&objId="+args[3]+"&objVersion="+args[5]+"&catName=File&catPage=1&token=0&pageName=view&fileName="+URLEncoder.encode(args[1], "UTF-8")+"'>Click Here</a>";
			    rs.AddParam("hiddenMessage", hiddenMessage);
			} else if (args[6].equals("1")) {
			    rs.AddParam("mail_option", "mailAttachments");
			    rs.AddParam("hiddenMessage", "");
			} else {//recover date   		    	
			    rs.AddParam("mail_option", "openLinkSpace");
			    rs.AddParam("hiddenMessage", "");
			    rs.AddParam("RecoverDay", args[7]);
			    rs.AddParam("openLinkSpaceFileNames", args[1]);
			    // forwardPath is the server URL with a fixed word removed.
			    rs.AddParam("forwardPath", mContext.getString(R.string.http_docaware).replace("Docaware", ""));   		    	
			}
			rs.AddParam("textMessage", ""); 
			
			rs.Execute(RestClient.RequestMethod.POST);
			String jsontext = rs.getResponse();
			
			if (JsonUtil.parseData(mContext, jsontext)){
				return true;
			}
			
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {

		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (result) {
			mActivity.finish();
		} else {
			GlobalVariable.setErrorMessage(mContext.getString(R.string.msg_send_email_content));
			ShowDialog show = new ShowDialog(mContext);
			show.errorMessage(mContext.getString(R.string.msg_send_email_title));
		}
	}

}

/*
 * Downloads one document into local storage in the background behind a horizontal progress dialog,
 * then passes the saved path to the in-app viewer or opens it with an ACTION_VIEW intent.
 * doInBackground builds the request URL, rejects file names that would not sit directly in the
 * download folder, streams the body to the file and publishes percentages. onPostExecute reads
 * HTTP_OK and the returned path to pick the outcome. getPath supplies both the target path and the
 * folder that isInDownloadFolder checks against.
 */
package app.ecm.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.ViewFileActivity;
import app.ecm.util.FileUtil;
import app.ecm.util.GlobalVariable;
import app.ecm.util.RestClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class SyncDownload extends AsyncTask<String, Integer, String> {
	private Context mContext;
	private Activity mActivity;
	private int responseCode = -1;
	private String MIME = "";
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set true only after a 200 response and reset by any exception, so onPostExecute can tell a
	 * finished download from a failed or rejected one.
	 */
	private boolean HTTP_OK = false;
	private boolean viewInApp = false;
	
	public SyncDownload(Context context, Activity activity, boolean _viewInApp) {
		mContext = context;
		mActivity = activity;
		viewInApp = _viewInApp;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(this.mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {        
		BufferedInputStream input = null;
		FileOutputStream output = null;
		try {
			// Expected params: 0 object id, 1 appended to the id for pFolderId, 2 local file name,
			// 3 MIME type used when opening, 4 object version.
			MIME=params[3];
			String urlParameters = "method=download";
			urlParameters += "&objId="+params[0];
			urlParameters += "&objIds=";
			urlParameters += "&objVersion="+params[4];
			urlParameters += "&catName=File";
			urlParameters += "&catPage=1";
			urlParameters += "&token=0";
			urlParameters += "&pageName=";
			urlParameters += "&stings=";
			urlParameters += "&fileNames=";
			urlParameters += "&sizes=";
			urlParameters += "&params=";
			// The two values are joined with no separator, e.g. params[0] "12" and params[1] "34"
			// give pFolderId=1234.
			urlParameters += "&pFolderId="+params[0]+params[1];
			String urlString = this.mContext.getString(R.string.http_docaware)+"?"+urlParameters;
			
			

			Log.e("doInBackground", "url="+urlString);
			HttpPost httppost = new HttpPost(urlString);
			String filepath = getPath()+params[2];
			File file = new File(filepath);
			// Checked before any request is sent, so a name such as "../x", whose canonical parent
			// is not the download folder, makes no network call; HTTP_OK stays false and the path
			// dialog appears.
			if(!isInDownloadFolder(file)) {
				return null;
			}
			HttpResponse response = RestClient.client.execute(httppost);
			this.responseCode = response.getStatusLine().getStatusCode();
			if(this.responseCode==HttpStatus.SC_OK) {
				this.HTTP_OK = true;
		        HttpEntity httpEntity = response.getEntity();
		        
		        if(httpEntity != null) {
					long len = httpEntity.getContentLength();
					input = new BufferedInputStream(httpEntity.getContent());
					output = new FileOutputStream(file);					
					
					int count=0, total=0;
					byte[] b = new byte[1024];
					
					while((count=input.read(b, 0, 1024))!=-1)
					{	
						FileUtil.trimCache(mContext);
						total+=count;
						output.write(b, 0, count);
						// Percent is bytes so far over the declared entity length, e.g. 512 of
						// 2048 bytes gives 25.
						publishProgress((int)(((float)total/(float)len)*100));
					}
				
				    // the download is complete even if closing the streams fails
				    try {
				        input.close();
				        input = null;
				        output.close();
				        output = null;
				    } catch (IOException e) {
				    }
				    return filepath;
				}
			} else {				
				return null;
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    // a download cut short is shown as failed
		    this.HTTP_OK = false;
		} finally {
			try {
				if(input!=null) {
					input.close();
				}
				if(output!=null) {
					output.close();
				}
			} catch (IOException e) {
				
			}
	    }
		return null;
    }
	
	@Override
    protected void onProgressUpdate (Integer... progress) {
    	mProgressDialog.setProgress(progress[0]);
    }
	
    @Override
    protected void onPostExecute(String filepath) {
    	if(mProgressDialog!=null) {
    		mProgressDialog.dismiss();
    	}
    	// HTTP_OK true with a null path happens when the 200 response has no entity; then the
    	// progress dialog is dismissed and nothing else is shown.
    	if(this.HTTP_OK) {
    		if(filepath !=null) {
    			// The in-app route casts mContext, so in that case the task must be created with a
    			// ViewFileActivity as its context.
    			if(this.viewInApp) {
    				((ViewFileActivity)mContext).getFilePath(filepath);
    			} else {
    				try {			    		    
    		    		File file = new File(filepath);
    		    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);	    		
    		    		Uri uri = Uri.fromFile(file);
    		    		intent.setDataAndType(uri, MIME);
    		    		this.mActivity.startActivity(intent);
    		    	}catch(Exception e) {
    		    		GlobalVariable.setErrorMessage(mContext.getString(R.string.msg_device_not_supported));
    						ShowDialog mShowDialog = new ShowDialog(GlobalVariable.getTabContext());
    						mShowDialog.errorMessage(mContext.getString(R.string.warning));
    		    	}
    			}

    		}
    	} else {
    		// Reached on a non-200 status, on a name rejected by isInDownloadFolder, and on any
    		// exception while downloading.
    		ShowDialog mShowDialog = new ShowDialog(mContext);
    		mShowDialog.filePathExist(mActivity);
    	}
     }
    
    private boolean doesSDCardExists() {
		String check = Environment.getExternalStorageState();
		return check.equals(Environment.MEDIA_MOUNTED) ? true : false;
	}
    
	private String getPath() {
		// A mounted external storage state selects the sdcard root; otherwise the app's internal
		// files directory is used.
		return doesSDCardExists() ? "//sdcard//" : mContext.getFilesDir().getPath() + "/";
	}

	private boolean isInDownloadFolder(File file) throws IOException {
		// Appending a dummy child "f" and taking its canonical parent yields the canonical
		// download folder; the file passes only if its own canonical parent is that same folder,
		// so subfolders and ".." segments fail.
		File folder = new File(getPath() + "f").getCanonicalFile().getParentFile();
		File parent = file.getCanonicalFile().getParentFile();
		return folder != null && folder.equals(parent);
	}
}

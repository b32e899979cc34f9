/*
 * Uploads one or more files from the device to the document server in the background, shows a
 * notification with live progress, then fetches the target folder's listing and stores the entries
 * for the uploaded objects in two local databases. onStartCommand copies the paths, folder id and
 * email from the intent extras into fields and starts SyncUploadFile. Its doInBackground posts
 * each file as multipart form data; the progress listener reads totalSize and updates the shared
 * nm and noti fields. The task's result code goes to ShowDialog: 0 when a file is refused or a
 * request is not 200, 1 on an exception, 2 after the browse request returns. onPostExecute then
 * stops the service, so onDestroy clears the notification, bitmap and task.
 */
package app.ecm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import app.ecm.R;
import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;
import app.ecm.db.LatestDataDao;
import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.Constants;
import app.ecm.util.CustomMultiPartEntity;
import app.ecm.util.FileUtil;
import app.ecm.util.HttpUtil;
import app.ecm.util.JsonUtil;
import app.ecm.util.UserDefaultData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUploadFile extends Service {
	
	private Context mContext;
	private String filePath = "";
	/**
	 * Semicolon-separated list of paths; when it is empty, the single filePath is uploaded
	 * instead.
	 */
	private String filePaths = "";
	/**
	 * Id of the folder the files are added to and later browsed; it is also passed on to
	 * ShowDialog.
	 */
	private String objId = "";
	/**
	 * Thumbnail of the file being uploaded, shown in the notification and written out by
	 * saveImage.
	 */
	private Bitmap mBitmap;
	private String email = "";
	/**
	 * A new client is created for each file in the loop, and the browse request after the loop
	 * reuses the last one; the task's finally block resets it to null.
	 */
	private static DefaultHttpClient client;
	private NotificationManager nm;
	private Notification noti;
	private final int STATUS_BAR_NOTIFICATION = 1;
	/**
	 * Length of the current multipart body; the progress listener divides bytes sent by it to get
	 * a percentage.
	 */
	private long totalSize;
	private SyncUploadFile syncUpload = null;
	
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		// A sticky restart after the system killed the service brings no intent and so no files.
		if (intent == null) {
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		Bundle extra = intent.getExtras();
		if (extra != null) {
			filePath = extra.getString("PATH");
			filePaths = extra.getString("PATHS");
			objId = extra.getString("OBJID");
			email = extra.getString("EMAIL");
			// The DATA bitmap is only taken when a single path is given, and the upload loop
			// replaces it with a decoded thumbnail for each file anyway.
			if (!filePath.equals(""))
				mBitmap = (Bitmap) extra.get("DATA");
		}
		syncUpload = new SyncUploadFile();
		syncUpload.execute();
		Log.e("ServiceUploadFile","onStartCommand");
		
		return Service.START_STICKY;
	}	

	public void onDestroy() {
		super.onDestroy();
		
		// Reached after onPostExecute calls stopService: removes the progress notification, frees
		// the thumbnail and cancels a task that may still be running.
		if (nm != null)
			nm.cancel(STATUS_BAR_NOTIFICATION);
		if (mBitmap!=null) {
			mBitmap.recycle();
			mBitmap=null;
		}

		if (syncUpload != null) {
			syncUpload.cancel(true);
			syncUpload = null;
		}
		
		Log.e("ServiceUploadFile","onDestroy");
	}
	
	/**
	 * Builds a fresh notification for the current filePath at 0%, with the last path segment as
	 * the name and mBitmap as the image. The progress listener later edits noti.contentView and
	 * reposts it under the same id, so this must run before any bytes are sent.
	 */
	public void CustomNotification() {
		String pathParts[] = filePath.split("/");
		String fileName = pathParts[pathParts.length-1];
		
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = mContext.getString(R.string.uploading);
		long when = System.currentTimeMillis();
		noti = new Notification(R.drawable.icon, tickerText, when);
		Intent intent = new Intent(mContext, TabWidgetActivity.class);
		PendingIntent pi = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		// Tapping the notification opens TabWidgetActivity and dismisses the notification.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(this.getPackageName(),
				R.layout.notification);
		contentView.setImageViewBitmap(R.id.noti_image, mBitmap);
		contentView.setTextViewText(R.id.noti_file_name, fileName);
		contentView.setTextViewText(R.id.noti_percent, "0%");
		contentView.setProgressBar(R.id.noti_progress_bar, 100, 0, false);
		noti.contentView = contentView;
		noti.contentIntent = pi;
		// show the notification
		nm.notify(STATUS_BAR_NOTIFICATION, noti);
	}
	
	public class SyncUploadFile extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... param) {
			HttpPost httpPost;
			int ServerResponseCode = 0;
			boolean bIsFileUploadedOK = false;
			String uploaded_objIds="";
			
			try {
				
				String email = UserDefaultData.getValueKeyString(mContext, UserDefaultData.KEY_EMAIL);
				String pass = UserDefaultData.getValueKeyString(mContext, UserDefaultData.KEY_PASS);
				// For example, PATHS "a.jpg;b.pdf" gives two passes, and with PATHS empty, PATH
				// alone yields one entry.
				String filenamesIds[]=(filePaths.equals("") ? filePath : filePaths).split(";");
				for (int i=0; i < filenamesIds.length; i++) {
						// filePath is overwritten for each file so that CustomNotification and
						// saveImage work on the current one.
						filePath = filenamesIds[i];
						Log.v("ServiceUploadFile", "filePath>>>"+filePath);
						
						mBitmap = getImageBitmap(filePath);
						CustomNotification();
						
						
						// The last element after splitting on dots is the extension tested after
						// the upload; a name with no dot yields the whole path.
						String sourceFile[] = filePath.split("\\.");
						int len = sourceFile.length-1;
						
						String urlString = mContext.getString(R.string.http_docaware);
						File uploadFile = new File(filePath);
						
						
						// Query parameters for adding an object to the folder objId.
						urlString += "?method=addObject&loadType=ObjectManager&pageName=TBJson";
						urlString += "&size=0&objId="+objId+"&objVersion=1&catName=Folder&catPage=1&newCatName=File";
						urlString += "&token=0&searchFlag=searchable&login_type="+mContext.getString(R.string.login_type);
						urlString += "&uploadType=Mobile";
						
						httpPost = new HttpPost(urlString);
		
						try {
							
							CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									// Example: 512 of 1024 bytes gives 50, minus one is 49, so the
									// bar shows at most 99; values of 0 or less skip the update.
									int progress = (int) ((num / (float) totalSize) * 100);
									progress = progress -1;
									if (progress > 0) {
										noti.contentView.setTextViewText(R.id.noti_percent, progress+"%");
										noti.contentView.setProgressBar(R.id.noti_progress_bar, 100, progress, false);
										nm.notify(STATUS_BAR_NOTIFICATION, noti);
										
										try {
											// Each update calls FileUtil.trimCache and sleeps 200
											// ms on the sending thread, which spaces out the
											// notification reposts and slows the transfer.
											FileUtil.trimCache(mContext);
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							});
		
							// The login goes in the body, out of the URL that logs and proxies keep.
							multipartContent.addPart("name", new StringBody(String.valueOf(email), Charset.forName("UTF-8")));
							multipartContent.addPart("password", new StringBody(String.valueOf(pass), Charset.forName("UTF-8")));
							// The part's file name is URL-encoded as UTF-8, and the bytes are sent
							// as application/octet-stream.
							multipartContent.addPart("fileName", new FileBody(uploadFile, URLEncoder.encode(uploadFile.getName(), "UTF-8"),
									"application/octet-stream","UTF-8"));
		
							// Read after all parts are added, so the length covers the credentials
							// as well as the file.
							totalSize = multipartContent.getContentLength();
							httpPost.setEntity(multipartContent);
		
							client = new DefaultHttpClient();
							HttpResponse response = client.execute(httpPost);
							
							ServerResponseCode = response.getStatusLine().getStatusCode();
							
							if (ServerResponseCode == HttpURLConnection.HTTP_OK) {
								
								String jsontext = EntityUtils.toString(response.getEntity());
								Log.v("ServiceUploadFile", "jsontext>>>"+jsontext);
								String objID = JsonUtil.parseUploadFile(jsontext);
								// JsonUtil.parseUploadFile yields either the new object id or the
								// text "error".
								if (!objID.trim().equals("error")) {
									bIsFileUploadedOK = true;
									
									// Only image uploads get their thumbnail stored locally, under
									// the new id.
									if (sourceFile[len].trim().equals("jpeg") || sourceFile[len].trim().equals("jpg") 
											|| sourceFile[len].trim().equals("png") || sourceFile[len].trim().equals("gif")) {
										saveImage(objID);
									}
									// Ids are joined with commas, for example "12,15", for
									// matching in parseBrowseData.
									uploaded_objIds+=(uploaded_objIds.equals("")?"":",")+objID;
								} else {
									// a file the server refuses ends the whole batch
									bIsFileUploadedOK = false;
									break;
								}
							} else {
								// a failed request ends the whole batch
								bIsFileUploadedOK = false;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An exception on any file returns 1 at once, skipping the browse
							// step; the outer finally still clears client.
							return 1;
						}
				}
				Log.v("ServiceUploadFile", "uploadOK>>>"+bIsFileUploadedOK);
				
				
				// Reached after a break, so the listing is not fetched.
				if (!bIsFileUploadedOK) {
					return 0;
				}
				
				
				String urlString = mContext.getString(R.string.http_docaware);
				
				
				// Lists the target folder so that the entries for the new objects can be stored
				// locally.
				urlString += "?method=browse&loadType=ObjectManager&objId="+objId;
				urlString += "&objVersion=1&catName=Folder&catPage=1&token=0&layoutType=tb_cover&pageName=browseDocData";
				
				httpPost = new HttpPost(urlString);
	
				try {
					String sResponse = "";
					// Uses the client from the last upload.
					HttpResponse response = client.execute(httpPost);
					
					ServerResponseCode = response.getStatusLine().getStatusCode();
					if (ServerResponseCode == HttpURLConnection.HTTP_OK) {
						sResponse = EntityUtils.toString(response.getEntity());
						parseBrowseData(sResponse,uploaded_objIds);
					}
					// Returns 2 whether or not the listing came back with 200; only an exception
					// falls through to 1.
					return 2;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client = null;
			}

			return 1;
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Intent intent = new Intent(mContext, ShowDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("VALUE", result);
			intent.putExtra("OBJID", objId);
			mContext.startActivity(intent);
			
			Log.e("ServiceUploadFile","stopService going to exec");
			stopService(new Intent(mContext, ServiceUploadFile.class));
		}
	}
	
	
	/**
	 * Sends the raw file bytes as a chunked octet-stream POST, then reads the reply as UTF-8 text
	 * and parses an object id from it the same way doInBackground does. Returns true only on
	 * status 200 with an id other than "error"; any exception gives false, and the connection is
	 * disconnected in every case.
	 */
	protected boolean startUploadFile(String uploadFileURL, File uploadfile, String filePath) {
		String BOUNDARY = "Xu02=$";
		DataInputStream in = null;
		DataOutputStream out = null;
		HttpURLConnection conn = null;
		String jsontext = "";
		boolean uploadfinish = false;

		try {
			URL url = new URL(uploadFileURL);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Chunked streaming sends the file in 1024-byte chunks without buffering the whole
			// body first.
			conn.setChunkedStreamingMode(1024);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setUseCaches(false);
			// A read timeout of 0 waits for the reply without limit.
			conn.setReadTimeout(0);
			conn.setRequestProperty("Content-Type","application/octet-stream; boundary="+ BOUNDARY);
			conn.setRequestProperty("Content-Length", String.valueOf(uploadfile.length()));

			out = new DataOutputStream(conn.getOutputStream()); // output stream
																// to transfer
																// file
			in = new DataInputStream(new FileInputStream(uploadfile)); // the file
																		// to send

			int byteRead;
			byte[] bufferOut = new byte[1024];
			while ((byteRead = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, byteRead);
			}
			in.close();
			out.flush();
			out.close();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				String ResponseMessage = reader.readLine();

				StringBuilder sb = new StringBuilder();
				while (ResponseMessage != null) {
					sb.append(ResponseMessage);
					ResponseMessage = reader.readLine();
				}

				jsontext = sb.toString().trim();
				reader.close();

				String objID = JsonUtil.parseUploadFile(jsontext);
				if (!objID.trim().equals("error")) {
					uploadfinish = true;
					
					String sourceFile[] = filePath.split("\\.");
					int len = sourceFile.length-1;
					
					if (sourceFile[len].trim().equals("jpeg") || sourceFile[len].trim().equals("jpg") 
							|| sourceFile[len].trim().equals("png") || sourceFile[len].trim().equals("gif")) {
						saveImage(objID);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return uploadfinish;
	}
	
	/**
	 * Writes mBitmap as <objID>.png in the app's files directory; PNG is lossless, so the quality
	 * value 90 has no effect. Nothing is written when mBitmap is null, and errors are only logged.
	 */
	private void saveImage(String objID) {
		try {
			if (mBitmap != null) {
				File f = new File(mContext.getFilesDir().getPath() + "/" + objID + ".png");
				f.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(f);
				ByteArrayOutputStream boas = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.PNG, 90, boas);
				fos.write(boas.toByteArray());
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps only listing entries whose objId appears in objIds. Wrapping both in commas makes the
	 * match exact: ",12,15," contains ",12," but not ",1,". File entries also get size, mime and
	 * sting, and have their icon downloaded. Each match is inserted into both databases under the
	 * email from the start intent.
	 */
	private void parseBrowseData(String inputStr, String objIds) {
		
		JSONObject obj;
		BrowseDataDao mDB = new BrowseDataDao(mContext);
		LatestDataDao mLDB = new LatestDataDao(mContext);
		try {
			JSONArray list = null;
			obj = new JSONObject(inputStr);
			list = obj.getJSONArray("list");
			mDB.open();
			mLDB.open();
			
			for (int i=0; i < list.length()-1; i++) { 
				String strObjID =  list.getJSONObject(i).getString("objId").trim();
				
				if (("," + objIds + ",").contains("," + strObjID + ",")) {
				
					BrowseList data = new BrowseList();
					data.setObjId(strObjID);
					
					if (list.getJSONObject(i).getString("catName").trim().equals("File")) {
						String mime = list.getJSONObject(i).getString("mime");
						data.setSize(list.getJSONObject(i).getString("size"));
						data.setMime(mime);
						String sting = list.getJSONObject(i).getString("sting");
						HttpUtil.downloadIconImage(mContext, strObjID, sting);
						data.setSting(sting);
					}
					data.setParentId(list.getJSONObject(i).getString("parentId"));
					data.setFileName(list.getJSONObject(i).getString("name"));
					data.setCatName(list.getJSONObject(i).getString("catName"));
					data.setObjVersion(list.getJSONObject(i).getString("objVersion"));
					data.setCreatedDate(list.getJSONObject(i).getString("createdDate"));
					data.setModifiedDate(list.getJSONObject(i).getString("lastModifiedDate"));
					data.setIcon(list.getJSONObject(i).getString("icon"));

					mDB.insert(data, email);
					mLDB.insert(data, email);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both DAOs are closed even when parsing throws.
			mDB.close();
			mLDB.close();
		}
	}
	
	/**
	 * Returns a fixed-size thumbnail for paths ending in jpeg, jpg, png or gif (compared in lower
	 * case). Any other path, or a decode error, gets the ico_unfile resource instead.
	 */
	private Bitmap getImageBitmap(String path) {
		//get the type of the file
		
		Bitmap bitmap = null;
		String sourceFile[] = path.split("\\.");
		String mime = sourceFile[sourceFile.length-1].toLowerCase();
    	if (mime.trim().equals("jpeg") || mime.trim().equals("jpg") || mime.trim().equals("png") || mime.trim().equals("gif")) {
    		try {
		        //decode image size
		        File infile = new File(path);
		 
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        // The first pass reads only the dimensions into o, without allocating pixels.
		        o.inJustDecodeBounds = true;
		        FileInputStream fis = new FileInputStream(infile);
		        BitmapFactory.decodeStream(fis, null, o);
		        fis.close();
		 
		        // Picks a power of two near the longer side divided by 100. For 1600 px,
		        // log(100/1600)/log(0.5) = 4, so the scale is 16 and the decode comes out near 100
		        // px. Images of 100 px or less give 1 or 0, which BitmapFactory treats as no
		        // subsampling.
		        int scale = (int) Math.pow(2, (int) Math.round(Math.log(100 / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		 
		        //Decode with inSampleSize
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        fis = new FileInputStream(infile);
		        bitmap = BitmapFactory.decodeStream(fis, null, o2);
		        fis.close();
		        
		        // Stretched to the Constants size without keeping the aspect ratio; a null decode
		        // makes this throw, which lands in the fallback below.
		        bitmap = Bitmap.createScaledBitmap(bitmap, Constants.SCALED_BITMAP_WIDTH, Constants.SCALED_BITMAP_HEIGHT, true);
		        
		    } catch (Exception e) {
		    	bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_unfile);
		        e.printStackTrace();
		    }
    	}else {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_unfile);
		}
		return bitmap;
	}
	
	
}

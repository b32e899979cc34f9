/*
 * Opens on a file picked in a list, starts a SyncDownload for it from onCreate, and shows the file
 * in a WebView once SyncDownload calls getFilePath. Rename hands the ids and the name to
 * RenameActivity, which reports back through setFileName. Delete first runs a permission check on
 * a background thread, and the answer comes back through the static operateHandler, which either
 * shows a warning or asks to confirm the delete. The static mContext, mActivity and operateHandler
 * let those other classes reach the current instance.
 */
package app.ecm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ecm.sync.SyncDownload;
import app.ecm.util.CheckOperatePermissionHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a file of a type that FileUtil.isMime accepts and shows it; the file can be renamed
 * or deleted from here. Extras as the list adapters send them: OBJID is the parent folder, OBJIDS
 * the file.
 */
public class ViewFileActivity extends Activity {

	public static Context mContext;
	public static Activity mActivity;
	/**
	 * Replaced by each onCreate, so a permission answer goes to the newest file screen.
	 */
	public static Handler operateHandler = null;

	private TextView txtFileName;
	private ImageView btnRename;
	private ImageView btnDelete;
	private WebView webView;

	private String objId = "";
	private String objIds = "";
	private String fileName = "";
	private String catName = "";
	private String position = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_file);
		mContext = this;
		mActivity = this;

		txtFileName = (TextView) findViewById(R.id.txtFileName);
		btnRename = (ImageView) findViewById(R.id.tooltip_rename);
		btnDelete = (ImageView) findViewById(R.id.tooltip_delete);
		webView = (WebView) findViewById(R.id.web_view);
		btnRename.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);

		// getExtras returns null when the starting intent carries no extras, and every read below
		// would then fail, so a caller must set them.
		Bundle extras = getIntent().getExtras();
		objId = extras.getString("OBJID");
		objIds = extras.getString("OBJIDS");
		fileName = extras.getString("FILE_NAME");
		catName = extras.getString("CATENAME");
		position = extras.getString("POSITION");
		txtFileName.setText(fileName);

		operateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The answer's bundle carries allowOperate and the requested action; a refusal
				// shows the warning whatever the action was.
				if (!msg.getData().getBoolean("allowOperate")) {
					new ShowDialog(mContext).showPermissionError();
				} else if (msg.getData().getString("action").equals("delete")) {
					// objIds gets the trailing comma that ShowDialog.delete expects, and true
					// marks the delete as coming from this screen.
					new ShowDialog(mContext).delete(objIds + ",", objId, true);
				}
			}
		};

		SyncDownload download = new SyncDownload(this, this, true);
		// Arguments go in SyncDownload's order: file id, parent id, name, MIME type and version.
		download.execute(objIds, objId, fileName, extras.getString("MIME"), extras.getString("OBJVERSION"));
	}

	/**
	 * Called by SyncDownload with the downloaded file.
	 */
	public void getFilePath(String path) {
		webView.loadUrl(Uri.fromFile(new File(path)).toString());
	}

	/**
	 * Called by SyncRemane after a rename from this screen.
	 */
	public void setFileName(String name) {
		// The field is updated too, so a later rename starts from the new name.
		fileName = name;
		txtFileName.setText(name);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View click) {
			if (btnRename == click) {
				Intent intent = new Intent(mContext, RenameActivity.class);
				intent.putExtra("OBJID", objId);
				intent.putExtra("OBJIDS", objIds);
				intent.putExtra("FILENAME", fileName);
				intent.putExtra("CATENAME", catName);
				intent.putExtra("POSITION", position);
				// SCREENVIEW tells the rename flow that it was started from this screen.
				intent.putExtra("SCREENVIEW", true);
				startActivity(intent);
			} else if (btnDelete == click) {
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("objIds", objIds + ",");
				paraMap.put("parentId", objId);
				// Runs the check off the main thread; operateHandler is where an answer with
				// action "delete" is acted on.
				new Thread(new CheckOperatePermissionHandler(mContext, paraMap, "delete", true)).start();
			}
		}
	};
}

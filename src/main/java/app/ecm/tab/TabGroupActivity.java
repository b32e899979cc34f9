package app.ecm.tab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;

/**
 * A tab that shows a child screen inside itself. Its children ask for results through
 * getParent(): picked files and camera pictures arrive here and go to the upload.
 */
public class TabGroupActivity extends ActivityGroup {

	public void startChildActivity(String id, Intent intent) {
		setContentView(getLocalActivityManager().startActivity(id, intent).getDecorView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		TabWidgetActivity tabs = (TabWidgetActivity) GlobalVariable.getTabActivity();
		if (requestCode == Constants.PICK_FROM_CAMERA) {
			Cursor cursor = getContentResolver().query(Constants.mCapturedImageURI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			String path = cursor.getString(0);
			cursor.close();
			tabs.uploadFile(path);
		} else {
			tabs.uploadFiles(data.getStringExtra("PATHS"));
		}
	}
}

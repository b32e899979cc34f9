package app.ecm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import app.ecm.service.ServiceUploadFile;

import docaware.DocawareServer.Node;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Uploading picked files and a camera picture into a folder. */
public class UploadTest extends AppTestBase {

	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	private static final byte[] TEXT = "Buy milk.\n".getBytes();

	private Application app;
	private String folder;
	private TreasureBoxActivity box;

	@Before
	public void openFolder() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "DCIM").mkdirs();
		Files.write(new File(storage, "a.txt").toPath(), TEXT);
		Files.write(new File(storage, "DCIM/b.png").toPath(), PNG);
		folder = server.addFolder(root, "Docs");
		login();
		box = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		row(list(box), 0).findViewById(R.id.layout_info).performClick();
		waitFor(() -> "Docs".equals(((TextView) box.findViewById(R.id.titleTreasureBox)).getText().toString()));
		box.findViewById(R.id.btnAdd).performClick();
	}

	@Test
	public void pickedFilesAreUploaded() {
		Intent shown = uploadTwoFiles();
		assertEquals(2, shown.getIntExtra("VALUE", -1));
		assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

		Robolectric.buildActivity(app.ecm.service.ShowDialog.class, shown).setup();
		assertEquals(app.getString(R.string.upload_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("a.txt", "b.png"), names(list(box)).subList(1, 3));
		List<Node> uploaded = server.children(folder);
		assertArrayEquals(TEXT, uploaded.get(0).bytes);
		assertArrayEquals(PNG, uploaded.get(1).bytes);
	}

	@Test
	public void refusedFileFailsTheBatchAndARestartWithoutFilesStops() {
		server.setQuota(EMAIL, TEXT.length);
		assertEquals(0, uploadTwoFiles().getIntExtra("VALUE", -1));

		ServiceUploadFile restarted = Robolectric.buildService(ServiceUploadFile.class).create().get();
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void secondUploadIsRefusedAndServerRefusalIsShown() {
		FileSelectionActivity picker = openPicker();
		picker.findViewById(R.id.all).performClick();
		picker.findViewById(R.id.ok).performClick();
		Intent picked = shadowOf(picker).getResultIntent();

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ServiceUploadFile.class);
		ShadowActivityManager manager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		manager.setServices(Collections.singletonList(running));
		deliver(picker.getIntent(), picked);
		assertEquals(app.getString(R.string.msg_file_upload_not_allowed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedService());

		manager.setServices(Collections.emptyList());
		server.setLocked(folder, true);
		Intent shown = upload(picker.getIntent(), picked);
		assertEquals(0, shown.getIntExtra("VALUE", -1));
		app.ecm.service.ShowDialog result = Robolectric.buildActivity(app.ecm.service.ShowDialog.class, shown).setup().get();
		assertEquals(app.getString(R.string.msg_file_errors), ((TextView) result.findViewById(R.id.title)).getText().toString());
		assertTrue(server.children(folder).isEmpty());
	}

	@Test
	public void cameraPictureIsUploaded() throws Exception {
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		box.findViewById(R.id.txtNewCamera).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent capture = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("media", output.getAuthority());

		Files.write(new File(MediaStoreStandIn.path()).toPath(), PNG);
		assertEquals(2, upload(capture, null).getIntExtra("VALUE", -1));
		Node picture = server.children(folder).get(0);
		assertEquals("camera.png", picture.name);
		assertArrayEquals(PNG, picture.bytes);
	}

	/** The device's media store: pictures go to camera.png in the storage. */
	public static class MediaStoreStandIn extends ContentProvider {
		static String path() {
			return new File(Environment.getExternalStorageDirectory(), "camera.png").getPath();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks a.txt, then DCIM/b.png, and uploads them: the result screen's intent. */
	private Intent uploadTwoFiles() {
		FileSelectionActivity picker = openPicker();
		ListView files = (ListView) picker.findViewById(R.id.directorySelectionList);
		row(files, 1).findViewById(R.id.myCheckBox).performClick();
		files.performItemClick(row(files, 0), 0, 0);
		files.performItemClick(row(files, 1), 1, 1);
		picker.findViewById(R.id.ok).performClick();
		return upload(picker.getIntent(), shadowOf(picker).getResultIntent());
	}

	private FileSelectionActivity openPicker() {
		box.findViewById(R.id.txtUploadFile).performClick();
		return waitForNext(FileSelectionActivity.class);
	}

	/** Hands the result to the tab group, runs the upload service and returns its result screen. */
	private Intent upload(Intent request, Intent result) {
		deliver(request, result);
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServiceUploadFile.class, service).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(app.ecm.service.ShowDialog.class.getName(), shown.getComponent().getClassName());
		return shown;
	}

	/** The result goes to the tab group that asked for it. */
	private void deliver(Intent request, Intent result) {
		ShadowActivity shadow = Shadow.extract(box.getParent());
		shadow.receiveResult(request, Activity.RESULT_OK, result);
	}
}

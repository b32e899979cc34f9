/*
 * Checks how a tapped file is shown: text and images open in ViewFileActivity, whose web view
 * loads a local file copy, and other types go to an outside app through an ACTION_VIEW intent.
 * Rename and delete are also driven from the viewer. The rename helper checks the server and the
 * viewer title, and each caller then checks the list row.
 */
package app.ecm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ecm.tab.TabWidgetActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Viewing a file in the app or in an outside app; rename and delete from the view. */
public class FileViewTest extends AppTestBase {

	/**
	 * Both contents are compared byte for byte with the file the viewer loads, so the viewer must
	 * pass the server's bytes on unchanged.
	 */
	private static final byte[] TEXT = "Buy milk.\n".getBytes(StandardCharsets.UTF_8);
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };

	@Test
	public void textAndImageShowInTheApp() throws Exception {
		server.addFile(root, "notes.txt", "text/plain", TEXT, null);
		server.addFile(root, "sunset.png", "image/png", PNG, null);
		login();
		// The viewer's title is the full file name, extension included.
		ViewFileActivity view = open(folderList(), 0);
		assertEquals("notes.txt", title(view));
		assertArrayEquals(TEXT, shownBytes(view));
		view = open(folderList(), 1);
		assertEquals("sunset.png", title(view));
		assertArrayEquals(PNG, shownBytes(view));
	}

	@Test
	public void otherTypeGoesToAnOutsideApp() throws Exception {
		byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
		server.addFile(root, "report.pdf", "application/pdf", pdf, null);
		TabWidgetActivity tabs = login();
		row(folderList(), 0).findViewById(R.id.layout_info).performClick();
		// The outside app is started after the download finishes, so the test waits until a
		// started intent is queued.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		// The intent's data is a file path, and that file holds the bytes the server sent.
		assertArrayEquals(pdf, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));

		// With checkActivities(true), Robolectric refuses intents that no installed activity
		// handles, so the same tap now finds no viewer app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row(folderList(), 0).findViewById(R.id.layout_info).performClick();
		assertEquals(tabs.getString(R.string.msg_device_not_supported), waitForDialog());

		// With the session ended, the file can't be fetched and the cannot-view dialog appears
		// instead.
		server.expireSessions();
		row(folderList(), 0).findViewById(R.id.layout_info).performClick();
		assertEquals(tabs.getString(R.string.msg_file_cannot_view), waitForDialog());
	}

	@Test
	public void renameAndDeleteFromTheView() {
		String id = server.addFile(root, "notes.txt", "text/plain", TEXT, null);
		login();
		ViewFileActivity view = open(folderList(), 0);
		// The name is typed without its extension, and the helper expects .txt to be kept.
		rename(view, "shopping");
		assertEquals("shopping.txt", names(folderList()).get(0));

		view.findViewById(R.id.tooltip_delete).performClick();
		assertEquals(view.getString(R.string.msg_delete_content), waitForDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The viewer closes once the delete is done, and the file is gone from the server.
		waitFor(() -> view.isFinishing());
		assertNull(server.find(id));
	}

	@Test
	public void renameFromTheLatestTab() {
		server.addFile(root, "notes.txt", "text/plain", TEXT, null);
		login().getTabHost().setCurrentTab(1);
		ListView latest = list((LatestActivity) LatestActivity.mContext);
		// The latest tab shows a month header above the file, so two rows means the file has
		// loaded.
		waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getCount() == 2);
		// Position 1 is the file, because row 0 is the header.
		ViewFileActivity view = open(latest, 1);
		rename(view, "shopping");
		assertEquals("shopping.txt", names(latest).get(1));
	}

	/** Renames the viewed file; the server and the viewer's title then hold the new name. */
	private void rename(ViewFileActivity view, String name) {
		// The OBJIDS extra holds the viewed file's server id, used to read it back after the save.
		String id = view.getIntent().getStringExtra("OBJIDS");
		view.findViewById(R.id.tooltip_rename).performClick();
		RenameActivity rename = next(RenameActivity.class);
		((EditText) rename.findViewById(R.id.edittext_input_email)).setText(name);
		rename.findViewById(R.id.btnSave).performClick();
		// The rename screen finishes after the save completes, so the checks below see the new
		// name.
		waitFor(() -> rename.isFinishing());
		assertEquals(name + ".txt", server.find(id).name);
		assertEquals(name + ".txt", title(view));
	}

	private ViewFileActivity open(ListView list, int position) {
		row(list, position).findViewById(R.id.layout_info).performClick();
		return next(ViewFileActivity.class);
	}

	private byte[] shownBytes(ViewFileActivity view) throws Exception {
		WebView web = (WebView) view.findViewById(R.id.web_view);
		// The web view loads a file: URL, so the test waits for one and reads the file at its
		// path.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("file", url.getScheme());
		return Files.readAllBytes(new File(url.getPath()).toPath());
	}

	private String title(ViewFileActivity view) {
		return ((TextView) view.findViewById(R.id.txtFileName)).getText().toString();
	}
}

/*
 * Drives the folder tab's actions against the fake server: create folder, rename, move through a
 * folder picker, delete, and share by mail. It also checks that add, move and delete are refused
 * in a locked folder. Most tests start from checkInWork, which logs in, opens Work and checks
 * a.txt so the selection toolbar shows. Each action opens its own screen or dialog, and the test
 * then checks both the server's state and the list. Rows are found by name with rowOf, so order
 * matters only where names() is compared whole.
 */
package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import docaware.DocawareServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Create folder, rename, move, delete and share from the folder tab, and the server's permission check before add, move and delete. */
public class FolderOpsTest extends AppTestBase {

	@Test
	public void createFolderFromTheList() {
		login();
		TreasureBoxActivity tb = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		tb.findViewById(R.id.btnAdd).performClick();
		tb.findViewById(R.id.txtNewFolder).performClick();
		CreateFolderActivity create = waitForNext(CreateFolderActivity.class);
		// Saving with an empty name is refused with a toast, and the screen stays open.
		create.findViewById(R.id.btnCreate).performClick();
		assertEquals(tb.getString(R.string.msg_input_folder_name), ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.edittext_input_name)).setText("Plans");
		create.findViewById(R.id.btnCreate).performClick();
		waitFor(create::isFinishing);
		// The new folder is the root's first child and has the Folder category.
		assertEquals("Folder", server.children(root).get(0).catName);
		assertEquals("Plans", server.children(root).get(0).name);
		assertTrue(names(list(tb)).contains("Plans"));
	}

	@Test
	public void renameFile() {
		String work = server.addFolder(root, "Work");
		String file = server.addFile(work, "a.txt", null, null, null);
		String readme = server.addFile(work, "README", null, null, null);
		TreasureBoxActivity tb = checkInWork();
		tb.findViewById(R.id.tooltip_rename).performClick();
		RenameActivity rename = next(RenameActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.edittext_input_email);
		// The field starts with the file name minus its extension.
		assertEquals("a", name.getText().toString());
		// A single blank is refused like an empty name.
		name.setText(" ");
		rename.findViewById(R.id.btnSave).performClick();
		assertEquals(tb.getString(R.string.msg_input_file_name), ShadowToast.getTextOfLatestToast());
		name.setText("plan");
		rename.findViewById(R.id.btnSave).performClick();
		waitFor(rename::isFinishing);
		// The extension is put back on save, so plan becomes plan.txt.
		assertEquals("plan.txt", server.find(file).name);
		assertTrue(names(list(tb)).contains("plan.txt"));

		// Unchecks plan.txt so README is the only checked row, since rename is offered only with
		// one row checked.
		click(list(tb), "plan.txt", R.id.fav_checkbox);
		check(list(tb), "README");
		tb.findViewById(R.id.tooltip_rename).performClick();
		rename = next(RenameActivity.class);
		name = (EditText) rename.findViewById(R.id.edittext_input_email);
		// A name without a dot is shown whole and saved with nothing added.
		assertEquals("README", name.getText().toString());
		name.setText("NOTES");
		rename.findViewById(R.id.btnSave).performClick();
		waitFor(rename::isFinishing);
		assertEquals("NOTES", server.find(readme).name);
		// Unchecked again so the last part starts from a single checked row.
		click(list(tb), "NOTES", R.id.fav_checkbox);

		check(list(tb), "plan.txt");
		tb.findViewById(R.id.tooltip_rename).performClick();
		rename = next(RenameActivity.class);
		((EditText) rename.findViewById(R.id.edittext_input_email)).setText("other");
		// The session ends after the rename screen has opened, so only the save request fails.
		server.expireSessions();
		rename.findViewById(R.id.btnSave).performClick();
		assertEquals(tb.getString(R.string.msg_file_rename_errors_content), waitForDialog());
		// After the failed save the server still holds the old name.
		assertEquals("plan.txt", server.find(file).name);
	}

	@Test
	public void moveFileThroughThePicker() {
		String archive = server.addFolder(root, "Archive");
		// Old inside Archive gives the picker a second level to walk.
		server.addFolder(archive, "Old");
		String work = server.addFolder(root, "Work");
		String file = server.addFile(work, "a.txt", null, null, null);
		TreasureBoxActivity tb = checkInWork();
		tb.findViewById(R.id.tooltip_move).performClick();
		MoveActivity move = waitForNext(MoveActivity.class);
		// The picker starts at the root even though the moved file is in Work.
		assertEquals(List.of("Archive", "Work"), names(list(move)));

		click(list(move), "Archive", R.id.layout_info);
		waitFor(() -> names(list(move)).equals(List.of(tb.getString(R.string.up_to) + " Archive", "Old")));
		click(list(move), "Old", R.id.layout_info);
		// An empty folder shows only its up row.
		waitFor(() -> names(list(move)).equals(List.of(tb.getString(R.string.up_to) + " Old")));
		click(list(move), tb.getString(R.string.up_to) + " Old", R.id.layout_info);
		// This is asserted without waitFor, so the picker must show Archive's rows again before
		// the click returns.
		assertEquals(List.of(tb.getString(R.string.up_to) + " Archive", "Old"), names(list(move)));

		// A folder made from the picker goes into the folder the picker shows, Archive, and
		// appears among its rows.
		move.findViewById(R.id.btnCreateFolder).performClick();
		CreateFolderActivity create = next(CreateFolderActivity.class);
		((EditText) create.findViewById(R.id.edittext_input_name)).setText("Drafts");
		create.findViewById(R.id.btnCreate).performClick();
		waitFor(create::isFinishing);
		assertEquals(List.of(tb.getString(R.string.up_to) + " Archive", "Drafts", "Old"), names(list(move)));

		// Choose moves the file into the folder the picker shows, Archive.
		move.findViewById(R.id.btnChoose).performClick();
		waitFor(move::isFinishing);
		assertEquals(archive, server.find(file).parentId);
		// Afterwards the folder tab shows Archive, titled so, with Drafts and the moved file among
		// its rows.
		waitFor(() -> names(list(tb)).contains("Drafts"));
		assertTrue(names(list(tb)).contains("a.txt"));
		assertEquals("Archive", ((TextView) tb.findViewById(R.id.titleTreasureBox)).getText().toString());
	}

	@Test
	public void moveToTheRootAfterCreatingAFolderThere() {
		String work = server.addFolder(root, "Work");
		String file = server.addFile(work, "a.txt", null, null, null);
		TreasureBoxActivity tb = checkInWork();
		tb.findViewById(R.id.tooltip_move).performClick();
		MoveActivity move = waitForNext(MoveActivity.class);
		move.findViewById(R.id.btnCreateFolder).performClick();
		CreateFolderActivity create = next(CreateFolderActivity.class);
		((EditText) create.findViewById(R.id.edittext_input_name)).setText("Top");
		create.findViewById(R.id.btnCreate).performClick();
		waitFor(create::isFinishing);
		// Made at the picker's root, Top lands directly under the server root and comes before
		// Work.
		assertEquals(List.of("Top", "Work"), names(list(move)));
		assertEquals("Top", server.children(root).get(0).name);

		move.findViewById(R.id.btnChoose).performClick();
		waitFor(move::isFinishing);
		assertEquals(root, server.find(file).parentId);
		waitFor(() -> names(list(tb)).contains("a.txt"));
	}

	@Test
	public void deleteFileAfterConfirming() {
		String work = server.addFolder(root, "Work");
		String a = server.addFile(work, "a.txt", null, null, null);
		String b = server.addFile(work, "b.txt", null, null, null);
		TreasureBoxActivity tb = checkInWork();
		tb.findViewById(R.id.tooltip_delete).performClick();
		assertEquals(tb.getString(R.string.msg_delete_content), waitForDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait covers both the server delete and the list refresh that drops a.txt.
		waitFor(() -> server.find(a) == null && !names(list(tb)).contains("a.txt"));

		check(list(tb), "b.txt");
		tb.findViewById(R.id.tooltip_delete).performClick();
		waitForDialog();
		// b.txt is locked between the confirm dialog and the yes click, so the server refuses the
		// delete itself.
		server.setLocked(b, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String error = tb.getString(R.string.msg_delete_error);
		// The error dialog comes after the request, so the test waits until the latest dialog's
		// message matches.
		waitFor(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The refused file keeps its parent and stays in the list.
		assertEquals(work, server.find(b).parentId);
		assertTrue(names(list(tb)).contains("b.txt"));
	}

	@Test
	public void shareFileByMail() {
		String friend = "friend@example.com";
		// A second account for the address picker, which must list exactly this one address.
		server.addAccount(friend, "pw");
		String file = server.addFile(server.addFolder(root, "Work"), "a.txt", null, "hello".getBytes(), null);
		TreasureBoxActivity tb = checkInWork();
		tb.findViewById(R.id.tooltip_share).performClick();
		ShareActivity share = next(ShareActivity.class);
		EditText to = (EditText) share.findViewById(R.id.edittext_input_email);
		EditText days = (EditText) share.findViewById(R.id.edittext_share_days);
		// These saves each fail one check in turn: no address, a malformed address, option 2
		// without days, then days that are not digits.
		assertToastOnSave(share, R.string.msg_input_email);
		to.setText("friend@");
		assertToastOnSave(share, R.string.msg_invalid_email);
		to.setText(friend);
		select(share, 2);
		assertToastOnSave(share, R.string.msg_input_shareDay);
		days.setText("x1");
		assertToastOnSave(share, R.string.msg_input_digital);

		select(share, 0);
		to.setText("");
		// Keeps the current latest dialog so the wait can tell when the picker's dialog appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		share.findViewById(R.id.btnSelectEmail).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, picker.getListView().getAdapter().getCount());
		assertEquals(friend, picker.getListView().getAdapter().getItem(0).toString());
		// Choosing the item and confirming writes the address into the To field.
		shadowOf(picker).clickOnItem(0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> friend.equals(to.getText().toString()));
		share.findViewById(R.id.btnSave).performClick();
		waitFor(share::isFinishing);

		// Options 1 and 2 are sent with 3 days each, so with option 0 three mails go out.
		for (int option = 1; option <= 2; option++) {
			tb.findViewById(R.id.tooltip_share).performClick();
			share = next(ShareActivity.class);
			((EditText) share.findViewById(R.id.edittext_input_email)).setText(friend);
			select(share, option);
			((EditText) share.findViewById(R.id.edittext_share_days)).setText("3");
			share.findViewById(R.id.btnSave).performClick();
			waitFor(share::isFinishing);
		}
		List<DocawareServer.Mail> sent = server.outbox(EMAIL);
		assertEquals(3, sent.size());
		assertEquals(List.of(friend), sent.get(0).to);
		assertEquals(file, sent.get(0).objId);
		// Options 0, 1 and 2 map to mailObjectLink, mailAttachments and openLinkSpace. The
		// attachment mail carries the file's bytes, and the openLinkSpace mail carries the 3 days.
		assertEquals("mailObjectLink", sent.get(0).option);
		assertEquals("mailAttachments", sent.get(1).option);
		assertEquals("hello", new String(sent.get(1).attachment));
		assertEquals("openLinkSpace", sent.get(2).option);
		assertEquals("3", sent.get(2).recoverDay);
	}

	@Test
	public void addressListForALeftShareScreenIsDropped() throws InterruptedException {
		server.addFile(server.addFolder(root, "Work"), "a.txt", null, null, null);
		TreasureBoxActivity tb = checkInWork();
		tb.findViewById(R.id.tooltip_share).performClick();
		ShareActivity share = next(ShareActivity.class);
		// Kept so the final assertSame can prove that no new dialog was shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		share.findViewById(R.id.btnSelectEmail).performClick();
		// The screen finishes before the address list has come back.
		share.finish();
		// Sleeps for up to 20 seconds while the main looper has nothing queued, giving the
		// background answer time to post to it.
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Runs whatever was posted; with the screen gone, no address dialog may follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lockedFolderRefusesAddMoveAndDelete() {
		String locked = server.addFolder(root, "Locked");
		server.addFile(locked, "c.txt", null, null, null);
		// The folder is locked after its file is added, so the lock affects only the later
		// actions.
		server.setLocked(locked, true);
		login();
		TreasureBoxActivity tb = open("Locked", "c.txt");
		// Add, move and delete all get this same permission dialog.
		String refused = tb.getString(R.string.msg_permission_content);
		tb.findViewById(R.id.btnAdd).performClick();
		tb.findViewById(R.id.txtNewFolder).performClick();
		assertEquals(refused, waitForDialog());
		check(list(tb), "c.txt");
		tb.findViewById(R.id.tooltip_move).performClick();
		assertEquals(refused, waitForDialog());
		tb.findViewById(R.id.tooltip_delete).performClick();
		assertEquals(refused, waitForDialog());
		// No screen was started, so the refusal comes before CreateFolderActivity or MoveActivity
		// opens.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(1, server.children(root).size());
		assertEquals(1, server.children(locked).size());
	}

	/** Opens a folder of the root list and waits until the server's answer shows the given row. */
	private TreasureBoxActivity open(String folder, String shown) {
		// mContext is the running folder tab activity, read through a static field.
		TreasureBoxActivity tb = (TreasureBoxActivity) TreasureBoxActivity.mContext;
		click(list(tb), folder, R.id.layout_info);
		waitFor(() -> names(list(tb)).contains(shown));
		return tb;
	}

	/** Logs in, opens the folder Work and checks a.txt there. */
	private TreasureBoxActivity checkInWork() {
		login();
		TreasureBoxActivity tb = open("Work", "a.txt");
		check(list(tb), "a.txt");
		return tb;
	}

	private void click(ListView list, String name, int id) {
		rowOf(list, name).findViewById(id).performClick();
	}

	private void check(ListView list, String name) {
		View box = rowOf(list, name).findViewById(R.id.fav_checkbox);
		// A selected box marks a checked row; a second click would uncheck it, so only unchecked
		// boxes are clicked.
		if (!box.isSelected()) {
			box.performClick();
		}
	}

	private void select(ShareActivity share, int option) {
		((Spinner) share.findViewById(R.id.share_option)).setSelection(option);
		View days = share.findViewById(R.id.edittext_share_days);
		// The days field shows only for option 2, and waiting for that state ensures the spinner's
		// choice took effect before any save.
		waitFor(() -> (days.getVisibility() == View.VISIBLE) == (option == 2));
	}

	private void assertToastOnSave(ShareActivity share, int message) {
		share.findViewById(R.id.btnSave).performClick();
		assertEquals(share.getString(message), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Builds AlertDialogs on the context given at construction; each method shows its dialog and
 * returns without waiting for an answer. Plain messages go through show, whose single OK button
 * only closes the dialog. Confirmations do their work in the positive button: opening the network
 * settings, deleting through SyncDelete, or ending the session.
 */
package app.ecm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.ecm.sync.SyncDelete;
import app.ecm.util.GlobalVariable;

/**
 * The app's message and confirmation dialogs, shown on the given context.
 */
public class ShowDialog {

	private Context mContext;

	public ShowDialog(Context context) {
		mContext = context;
	}

	private void show(String title, String message) {
		// A null listener makes OK do nothing but close the dialog.
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Offers the device's network settings.
	 */
	public void settingNetwork() {
		new AlertDialog.Builder(mContext).setTitle(R.string.msg_setting_network_title)
				.setMessage(R.string.msg_setting_network_content)
				.setPositiveButton(R.string.msg_yes_button_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.msg_no_button_text, null).show();
	}

	public void loginfailure() {
		show(mContext.getString(R.string.msg_login_title), mContext.getString(R.string.msg_login_content));
	}

	/**
	 * The message is the one last set with GlobalVariable.setErrorMessage.
	 */
	public void errorMessage(String title) {
		show(title, GlobalVariable.getErrorMessage());
	}

	/**
	 * The session has ended on the server: OK drops the local session and opens the login screen.
	 */
	public void showRepeatLoginMessage(String title, String message) {
		// Not cancelable, so back cannot close it; OK is the only way out, and OK always logs out.
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// GlobalVariable.ClearData runs before the login screen starts, and the
						// tab host is finished afterwards so that it is no longer on the back
						// stack.
						GlobalVariable.ClearData();
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
						GlobalVariable.getTabActivity().finish();
					}
				}).show();
	}

	public void deleteError() {
		show(mContext.getString(R.string.delete), mContext.getString(R.string.msg_delete_error));
	}

	/**
	 * Asks first; yes deletes objIds (comma-terminated) from parentId on the server.
	 */
	public void delete(final String objIds, final String parentId, final boolean screenView) {
		// Nothing is sent until yes is pressed; no only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle(R.string.delete).setMessage(R.string.msg_delete_content)
				.setPositiveButton(R.string.msg_yes_button_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// screenView is passed to SyncDelete unchanged; ViewFileActivity passes
						// true.
						new SyncDelete(mContext, objIds, parentId, screenView).execute();
					}
				}).setNegativeButton(R.string.msg_no_button_text, null).show();
	}

	public void showPermissionError() {
		show(mContext.getString(R.string.warning), mContext.getString(R.string.msg_permission_content));
	}

	public void notRecord(String title) {
		// A fixed English text, not a string resource like the other messages.
		show(title, "No record.");
	}

	public void renameFileFailure() {
		show(mContext.getString(R.string.msg_file_rename_errors),
				mContext.getString(R.string.msg_file_rename_errors_content));
	}

	/**
	 * The file could not be fetched into the download folder.
	 */
	public void filePathExist(Activity activity) {
		show(mContext.getString(R.string.msg_file_errors), mContext.getString(R.string.msg_file_cannot_view));
	}

	public void uploadFileNotAllowed() {
		show(mContext.getString(R.string.warning), mContext.getString(R.string.msg_file_upload_not_allowed));
	}
}

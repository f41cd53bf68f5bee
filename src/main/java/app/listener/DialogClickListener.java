/*
 * Handles one dialog button click by the kind code given at construction, casting target to the
 * type that code expects. The actions are: finishing an activity, saving a checksum file,
 * validating and saving a network connection, opening a document chooser, running a confirmed
 * Runnable, applying a picked colour, dismissing a progress dialog, or setting a confirmation
 * flag. If kind and target don't match, the click fails with ClassCastException.
 */
package app.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import app.folder.CheckSumFragment;
import app.folder.CreateConnectionDialog;
import app.folder.DocumentDetailDialog;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.boost.BoostActivity;
import com.velvonor.file.explorer.splash.SplashActivity;
import com.velvonor.file.explorer.ui.MaterialColorPreference;
import com.velvonor.lib.appinfo.AppInfoActivity;

import app.fileutil.BaseAsyncTask;
import app.fileutil.ProviderExecutor;

import app.progress.ProgressDialog;

import model.DocumentInfo;

import network.Connection;

import app.util3.ViewUtils;

/* Click listener shared by several dialogs; kind selects which dialog's action runs on target. */
public final class DialogClickListener implements DialogInterface.OnClickListener{
	/**
	 * Selects the branch in onClick; negative kinds and kinds above 7 fall to the default branch.
	 */
	public final int kind;
	public final Object target;
	public DialogClickListener(Object target,int kind){
		this.kind=kind;
		this.target=target;
	}
	@Override
	public final void onClick(DialogInterface dialog,@SuppressWarnings("unused") int which){
		switch(kind){
			case 0:
				final BoostActivity boostActivity=(BoostActivity)target;
				boostActivity.finish();
				return;
			case 1:
				final CheckSumFragment checkSumFragment=(CheckSumFragment)target;
				final DocumentsActivity activity = (DocumentsActivity) checkSumFragment.requireActivity();
				final DocumentInfo cwd = activity.getCurrentDocument();
				if (cwd != null) {
					// Writes a text file named after the document plus ".checksum" into the
					// activity's current folder, holding the path, MD5 and SHA-1 separated by
					// blank lines. With no current folder, nothing is saved.
					final String srcFileName = checkSumFragment.docInfo.displayName + ".checksum";
					new CheckSumFragment.SaveChecksumTask(activity, cwd, "", srcFileName, "file: " + checkSumFragment.docInfo.path + "\n\nmd5: "
							+ checkSumFragment.md5Value + "\n\nsha1: " + checkSumFragment.sha1Value).executeOnExecutor(BaseAsyncTask.DEFAULT_EXECUTOR, new String[0]);
				}
				return;
			case 2:
				final CreateConnectionDialog createConnectionDialog=(CreateConnectionDialog)target;
				final DocumentsActivity root=(DocumentsActivity) createConnectionDialog.getActivity();
				boolean valid = true;
				// Loads the connection by id (0 means a new one) and overwrites its fields from
				// the form before any validation.
				final Connection connection = Connection.getConnection(createConnectionDialog.getActivity(), createConnectionDialog.connectionId);
				connection.name = createConnectionDialog.nameInput.getText().toString();
				connection.host = createConnectionDialog.hostInput.getText().toString();
				final String portString = createConnectionDialog.portInput.getText().toString();
				// An empty port keeps the loaded value; a non-numeric one becomes -1, which later
				// only triggers a warning.
				if (!TextUtils.isEmpty(portString)) {
					try {
						connection.port = Integer.parseInt(portString);
					} catch (Exception ignore) {
						connection.port = -1;
					}
				}
				connection.username = createConnectionDialog.usernameInput.getText().toString();
				connection.password = createConnectionDialog.passwordInput.getText().toString();
				connection.path = createConnectionDialog.pathInput.getText().toString();
				connection.scheme = createConnectionDialog.schemeSpinner.getSelectedItem().toString().toLowerCase();
				// SMB always uses port 445, whatever was typed.
				if ("smb".equalsIgnoreCase(connection.scheme)) {
					connection.port = 445;
				}
				connection.setAnonymousLogin(createConnectionDialog.anonymousCheckBox.isChecked());
				if (createConnectionDialog.connectionId == 0) {
					connection.type="client";
					connection.prepareNewClient();
				}
				// Checks stop at the first blocking problem. A missing name, a missing required
				// host, or port 0 on a non-WebDAV scheme blocks the save; a negative port or an
				// empty password only shows a toast.
				if (TextUtils.isEmpty(connection.name)) {
					Toast.makeText(createConnectionDialog.requireContext(), R.string.please_input_name, Toast.LENGTH_SHORT).show();
					valid = false;
				} else if (TextUtils.isEmpty(connection.host) && !connection.isHostOptional()) {
					Toast.makeText(createConnectionDialog.requireContext(), R.string.please_input_host, Toast.LENGTH_SHORT).show();
					valid = false;
				} else if (!("webdav".equalsIgnoreCase(connection.scheme)) && connection.port == 0) {
					Toast.makeText(createConnectionDialog.requireContext(), R.string.please_input_port, Toast.LENGTH_SHORT).show();
					valid = false;
				} else {
					if (!("webdav".equalsIgnoreCase(connection.scheme)) && connection.port < 0) {
						Toast.makeText(createConnectionDialog.requireContext(), R.string.invalidate_port, Toast.LENGTH_SHORT).show();
					}
					// Anonymous logins and WebDAV skip the credential checks. An SMB user named
					// guest or anonymous gets no password warning, e.g. smb with user "guest" and
					// an empty password saves silently.
					if (!connection.isAnonymousLogin && !("webdav".equalsIgnoreCase(connection.scheme))) {
						if (TextUtils.isEmpty(connection.username)) {
							Toast.makeText(createConnectionDialog.requireContext(), R.string.please_input_user_name, Toast.LENGTH_SHORT).show();
							valid = false;
						} else if (!(("smb".equalsIgnoreCase(connection.scheme)) 
										&& (("guest".equalsIgnoreCase(connection.username)) 
										|| ("anonymous".equalsIgnoreCase(connection.username)))) 
								&& TextUtils.isEmpty(connection.password)) {
							Toast.makeText(createConnectionDialog.requireContext(), R.string.please_input_password, Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (valid) {
					final String authorities = "com.velvonor.file.explorer.explorer";
					// The save task runs on the executor that ProviderExecutor returns for this
					// authority.
					createConnectionDialog.new SaveConnectionTask(root, connection).executeOnExecutor(ProviderExecutor.forAuthority(authorities), new Void[0]);
				}
				return;
			case 3:
				final DocumentDetailDialog explorerFragment = (DocumentDetailDialog) target;
				final ViewUtils viewUtils=ViewUtils.instance;
				final Context context=explorerFragment.requireContext();
				final DocumentInfo doc = explorerFragment.doc;
				if(doc!=null){
					// Builds a view intent for the document and passes it to the file-runner
					// chooser; nothing happens if the dialog has no document.
					viewUtils.startFileRunnerChooser(context, doc, viewUtils.createViewIntent(context, doc, null, null), false);
				}
				return;
			case 4:
				// A null Runnable is ignored.
				Runnable confirmedTask = (Runnable) target;
				if (confirmedTask != null) {
					confirmedTask.run();
				}
				return;
			case 5:
				final SplashActivity splashActivity=(SplashActivity)target;
				splashActivity.finish();
				return;
			case 6:
				MaterialColorPreference.ColorPickerDialogFragment f=(MaterialColorPreference.ColorPickerDialogFragment)target;
				// Only the primary (0) and accent (1) pickers apply a colour, the one picked in the
				// base row. Any other type leaves the preference unchanged.
				if (f.colorType == 0) {
					f.preference.setSelectedColor(f.colorPicker.getColor());
				} else if (f.colorType == 1) {
					f.preference.setSelectedColor(f.colorPicker.getColor());
				}
				return;
			case 7:
				((ProgressDialog)target).dismiss();
				return;
			// Any other kind sets the confirmation flag and then closes the dialog; this is the
			// only branch that dismisses the dialog explicitly.
			default:
				((AppInfoActivity.AppInfoConstants)target).confirmed=true;
				dialog.dismiss();
		}
	}
}

/*
 * Builds a form for a network connection and saves it through the app's content provider.
 * onCreateDialog inflates the fields, fills the scheme spinner from a string array and wires the
 * anonymous and guest check boxes. It prefills the form from a passed connection or, when none is
 * passed, from one loaded by connectionId. connectionId is the shared key: the title and the inner
 * SaveConnectionTask both read it, and 0 means add, so the task inserts, while any other value
 * updates that row. After a save the roots are notified and the dialog closes; a failed save keeps
 * it open and shows a toast.
 */
package app.folder;

import android.app.Dialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import java.util.Arrays;
import java.util.Locale;

import app.fileutil.BaseAsyncTask;
import app.fileutil.ContentNotifier;
import app.listener.DialogClickListener;
import app.ui.DialogFragmentBase;
import network.Connection;

/**
 * Adds or edits an FTP, SMB or WebDAV connection. The arguments give either the saved
 * connection's id ("connection_id") or a connection found nearby ("connection") to fill in; OK
 * checks and saves it (DialogClickListener kind 2).
 */
public class CreateConnectionDialog extends DialogFragmentBase {
    /**
     * 0 means a new connection, otherwise the _id of the provider row to update. Read later by
     * SaveConnectionTask, so it must be set before saving.
     */
    public int connectionId;
    public Spinner schemeSpinner;
    public EditText nameInput;
    public EditText hostInput;
    public EditText portInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText pathInput;
    public CheckBox anonymousCheckBox;
    public CheckBox guestCheckBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_create_connection, null);
        schemeSpinner = view.findViewById(R.id.scheme);
        nameInput = view.findViewById(R.id.name);
        hostInput = view.findViewById(R.id.host);
        portInput = view.findViewById(R.id.port);
        usernameInput = view.findViewById(R.id.username);
        passwordInput = view.findViewById(R.id.password);
        pathInput = view.findViewById(R.id.path);
        anonymousCheckBox = view.findViewById(R.id.anonymous);
        guestCheckBox = view.findViewById(R.id.guest);
        // The spinner's positions follow this array's order, and fill looks schemes up by their
        // index in the same array.
        String[] schemes = getResources().getStringArray(R.array.connection_schemes);
        schemeSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, schemes));
        anonymousCheckBox.setOnCheckedChangeListener(new AnonymousCheckListener(this));
        guestCheckBox.setOnCheckedChangeListener(new GuestCheckListener(this));

        // With no arguments, an empty Bundle makes every lookup return its default, so the dialog
        // opens empty in add mode.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        connectionId = args.getInt("connection_id", 0);
        // A passed connection takes precedence. The stored one is loaded only when none is passed
        // and the id is non-zero. For example, {connection_id=5} loads connection 5 with the edit
        // title, while {connection=c} alone prefills the form but keeps the add title and inserts
        // on save.
        Connection connection = args.getParcelable("connection");
        if (connection == null && connectionId != 0) {
            connection = Connection.getConnection(requireContext(), connectionId);
        }
        if (connection != null) {
            fill(connection, schemes);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(connectionId == 0 ? R.string.add_connection : R.string.edit_connection)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 2))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void fill(Connection connection, String[] schemes) {
        if (connection.scheme != null) {
            // Uppercasing with Locale.ROOT makes "ftp" match an "FTP" entry whatever the device
            // language. An unknown scheme leaves the spinner on its first entry.
            int index = Arrays.asList(schemes).indexOf(connection.scheme.toUpperCase(Locale.ROOT));
            if (index >= 0) schemeSpinner.setSelection(index);
        }
        nameInput.setText(connection.name);
        hostInput.setText(connection.host);
        // A port of 0 or less leaves the field empty rather than showing "0".
        if (connection.port > 0) portInput.setText(String.valueOf(connection.port));
        usernameInput.setText(connection.username);
        passwordInput.setText(connection.password);
        pathInput.setText(connection.path);
        anonymousCheckBox.setChecked(connection.isAnonymousLogin);
    }

    /** Inserts a new connection or updates the one being edited, then refreshes the roots. */
    public class SaveConnectionTask extends BaseAsyncTask<Void, Void, Boolean> {
        private final DocumentsActivity activity;
        private final Connection connection;

        public SaveConnectionTask(DocumentsActivity activity, Connection connection) {
            this.activity = activity;
            this.connection = connection;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = ExplorerProvider.buildConnectionsUri();
            try {
                // An insert counts as saved when the provider returns a uri; an update counts as
                // saved when it changes at least one row.
                if (connectionId == 0) {
                    return resolver.insert(uri, connection.toContentValues()) != null;
                }
                return resolver.update(uri, connection.toContentValues(), "_id=?",
                        new String[]{Integer.toString(connectionId)}) > 0;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // If the activity is finishing, nothing happens: no roots notification and no dismiss.
            if (activity.isFinishing()) return;
            if (Boolean.TRUE.equals(saved)) {
                ContentNotifier.notifyRootsChanged(activity, "com.velvonor.file.explorer.networkstorage.documents");
                // The dialog may already have been closed while the save ran; dismiss is called
                // only while it is still added.
                if (isAdded()) dismiss();
            } else {
                Toast.makeText(activity, R.string.save_connection_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

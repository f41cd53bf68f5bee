/*
 * Builds an alert dialog whose title and message come from the fragment's "title" and "msg"
 * arguments. The grant button goes to a ButtonClickListener built from this fragment, and the
 * cancel button only closes the dialog.
 */
package permission;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvonor.file.explorer.R;

import app.imageviewer.ButtonClickListener;

public class MessageDialogFragment extends DialogFragment {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";
        String msg = "";
        Bundle args = getArguments();
        // With no arguments both texts stay empty. A Bundle that lacks a key returns null for that
        // key.
        if (args != null) {
            title = args.getString("title");
            msg = args.getString("msg");
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.grant, new ButtonClickListener(this, 5))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

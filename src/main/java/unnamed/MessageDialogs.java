/*
 * Shows a message dialog whose OK button has no listener, so tapping it only dismisses the dialog.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.R;

/** A message in a dialog with OK. */
public final class MessageDialogs {
    private MessageDialogs() {
    }

    public static void show(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.te_ok, null).show();
    }
}

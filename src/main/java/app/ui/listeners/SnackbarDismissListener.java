/*
 * Any click calls b(3) on the held Snackbar; the NoteActivity passed to the constructor is
 * accepted but not stored.
 */
package app.ui.listeners;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.velvonor.file.explorer.NoteActivity;

public class SnackbarDismissListener implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarDismissListener(NoteActivity activity, Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(final View v) {
        snackbar.b(3);
    }
}

/*
 * Dialog fragment base that, once its activity is created, attaches a DialogShowListener so the
 * dialog is recolored with the app's accent and primary colors each time it is shown.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.prefs.AppSettings;
import app.recycler.RecyclerUtils;

public class DialogFragmentBase extends AppCompatDialogFragment {
    /**
     * Type 0 selects the fragment branch of DialogShowListener.onShow.
     */
    public static final int DEFAULT_TYPE;

    static {
        DEFAULT_TYPE = 0;
    }

    public static void applyDialogStyle(Dialog dialog) {
        int primaryColor = AppSettings.getPrimaryColor();
        RecyclerUtils.applyDialogColors(dialog, AppSettings.getAccentColor(), primaryColor);
    }

    public boolean isInvalidForDialog() {
        // True when the fragment is not added or is detached, meaning no dialog work should be
        // done.
        return !isAdded() || isDetached();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The show listener is hooked only when the fragment shows a dialog and one exists.
        if (!getShowsDialog()) {
            return;
        }
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogShowListener(this, DEFAULT_TYPE));
        }
    }
}

package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.prefs.AppSettings;
import app.recycler.RecyclerUtils;

public class DialogFragmentBase extends AppCompatDialogFragment {
    /**
     * Selects the DialogFragmentBase branch of DialogShowListener.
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
        return !V() || O;
    }

    @Override
    public void Z(Bundle savedInstanceState) {
        this.S = true;
        // The show listener is hooked only when s0 holds and a dialog exists.
        if (!s0) {
            return;
        }
        final Dialog dialog = this.w0;
        if (dialog != null) {
            dialog.setOnShowListener(new DialogShowListener(this, DEFAULT_TYPE));
        }
    }
}

/*
 * Styles a dialog once it is shown, choosing the styling by its action code.
 */
package settings;

import android.app.Dialog;
import android.content.DialogInterface;

import app.prefs.AppSettings;
import app.recycler.RecyclerUtils;
import app.ui.DialogFragmentBase;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int action;
    public final Dialog dialog;

    public DialogShowListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface di) {
        // Action 0 applies the shared dialog style. Any other value paints the dialog with the
        // accent and primary colors read from AppSettings at show time.
        switch (action) {
            case 0:
                DialogFragmentBase.applyDialogStyle(dialog);
                return;
            default:
                RecyclerUtils.applyDialogColors(dialog, AppSettings.getAccentColor(), AppSettings.getPrimaryColor());
        }
    }
}

/*
 * Show listener that styles a dialog according to type: type 0 treats target as a
 * DialogFragmentBase and recolors its dialog, and any other type treats target as an AlertDialog
 * and hands it to the helper of the FileUriProvider held in AppInfoHolder.host.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui2.FileUriProvider;
import com.velvonor.lib.appinfo.AppInfoActivity;
import com.velvonor.lib.appinfo.AppInfoHolder;

import java.util.Objects;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int type;
    public final Object target;

    public DialogShowListener(@NonNull Object target, int type) {
        this.type = type;
        this.target = target;
    }


    @Override
    public final void onShow(DialogInterface dialog) {
        switch (type) {
            case 0:
                DialogFragmentBase thiz = (DialogFragmentBase) target;
                int i = DialogFragmentBase.DEFAULT_TYPE;
                // Styling errors are swallowed so the dialog still shows, unstyled.
                try {
                    DialogFragmentBase.applyDialogStyle(((DialogFragment) Objects.requireNonNull(thiz)).getDialog());
                } catch (Exception ignored) {

                }
                break;
            default:
                // A target of another class here fails with ClassCastException.
                AlertDialog dia = (AlertDialog) target;
                final int typ = AppInfoActivity.AppInfoConstants.DEFAULT_TYPE;
                final FileUriProvider provider = (FileUriProvider) AppInfoHolder.host;
                provider.helper.setupDialog(dia);
                break;
        }
    }
}

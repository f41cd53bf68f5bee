/*
 * Click listener that opens an information dialog. The title is a label resource, then ': ', then
 * a fixed value, and the message is a description resource.
 */
package app.info;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;


public final class InfoDialogClickListener implements View.OnClickListener {

    public final int titleRes;
    public final String value;
    public final int descriptionRes;

    public InfoDialogClickListener(int titleRes, String value, int descriptionRes) {
        this.titleRes = titleRes;
        this.value = value;
        this.descriptionRes = descriptionRes;
    }

    @Override
    public final void onClick(View view) {
        int titleRes = this.titleRes;
        String value = this.value;
        int descriptionRes = this.descriptionRes;
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // For example, a label "Version" and a value "2.1" give the title "Version: 2.1".
        builder.setTitle(view.getContext().getString(titleRes) + ": " + value);
        builder.setMessage(view.getContext().getString(descriptionRes));
        builder.setNegativeButton(android.R.string.ok, null);
        // Shows the dialog, then hands it to the host's helper; the cast needs AppInfoHolder.host
        // to be a FileUriProvider.
        AlertDialog dialog = builder.show();
        ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
    }
}

/*
 * Turns the settings gathered in DialogBuilder into a dialog: a spinning LoadingDialog when
 * indeterminate is set, otherwise an AppCompat AlertDialog carrying the message, optional title,
 * buttons and custom view.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.explorer.core.common.base.LoadingDialog;
import app.prefs.AppSettings;

public class AlertDialogBuilder extends DialogBuilder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public Dialog create() {
        Dialog dialog;
        // The loading branch uses only message and cancelable; title, buttons and customView are
        // ignored.
        if (indeterminate) {
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            // The spinner takes the app's accent color as it stands when create() runs.
            loadingDialog.progressColor = AppSettings.getAccentColor();
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setMessage(message);
            dialog = loadingDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            // TextUtils.isEmpty treats null and "" alike, so a button appears only with real text,
            // and a listener set without text is dropped.
            if (!TextUtils.isEmpty(negativeText))
                builder.setNegativeButton(negativeText, negativeListener);
            if (!TextUtils.isEmpty(positiveText))
                builder.setPositiveButton(positiveText, positiveListener);
            if (!TextUtils.isEmpty(title))
                builder.setTitle(title);
            View customView = this.customView;
            if (customView != null)
                builder.setView(customView);
            dialog = builder.create();
        }
        return dialog;
    }
}

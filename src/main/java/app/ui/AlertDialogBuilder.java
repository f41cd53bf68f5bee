package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import app.dialog.LoadingDialog;
import app.prefs.AppSettings;

public class AlertDialogBuilder extends DialogBuilder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public Dialog create() {
        Dialog dialog;
        // An indeterminate builder yields a spinner dialog that uses only message and cancelable.
        // Title, buttons and customView are ignored.
        if (indeterminate) {
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.progressColor = AppSettings.getAccentColor();
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setMessage(message);
            dialog = loadingDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertController.AlertParams params = builder.a;
            params.f = message;
            params.m = cancelable;
            // Buttons and title are added only when their text is non-null and non-empty, so unset
            // fields produce no button.
            if (!TextUtils.isEmpty(negativeText))
                builder.f(negativeText, negativeListener);
            if (!TextUtils.isEmpty(positiveText))
                builder.d(positiveText, positiveListener);
            if (!TextUtils.isEmpty(title))
                builder.a.d = title;
            View customView = this.customView;
            if (customView != null)
                builder.h(customView);
            dialog = builder.a();
        }
        return dialog;
    }
}

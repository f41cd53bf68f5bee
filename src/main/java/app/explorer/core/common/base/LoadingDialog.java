/*
 * A ProgressDialog whose spinner can be tinted, with a helper that immediately shows a blocking,
 * indeterminate one.
 */
package app.explorer.core.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A spinner dialog whose wheel takes progressColor (0 keeps the theme's color).
 */
public class LoadingDialog extends ProgressDialog {
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public int progressColor;

    public LoadingDialog(Context context) {
        super(context);
    }

    /** Shows a non-cancelable spinner over the activity. */
    public static LoadingDialog show(Activity activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.progress is the platform's bar inside ProgressDialog's layout; the null
        // check covers a layout that lacks it.
        ProgressBar bar = findViewById(android.R.id.progress);
        if (bar != null && progressColor != 0) {
            bar.setIndeterminateTintList(ColorStateList.valueOf(progressColor));
        }
    }
}

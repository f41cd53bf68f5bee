/*
 * Copies a stored path to the clipboard when a view is clicked, using the held activity as
 * context.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import app.util2.AppUtils;

public final class OpenPathListener implements View.OnClickListener {

    public final Activity activity;
    public final String path;
    public final int kind;

    public OpenPathListener(Activity activity, String path, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The kind 0 case and the default make the same copy call, so kind has no effect on the
        // result.
        switch (kind) {
            case 0: {
                AppUtils.copyTextToClipboard(activity, path, true);
                break;
            }
            default: {
                AppUtils.copyTextToClipboard(activity, path, true);
                break;
            }
        }
    }
}

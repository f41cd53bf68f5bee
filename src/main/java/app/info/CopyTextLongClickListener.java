/*
 * Long-click listener that copies a fixed value to the clipboard, labelling the clip with a string
 * resource resolved from the pressed view's context.
 */
package app.info;

import android.view.View;

import app.util2.AppUtils;

public final class CopyTextLongClickListener implements View.OnLongClickListener {

    public final int labelRes;
    public final String value;

    public CopyTextLongClickListener(int labelRes, String value) {
        this.labelRes = labelRes;
        this.value = value;
    }

    @Override
    public final boolean onLongClick(View view) {
        int labelRes = this.labelRes;
        String value = this.value;
        AppUtils.copyToClipboard(view.getContext(), view.getContext().getString(labelRes), value, true);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}

/*
 * Turns a tap on a drawer entry into the activity's own menu handling. Kind 0 maps to the New menu
 * id, and any other kind, not only 1, maps to Open.
 */
package unnamed;

import android.view.View;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

/** The tab drawer's New (kind 0) and Open (kind 1). */
public final class DrawerMenuClickListener implements View.OnClickListener {
    public final TextEditorActivity activity;
    public final int kind;

    public DrawerMenuClickListener(TextEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.handleMenuItem(kind == 0 ? R.id.m_new : R.id.m_open);
    }
}

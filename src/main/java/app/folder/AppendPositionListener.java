/*
 * Rebuilds the RenamePanel preview whenever a different append position, start or end, is picked.
 */
package app.folder;

import android.widget.RadioGroup;

public final class AppendPositionListener implements RadioGroup.OnCheckedChangeListener {
    public final RenamePanel panel;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        panel.updatePreview();
    }

    public AppendPositionListener(RenamePanel panel) {
        this.panel = panel;
    }
}

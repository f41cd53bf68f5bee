/*
 * Rebuilds the RenamePanel preview whenever a different number position is chosen in the format
 * group.
 */
package app.folder;

import android.widget.RadioGroup;

public final class FormatPositionListener implements RadioGroup.OnCheckedChangeListener {
    public final RenamePanel panel;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        panel.updatePreview();
    }

    public FormatPositionListener(RenamePanel panel) {
        this.panel = panel;
    }
}

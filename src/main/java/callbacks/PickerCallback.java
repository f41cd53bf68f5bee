package callbacks;

import com.velvonor.file.explorer.picker.FileChooserActivity;

/** What the picker's list asks its screen while it draws a row: whether the row is checked. */
public final class PickerCallback {
    public final FileChooserActivity activity;

    public PickerCallback(FileChooserActivity activity) {
        this.activity = activity;
    }

    public boolean isChecked(int position) {
        return activity.choiceHelper.isItemChecked(position);
    }
}

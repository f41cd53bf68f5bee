/*
 * Image version of the file backup list. It reports backup type 2, which the base class turns into
 * the image root and photo album names for its help dialog, and uses its own title.
 */
package com.velvonor.file.explorer.backup.list;

import com.velvonor.file.explorer.R;

public final class ImageBackupListFragment extends FileBackupListFragment {
    public final int titleResId;
    public final int backupType;

    public ImageBackupListFragment() {
        this.backupType = 2;
        this.titleResId = R.string.backup_image_list;
    }

    @Override
    public final int getTitleRes() {
        return this.titleResId;
    }

    @Override
    public final int getBackupType() {
        return this.backupType;
    }
}

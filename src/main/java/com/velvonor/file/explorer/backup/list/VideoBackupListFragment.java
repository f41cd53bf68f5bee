/*
 * Video version of the file backup list. It reports backup type 1, which the base class turns into
 * the video root and photo album names for its help dialog, and uses its own title.
 */
package com.velvonor.file.explorer.backup.list;

import com.velvonor.file.explorer.R;

public final class VideoBackupListFragment extends FileBackupListFragment {
    public final int titleResId;
    public final int backupType;

    public VideoBackupListFragment() {
        this.backupType = 1;
        this.titleResId = R.string.backup_video_list;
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

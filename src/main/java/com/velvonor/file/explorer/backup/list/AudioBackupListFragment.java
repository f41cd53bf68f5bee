/*
 * Audio version of the file backup list. It reports backup type 3, which the base class turns into
 * the audio root and album names for its help dialog, and uses its own title.
 */
package com.velvonor.file.explorer.backup.list;

import com.velvonor.file.explorer.R;

public final class AudioBackupListFragment extends FileBackupListFragment {
    public final int titleResId;
    public final int backupType;

    public AudioBackupListFragment() {
        this.backupType = 3;
        this.titleResId = R.string.backup_audio_list;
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

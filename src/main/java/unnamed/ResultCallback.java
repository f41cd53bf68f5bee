package unnamed;

import androidx.activity.result.ActivityResultCallback;

import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

/** A backup list's second result launcher (kind 22): on any answer the list reloads. */
public final class ResultCallback implements ActivityResultCallback<Object> {
    public final int kind;
    public final FileBackupListFragment fragment;

    public ResultCallback(int kind, FileBackupListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object result) {
        fragment.getViewModel().reload();
    }
}

package unnamed;

import android.os.Bundle;

import com.velvonor.file.explorer.backup.bucket.BackupBucketListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * After a bucket is saved (kind 6): its row shows the saved values, and the screen posts
 * "backup_bucket_result" so the backup list it was opened from reloads.
 */
public final class PositionCallback implements Function0<Unit> {
    public final BackupBucketListFragment fragment;
    public final int position;
    public final int kind;

    public PositionCallback(BackupBucketListFragment fragment, int position, int kind) {
        this.fragment = fragment;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        fragment.adapter.notifyItemChanged(position);
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().setFragmentResult("backup_bucket_result", new Bundle());
        }
        return Unit.INSTANCE;
    }
}

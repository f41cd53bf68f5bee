package unnamed;

import android.view.View;

import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * What a backup list does with what it hears: 0 the bucket screen saved a bucket (the list
 * reloads); 1 loading (the progress shows); 2 the entries (into the list); 3 whether there are none
 * (the empty text, else the Delete and Backup buttons); 4 whether a backup is queued or running
 * (Backup waits for it).
 */
public final class FileBackupListCallback implements Function1<Object, Unit>, Function2<Object, Object, Unit> {
    public final FileBackupListFragment fragment;
    public final int kind;

    public FileBackupListCallback(FileBackupListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object key, Object result) {
        fragment.getViewModel().reload();
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object value) {
        FragmentBackupFileListBinding binding = fragment.binding;
        switch (kind) {
            case 1:
                binding.progressbar.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
                break;
            case 2:
                fragment.adapter.setEntries((List<BackupEntry>) value);
                break;
            case 3:
                boolean none = (Boolean) value;
                binding.empty.setVisibility(none ? View.VISIBLE : View.GONE);
                binding.deleteAndBackup.setVisibility(none ? View.GONE : View.VISIBLE);
                break;
            default:
                binding.actionBackup.setEnabled(!(Boolean) value);
                break;
        }
        return Unit.INSTANCE;
    }
}

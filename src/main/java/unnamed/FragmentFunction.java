package unnamed;

import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

import kotlin.jvm.functions.Function0;

/** The factory of a backup list's view model (kind 23): the model of the fragment's backup type. */
public final class FragmentFunction implements Function0<Object> {
    public final int kind;
    public final FileBackupListFragment fragment;

    public FragmentFunction(int kind, FileBackupListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return FileBackupListViewModel.factory(fragment.requireActivity().getApplication(), fragment.getBackupType());
    }
}

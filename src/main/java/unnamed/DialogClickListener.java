package unnamed;

import android.content.DialogInterface;

import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

/** The confirm button of a backup list's "cancel backup" dialog (kind 13): its entries are cancelled. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileBackupListFragment fragment;

    public DialogClickListener(int kind, FileBackupListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getViewModel().cancel();
    }
}

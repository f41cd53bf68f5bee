package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.backup.bucket.BackupBucketListFragment;
import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

/**
 * The toolbar items a backup screen adds while its view lives. Kind 2, the folder list: add a folder
 * (picked in the chooser) and open the bucket screen in its place. Kind 0, the bucket screen: no
 * items of its own.
 */
public final class HostCallback implements MenuProvider {
    public final int kind;
    public final Fragment fragment;

    public HostCallback(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        if (kind == 2) {
            inflater.inflate(R.menu.backup_file_list, menu);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (kind != 2) {
            return false;
        }
        FileBackupListFragment list = (FileBackupListFragment) fragment;
        if (item.getItemId() == R.id.action_add) {
            list.chooserLauncher.launch(null);
            return true;
        }
        if (item.getItemId() == R.id.action_backup_bucket) {
            list.getParentFragmentManager().beginTransaction()
                    .replace(list.getId(), new BackupBucketListFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return false;
    }
}

/*
 * Holds the views of fragment_backup_file_list, set once through the constructor and read by the
 * backup list's callbacks: kind 1 toggles progressbar, kind 3 swaps empty against deleteAndBackup,
 * and the default case enables or disables actionBackup.
 */
package unnamed;

import android.view.View;

/** The views of a backup list's layout (fragment_backup_file_list). */
public final class FragmentBackupFileListBinding {
    public final View root;
    public final View actionBackup;
    public final View actionDelete;
    public final View deleteAndBackup;
    public final View empty;
    public final View howToAddBackupTask;
    public final View progressbar;
    public final View recyclerView;

    public FragmentBackupFileListBinding(View root, View actionBackup, View actionDelete, View deleteAndBackup, View empty,
                                         View howToAddBackupTask, View progressbar, View recyclerView) {
        this.root = root;
        this.actionBackup = actionBackup;
        this.actionDelete = actionDelete;
        this.deleteAndBackup = deleteAndBackup;
        this.empty = empty;
        this.howToAddBackupTask = howToAddBackupTask;
        this.progressbar = progressbar;
        this.recyclerView = recyclerView;
    }
}

package unnamed;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

/**
 * A backup list's two listeners: the folder picked in the chooser becomes an entry of the list;
 * the list keeps its buttons above the navigation bar.
 */
public final class FileBackupListListener implements ActivityResultCallback<Object>, OnApplyWindowInsetsListener {
    public final FileBackupListFragment fragment;

    public FileBackupListListener(FileBackupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object result) {
        if (result instanceof Uri) {
            fragment.getViewModel().add((Uri) result);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
        return insets;
    }
}

package app.selection;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.OpenTreeContract;
import app.ui.RecyclerContentFragment;

/**
 * A list page that can ask the system folder picker for access to a folder tree; a granted tree
 * stays readable after restarts, and the page reloads once access is granted.
 */
public class SelectionFragment extends RecyclerContentFragment {
    public ActivityResultLauncher<Uri> treeLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        treeLauncher = registerForActivityResult(new OpenTreeContract(requireContext().getApplicationContext()),
                granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        onContentLoaded();
                    }
                });
    }

    /** A row of the page; outer is the page it belongs to. */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public final SelectionFragment outer = SelectionFragment.this;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}

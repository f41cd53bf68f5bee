package app.folder;

import android.view.View;

/**
 * Close button of the clean page (mode 1): leaves the page the way Back does.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final StorageCleanFragment fragment;
    public final int mode;

    public CloseClickListener(StorageCleanFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isStateInvalid()) return;
        fragment.requireActivity().onBackPressed();
    }
}

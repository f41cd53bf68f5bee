/*
 * Click handler for a FileListFragment whose behaviour is fixed by mode at construction: mode 0
 * acts as a back button, and every other mode opens the analyze screen and records an analytics
 * event.
 */
package app.folder;

import android.os.Bundle;
import android.view.View;

import analytics.Analytics;
import model.RootInfo;
import com.velvonor.file.explorer.fragment.AnalyzeFragment;

public final class BrowserClickListener implements View.OnClickListener {
    public final FileListFragment owner;
    public final int mode;

    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // At a home root the selection and anchor document are cleared before handing back
                // to the activity; a null root or any non-home root steps back through the tab
                // manager instead.
                RootInfo rootInfo = this.owner.root;
                if (rootInfo != null && rootInfo.isHome()) {
                    FileListFragment fileListFragment = this.owner;
                    fileListFragment.selectionHelper.clearSelection();
                    fileListFragment.anchorDocument = null;
                    fileListFragment.activity.onBackPressed();
                    return;
                }
                this.owner.activity.tabManager.goBack();
                return;
            default:
                AnalyzeFragment.Launcher.INSTANCE.start(this.owner.activity, null);
                Bundle bundle = new Bundle();
                bundle.putString("source", "list");
                Analytics.logEvent("click_analyze", bundle);
                return;
        }
    }

    public BrowserClickListener(FileListFragment fileListFragment, int i) {
        this.mode = i;
        this.owner = fileListFragment;
    }
}

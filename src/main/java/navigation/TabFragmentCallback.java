package navigation;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.ContentBaseFragment;

/**
 * The pager resumes only the fragment of the selected tab; when it does, that fragment becomes the
 * current one and the activity updates its menu and fab.
 */
public class TabFragmentCallback extends FragmentManager.FragmentLifecycleCallbacks {
    public final TabManager tabs;

    public TabFragmentCallback(TabManager tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (f instanceof ContentBaseFragment && f == tabs.getFragment(tabs.viewPager.getCurrentItem())) {
            tabs.fragment = (ContentBaseFragment) f;
            tabs.activity.updateActionState();
        }
    }
}

package navigation;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.ContentBaseFragment;

/**
 * Follows the selected tab: its fragment becomes the current one, and the activity updates its
 * menu, fab and navigation button.
 */
public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final TabManager tabs;

    public PageChangeListener(TabManager tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onPageSelected(int position) {
        Fragment page = tabs.getFragment(position);
        // A page not created yet is taken up by TabFragmentCallback once it resumes.
        tabs.fragment = page instanceof ContentBaseFragment ? (ContentBaseFragment) page : null;
        tabs.activity.updateActionState();
        if (tabs.activity.toolbar != null) {
            tabs.activity.setupNavigationButton();
        }
    }
}

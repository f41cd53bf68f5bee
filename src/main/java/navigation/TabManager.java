package navigation;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.ArrayList;

import app.ui.ContentBaseFragment;
import model.ActionBarHelper;
import model.ScreenEntry;

/**
 * The pages of the main screen: one ScreenEntry per tab, the pager that shows them and the tab
 * strip. fragment is the content fragment of the selected page, once it is resumed.
 */
public class TabManager {
    public final DocumentsActivity activity;
    public final ArrayList<ScreenEntry> entries = new ArrayList<>();
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;
    public TabPagerAdapter adapter;
    public ContentBaseFragment fragment;

    public TabManager(DocumentsActivity activity) {
        this.activity = activity;
        this.viewPager = activity.findViewById(R.id.view_pager);
        this.tabLayout = activity.findViewById(R.id.tab_layout);
    }

    /**
     * The fragment shown at position, or null if the pager has not created it.
     */
    public Fragment getFragment(int position) {
        if (adapter == null || position < 0 || position >= entries.size()) {
            return null;
        }
        // FragmentStateAdapter adds its fragments under the tag "f" + item id.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + adapter.getItemId(position));
    }

    /**
     * The document stack of the selected page, newest first, or null when the page has none.
     */
    public ActionBarHelper currentStack() {
        ContentBaseFragment current = fragment;
        return current != null ? current.createContentHelper() : null;
    }

    /**
     * Reloads the content of every open page of the given class.
     */
    public void refreshFragment(Class<? extends Fragment> cls) {
        for (int i = 0; i < entries.size(); i++) {
            if (cls.getName().equals(entries.get(i).clsName)) {
                Fragment page = getFragment(i);
                if (page instanceof ContentBaseFragment && page.isAdded()) {
                    ((ContentBaseFragment) page).onContentLoaded();
                }
            }
        }
    }

    /**
     * Lets the selected page handle Back, else steps back one level of its stack, or else closes
     * the selected page when it is not the first (home) tab. False when there was nothing to go
     * back to.
     */
    public boolean goBack() {
        // The page itself gets Back first (e.g. to close a detail view it shows).
        if (fragment != null && fragment.onBackPressed()) {
            return true;
        }
        ActionBarHelper stack = currentStack();
        if (stack != null && stack.size() > 1) {
            stack.pop();
            fragment.onContentLoaded();
            return true;
        }
        int index = viewPager.getCurrentItem();
        if (index <= 0 || index >= entries.size()) {
            return false;
        }
        entries.remove(index);
        adapter.notifyItemRemoved(index);
        fragment = null;
        viewPager.setCurrentItem(index - 1, false);
        return true;
    }
}

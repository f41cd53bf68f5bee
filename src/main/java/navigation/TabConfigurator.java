/*
 * Supplies tab titles to a TabLayoutMediator, which calls onConfigureTab once for each pager
 * position.
 */
package navigation;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Titles each tab with its page's title.
 */
public class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final TabManager tabs;

    public TabConfigurator(TabManager tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // position indexes tabs.entries directly, so entries must line up with the pager's items.
        tab.setText(tabs.entries.get(position).title);
    }
}

package navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import model.ScreenEntry;

/**
 * Creates the fragment of each tab from its ScreenEntry. Item ids follow the entries rather than
 * the positions, so a closed tab does not hand its fragment to the next one; each id is kept in
 * its entry's args, so it survives recreation together with the saved fragments.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    public static final String KEY_TAB_ID = "tab_id";
    public final TabManager tabs;
    public final FragmentActivity activity;

    public TabPagerAdapter(TabManager tabs, FragmentActivity activity) {
        super(activity);
        this.tabs = tabs;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        ScreenEntry entry = tabs.entries.get(position);
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), entry.clsName);
        fragment.setArguments(entry.args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return tabs.entries.size();
    }

    @Override
    public long getItemId(int position) {
        Bundle args = tabs.entries.get(position).args;
        long id = args.getLong(KEY_TAB_ID, -1);
        if (id < 0) {
            // One more than any id in use, so ids stay unique across closed and restored tabs.
            id = 0;
            for (ScreenEntry entry : tabs.entries) {
                id = Math.max(id, entry.args.getLong(KEY_TAB_ID, -1) + 1);
            }
            args.putLong(KEY_TAB_ID, id);
        }
        return id;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < tabs.entries.size(); i++) {
            if (getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Wires the activity's tab pager and drawer list together: the constructor gives the
 * EditorsContainer a page listener and puts the adapter on the drawer's RecyclerView. refreshTabs
 * replaces the adapter's array with a new snapshot from the container and redraws the whole list,
 * so the rows show whatever the container reported last. A row tap switches the container's page
 * and closes the drawer. A close button goes through confirmClose with a TabCloseCallback.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TeDrawerLayout;
import com.velvonor.module.texteditor.ui.TextEditorActivity;
import com.velvonor.module.texteditor.view.EditorsContainer;

/**
 * The editor's tabs: the container of their pages and the tab drawer's list, where a tap shows a
 * tab and its close button asks to save a changed one first.
 */
public final class TabManager {
    public final Object container;
    public final Object activity;
    public final TabAdapter adapter = new TabAdapter();

    public TabManager(TextEditorActivity activity) {
        this.activity = activity;
        EditorsContainer container = activity.getViewBinding().tabPager;
        this.container = container;
        // The listener checks activity.tabManager for null, so page events that arrive before that
        // field is set do not reach refreshTabs.
        container.setPageListener(new TextEditorPageListener(activity));
        RecyclerView list = activity.getDrawerBinding().tabList;
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
    }

    public void refreshTabs() {
        adapter.tabs = ((EditorsContainer) container).getTabInfoList();
        // The whole array is replaced, so the entire list is invalidated rather than single items.
        adapter.notifyDataSetChanged();
    }

    public final class TabAdapter extends RecyclerView.Adapter<TabAdapter.Holder> {
        /**
         * Empty until the first refreshTabs, so the list starts with no rows.
         */
        public TabInfo[] tabs = new TabInfo[0];

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.te_tab_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EditorsContainer editors = (EditorsContainer) container;
            TabInfo tab = tabs[position];
            // A changed tab is marked with a star.
            holder.title.setText(tab.modified ? "*" + tab.title : tab.title);
            holder.itemView.setSelected(position == editors.getCurrentPosition());
            // Both listeners read getAdapterPosition when clicked, not the bound position, so a
            // row that moved since binding acts on its current tab.
            holder.itemView.setOnClickListener(v -> {
                editors.setCurrentPosition(holder.getAdapterPosition());
                ((TeDrawerLayout) ((TextEditorActivity) activity).getViewBinding().drawerLayout).closeDrawer(true);
            });
            holder.close.setOnClickListener(v ->
                    editors.confirmClose(holder.getAdapterPosition(), new TabCloseCallback((TextEditorActivity) activity)));
        }

        @Override
        public int getItemCount() {
            return tabs.length;
        }

        public final class Holder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final View close;

            public Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                close = itemView.findViewById(R.id.close);
            }
        }
    }
}

/*
 * Lists app groups as rows showing a title and an app count, and gives each row a click listener
 * built from its group. The group list is taken as given and read on every bind, so its owner must
 * call a notify method after changing it.
 */
package app.applist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.List;

import app.ui.actions.ViewActionClickListener;

/**
 * The groups of one app-analysis row, one line each with its app count. A tap lists the group's
 * apps (ViewActionClickListener's default branch).
 */
public class AppGroupAdapter extends RecyclerView.Adapter<AppGroupAdapter.Holder> {
    /**
     * Kept by reference, not copied; its size is the row count.
     */
    public final List<Group> groups;

    public AppGroupAdapter(List<Group> groups) {
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.appa_item_app_group, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Group group = groups.get(position);
        holder.title.setText(group.title);
        // The count is the size of the group's package list, so a package listed twice is counted
        // twice.
        holder.count.setText(String.valueOf(group.apps.size()));
        // A new listener is built on each bind, so a recycled row always acts on the group it now
        // shows.
        holder.itemView.setOnClickListener(new ViewActionClickListener(group, 10));
    }

    /** Apps (package names) sharing one value. */
    public static class Group {
        public final String title;
        public final List<String> apps;

        public Group(String title, List<String> apps) {
            this.title = title;
            this.apps = apps;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView count;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.count);
        }
    }
}

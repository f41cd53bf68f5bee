/*
 * Loads the label and icon of each package and shows them in a list once all of them are ready.
 * load walks the packages off the main thread, then posts the finished list to the main thread.
 * There it replaces entries, refreshes the adapter and hides the progress bar. The caller must set
 * adapter before that post runs.
 */
package app.applist;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one group in a dialog: their labels and icons are loaded in the background, then
 * the list is shown and the progress bar hidden.
 */
public class AppListDialog {
    public final Context context;
    public final List<String> packages;
    public final List<AppEntry> entries = new ArrayList<>();
    /**
     * Must be set by the caller before load's result arrives; the posted step calls it without a
     * null check.
     */
    public AppsAdapter adapter;

    public AppListDialog(Context context, List<String> packages) {
        this.context = context;
        this.packages = packages;
    }

    /** Runs off the main thread. */
    public void load(Dialog dialog, View progressBar) {
        PackageManager pm = context.getPackageManager();
        // Results are gathered in a local list first, so entries, which the adapter reads, is only
        // changed on the main thread.
        List<AppEntry> loaded = new ArrayList<>();
        for (String pkg : packages) {
            AppEntry entry = new AppEntry(pkg);
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                entry.label = info.loadLabel(pm);
                entry.icon = info.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed still gets a row, labelled with its package name
                // and left without an icon.
                entry.label = pkg;
            }
            loaded.add(entry);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // If the dialog closed during the load, the result is dropped and no view is touched.
            if (!dialog.isShowing()) return;
            // Clearing before adding replaces any earlier result, so running load twice does not
            // double the rows.
            entries.clear();
            entries.addAll(loaded);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        });
    }

    public static class AppEntry {
        public final String packageName;
        public CharSequence label;
        public Drawable icon;

        public AppEntry(String packageName) {
            this.packageName = packageName;
        }
    }

    public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appa_item_app, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // An entry with no icon passes null to setImageDrawable, which clears whatever the
            // recycled view showed before.
            AppEntry entry = entries.get(position);
            ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageDrawable(entry.icon);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(entry.label);
            ((TextView) holder.itemView.findViewById(R.id.summary)).setText(entry.packageName);
        }
    }
}

/*
 * Inflates a panel that lists every group of one ResultItem, each value with its package names, in
 * a vertical RecyclerView backed by AppGroupAdapter. The panel only builds view; the caller must
 * add it to a container.
 */
package results;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.applist.AppGroupAdapter;

/**
 * The details of one app-analysis row over the list: every value with its number of apps. Back
 * closes it.
 */
public class DetailsPanel {
    public final View view;
    public final ResultItem item;

    public DetailsPanel(ViewGroup container, CharSequence title, ResultItem item) {
        this.item = item;
        // The view is inflated with attachToRoot false, so the container only supplies layout
        // parameters.
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.appa_details_panel, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        List<AppGroupAdapter.Group> groups = new ArrayList<>();
        // Groups keep the map's order, which is largest first once ResultItem.sort has run.
        for (Map.Entry<String, List<String>> e : item.groups.entrySet()) {
            groups.add(new AppGroupAdapter.Group(e.getKey(), e.getValue()));
        }
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(container.getContext()));
        list.setAdapter(new AppGroupAdapter(groups));
    }
}

/*
 * Turns a tap on a row into a details panel. onClick reads the tapped row's title text and builds
 * a DetailsPanel from the activity's container, that title and the stored item. It keeps the panel
 * on the activity and makes its view the container's only child.
 */
package clicks;

import android.view.View;
import android.widget.TextView;

import com.velvonor.file.explorer.R;
import com.velvonor.module.app_analyzer.ui.AppsAnalyzeActivity;

import results.DetailsPanel;
import results.ResultItem;

/**
 * A tap on an app-analysis row (kind 1) opens its details panel over the list.
 */
public final class ResultClickListener implements View.OnClickListener {
    public final AppsAnalyzeActivity.AppsAdapter adapter;
    public final ResultItem item;
    public final int kind;

    public ResultClickListener(AppsAnalyzeActivity.AppsAdapter adapter, ResultItem item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        AppsAnalyzeActivity activity = adapter.getActivity();
        // The tapped view must hold a TextView with the id title, or this line throws.
        CharSequence title = ((TextView) v.findViewById(R.id.title)).getText();
        // The panel is built before the container is emptied, so the previous panel's views are
        // dropped only once the new one exists.
        activity.detailsPanel = new DetailsPanel(activity.detailsContainer, title, item);
        activity.detailsContainer.removeAllViews();
        activity.detailsContainer.addView(activity.detailsPanel.view);
    }
}

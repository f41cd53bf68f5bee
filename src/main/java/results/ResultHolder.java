/*
 * Holds one result row's text views and fills dataText from a ResultItem's groups, one line per
 * value with its number of packages. Title and description are left for the caller to set.
 */
package results;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.List;
import java.util.Map;

/** A result row: its title and description, and the three largest groups with their counts. */
public class ResultHolder extends RecyclerView.ViewHolder {
    public static final int ITEM_TYPE = 1;

    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView dataText;

    public ResultHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.title);
        descriptionText = itemView.findViewById(R.id.description);
        dataText = itemView.findViewById(R.id.data);
    }

    public void bind(ResultItem item) {
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (Map.Entry<String, List<String>> e : item.groups.entrySet()) {
            // shown is tested before it is incremented, so the loop stops at the fourth entry.
            // That gives at most three lines, in map order. For example, groups of 9, 4, 2 and 1
            // apps show three lines: 9, 4 and 2.
            if (shown++ == 3) break;
            if (sb.length() > 0) sb.append('\n');
            sb.append(e.getKey()).append(": ").append(e.getValue().size());
        }
        dataText.setText(sb);
    }
}

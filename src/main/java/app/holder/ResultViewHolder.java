/*
 * Keeps the three text views of an analysis result row, each looked up once by id when the row's
 * view is created, so binding code can set them without further lookups.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

/** Analysis result row: title, summary and the size at the end. */
public class ResultViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;

    public ResultViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.summary);
        detailView = itemView.findViewById(R.id.size);
    }
}

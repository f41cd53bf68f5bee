/*
 * Holds the views of the app-analysis header row, looked up once when the holder is made so
 * binding code can set the counts and the total size without searching the layout again. context
 * is the row view's own context, kept for the code that binds this row.
 */
package results;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

/** The header of the app analysis: app counts and their total size. */
public class ResultHeadHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final TextView appsCountText;
    public final TextView userCountText;
    public final TextView systemCountText;
    public final TextView enabledCountText;
    public final TextView disabledCountText;
    public final TextView sizeText;

    public ResultHeadHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        appsCountText = itemView.findViewById(R.id.apps_count);
        userCountText = itemView.findViewById(R.id.user_count);
        systemCountText = itemView.findViewById(R.id.system_count);
        enabledCountText = itemView.findViewById(R.id.enabled_count);
        disabledCountText = itemView.findViewById(R.id.disabled_count);
        sizeText = itemView.findViewById(R.id.total_size);
    }
}

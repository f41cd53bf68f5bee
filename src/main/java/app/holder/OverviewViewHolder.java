package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.velvonor.file.explorer.R;

/** Analysis row type 5: the pie chart by file type with its legend. */
public class OverviewViewHolder extends RecyclerView.ViewHolder {
    public final PieChart chart;

    public OverviewViewHolder(View itemView) {
        super(itemView);
        chart = itemView.findViewById(R.id.chart);
    }
}

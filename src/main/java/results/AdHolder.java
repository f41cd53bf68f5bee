package results;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The ad row of the app analysis (type -1); it stays empty without an ad. */
public class AdHolder extends RecyclerView.ViewHolder {
    public AdHolder(View itemView) {
        super(itemView);
    }
}

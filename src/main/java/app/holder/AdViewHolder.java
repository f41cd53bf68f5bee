package app.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

/** Analysis row type 4: a native ad container, hidden while it is empty. */
public class AdViewHolder extends RecyclerView.ViewHolder {
    public final ViewGroup adContainer;

    public AdViewHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
    }

    /** Vertical padding of the row around the ad. */
    public void setItemPadding(int padding) {
        itemView.setPadding(itemView.getPaddingLeft(), padding, itemView.getPaddingRight(), padding);
    }
}

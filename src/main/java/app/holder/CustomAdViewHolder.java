package app.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

/** Analysis row type 8: a container the theme provider fills itself. */
public class CustomAdViewHolder extends RecyclerView.ViewHolder {
    public final ViewGroup adContainer;

    public CustomAdViewHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
    }
}

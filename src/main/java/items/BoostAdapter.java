/*
 * Renders the boost screen's rows from a list it holds by reference. Status rows use the status
 * layout and every other row uses the card layout, with one Holder type for both. Binding a card
 * hooks its button to open, which starts that card's screen. The rate card also takes itself out
 * of the list.
 */
package items;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.module.app_analyzer.ui.AppsAnalyzeActivity;

import java.util.List;

import app.prefs.PrefStore;
import app.util2.AppUtils;

/**
 * The boost result list over the activity's own item list. A card's tap opens its screen: the
 * storage analysis and the clean page through DocumentsActivity's actions, the app analysis, or
 * the store page for rating.
 */
public class BoostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so changes made to this list elsewhere show here only after a matching
     * notify call.
     */
    public final List<BoostItem> items;

    public BoostAdapter(List<BoostItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than TYPE_STATUS gets the card layout.
        int layout = viewType == BoostItem.TYPE_STATUS ? R.layout.item_boost_status : R.layout.item_boost_card;
        return new Holder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Status rows set only title and summary and return. Every other item is cast to CardItem,
        // so a new BoostItem kind must be one of these two.
        Holder h = (Holder) holder;
        BoostItem item = items.get(position);
        if (item instanceof BoostItem.StatusItem) {
            BoostItem.StatusItem status = (BoostItem.StatusItem) item;
            h.title.setText(status.title);
            h.summary.setText(status.summary);
            return;
        }
        BoostItem.CardItem card = (BoostItem.CardItem) item;
        h.title.setText(card.titleRes);
        h.summary.setText(card.summaryRes);
        h.button.setText(card.buttonRes);
        // The listener captures the card, not its position, so a tap after rows have shifted still
        // opens the right card.
        h.button.setOnClickListener(v -> open(v.getContext(), card));
    }

    public void open(Context context, BoostItem.CardItem card) {
        if (card instanceof BoostItem.StorageItem) {
            context.startActivity(new Intent(context, DocumentsActivity.class)
                    .setAction("com.velvonor.file.explorer.StorageAnalyze"));
        } else if (card instanceof BoostItem.CleanItem) {
            context.startActivity(new Intent(context, DocumentsActivity.class)
                    .setAction("com.velvonor.file.explorer.StorageClean"));
        } else if (card instanceof BoostItem.RateItem) {
            // After marking the rating as tapped, the card's index is looked up again because its
            // bound position may be stale. If the card is already gone, indexOf gives -1 and
            // nothing is removed.
            PrefStore.putBoolean("clicked_rate", true);
            AppUtils.openMarketPage(context, context.getPackageName(), "boost");
            int index = items.indexOf(card);
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        } else if (card instanceof BoostItem.AppItem) {
            AppsAnalyzeActivity.start(context, 0);
        }
    }

    /**
     * One holder serves both layouts; findViewById gives null for any id a layout does not
     * contain.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView summary;
        public final TextView button;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
            button = itemView.findViewById(R.id.button);
        }
    }
}

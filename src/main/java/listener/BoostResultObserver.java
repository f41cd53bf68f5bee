package listener;

import androidx.lifecycle.Observer;

import com.velvonor.file.explorer.boost.BoostActivity;

import items.BoostItem;

/**
 * Boost screen: once a junk clean has run, its suggestion card is no longer needed.
 */
public final class BoostResultObserver implements Observer<Object> {
    public final BoostActivity activity;

    public BoostResultObserver(BoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object event) {
        for (int i = 0; i < activity.getItems().size(); i++) {
            if (activity.getItems().get(i) instanceof BoostItem.CleanItem) {
                activity.getItems().remove(i);
                activity.getAdapter().notifyItemRemoved(i);
                return;
            }
        }
    }
}

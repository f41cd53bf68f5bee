package app.folder;

import androidx.lifecycle.Observer;

import com.velvonor.file.explorer.boost.BoostActivity;

import items.BoostItem;

/**
 * Boost screen: once a storage analysis has run, its suggestion card is no longer needed.
 */
public final class StorageScanCallback implements Observer<Object> {
    public final BoostActivity activity;

    public StorageScanCallback(BoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object event) {
        for (int i = 0; i < activity.getItems().size(); i++) {
            if (activity.getItems().get(i) instanceof BoostItem.StorageItem) {
                activity.getItems().remove(i);
                activity.getAdapter().notifyItemRemoved(i);
                return;
            }
        }
    }
}

/*
 * Forwards every data-set change to ShareDeviceActivity.onDevicesChanged; invalidation falls back
 * to DataSetObserver's empty default.
 */
package app.ui.listeners;

import android.database.DataSetObserver;

import com.velvonor.file.explorer.ShareDeviceActivity;

public class ShareDeviceObserver extends DataSetObserver {
    public final ShareDeviceActivity activity;

    public ShareDeviceObserver(ShareDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.onDevicesChanged();
    }
}

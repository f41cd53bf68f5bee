/*
 * Binds each Device of the adapter's list into an item_share_device row. The constructor hands
 * that layout to ArrayListAdapter, and each DeviceHolder looks up its two text views once, then
 * fills them on every bind from the device at that position.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.transfer.model.Device;

import app.ui.ArrayListAdapter;

/** The devices nearby that listen for transfers: a row with the name and the address of each. */
public class ShareDeviceAdapter extends ArrayListAdapter<Device, ShareDeviceAdapter.DeviceHolder> {

    public ShareDeviceAdapter(Context context) {
        super(context, R.layout.item_share_device);
    }

    public class DeviceHolder extends ArrayListAdapter.ViewHolder {
        public final TextView title;
        public final TextView summary;

        public DeviceHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.title);
            summary = itemView.findViewById(android.R.id.summary);
        }

        @Override
        public void bind(int position) {
            // DeviceHolder is an inner class, so getItem reads the enclosing adapter's list at
            // this position.
            Device device = getItem(position);
            title.setText(device.name);
            // Host and port are joined with a colon, so a device on port 5000 reads as its host
            // followed by ":5000".
            summary.setText(device.host + ":" + device.port);
        }
    }
}

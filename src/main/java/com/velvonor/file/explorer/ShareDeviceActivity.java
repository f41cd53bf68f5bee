/*
 * Lists devices found by network service discovery and, when the activity was started with shared
 * streams, sends those streams to the tapped device through TransferService. onCreate collects the
 * streams from the intent, wires the list and adapter, then starts discovery. Each resolved
 * service becomes a Device, which is added to the adapter on the main looper unless one with the
 * same host and port is already listed. The discoverer is kept in a field so onDestroy can stop
 * every listener it registered.
 */
package com.velvonor.file.explorer;

import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvonor.file.explorer.transfer.TransferService;
import com.velvonor.file.explorer.transfer.model.Device;

import java.util.ArrayList;

import app.discovery.DiscoveryHelper;
import app.discovery.NsdServiceDiscoverer;
import app.share.ShareDeviceAdapter;
import app.ui.BaseActivity;
import app.ui.listeners.ShareDeviceObserver;

/**
 * The devices nearby that listen for transfers, found over the network as they announce
 * themselves. Reached by sharing files to the app (SEND / SEND_MULTIPLE): a tap on a device sends
 * them there. Opened from the transfer page it only lists the devices.
 */
public class ShareDeviceActivity extends BaseActivity implements NsdServiceDiscoverer.ServiceCallback {
    /**
     * Discovery callbacks are handed to the main looper through this handler, so the adapter's
     * items are only read and changed on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays empty for any intent other than SEND or SEND_MULTIPLE, which is how sendTo tells the
     * list-only case apart.
     */
    public final ArrayList<Uri> uris = new ArrayList<>();
    public ShareDeviceAdapter adapter;
    private TextView emptyView;
    private NsdServiceDiscoverer discoverer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        setTitle(R.string.show_devices);
        collectUris(getIntent());
        ListView list = findViewById(R.id.list);
        emptyView = findViewById(android.R.id.empty);
        list.setEmptyView(emptyView);
        adapter = new ShareDeviceAdapter(this);
        adapter.registerDataSetObserver(new ShareDeviceObserver(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> sendTo(adapter.getItem(position)));
        // Called once before any device is found, so the empty view shows the searching text from
        // the start.
        onDevicesChanged();
        // Construction or start can throw; the null discoverer then tells onDestroy there is
        // nothing to stop.
        try {
            discoverer = new NsdServiceDiscoverer(this);
            discoverer.startDiscovery(DiscoveryHelper.SERVICE_TYPE);
        } catch (RuntimeException e) {
            // No network service discovery on this device: the list stays empty.
            discoverer = null;
        }
    }

    /** The shared streams: one for SEND, a list for SEND_MULTIPLE. */
    private void collectUris(Intent intent) {
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) uris.addAll(streams);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) uris.add(stream);
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        String host = serviceInfo.getHost() != null ? serviceInfo.getHost().getHostAddress() : "";
        Device device = new Device(serviceInfo.getServiceName(), host, serviceInfo.getPort());
        // The duplicate check runs inside the posted task, so the check and the add happen
        // together on the main thread. A service resolved twice at the same host and port, even
        // under another name, is added once.
        handler.post(() -> {
            for (Device known : adapter.items) {
                if (known.host.equals(device.host) && known.port == device.port) return;
            }
            adapter.add(device);
        });
    }

    public void sendTo(Device device) {
        // There is nothing to send when the screen was opened without shared streams: a toast is
        // shown and the screen stays open.
        if (uris.isEmpty()) {
            Toast.makeText(this, R.string.nothing_to_share, Toast.LENGTH_SHORT).show();
            return;
        }
        startService(new Intent(this, TransferService.class).setAction(TransferService.ACTION_SEND)
                .putExtra(TransferService.EXTRA_DEVICE_NAME, device.name)
                .putExtra(TransferService.EXTRA_DEVICE_HOST, device.host)
                .putExtra(TransferService.EXTRA_DEVICE_PORT, device.port)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        finish();
    }

    /** Shows the "searching" text while no device has been found. */
    public void onDevicesChanged() {
        emptyView.setText(adapter.getCount() == 0 ? getString(R.string.searching_devices) : "");
    }

    @Override
    public void onDestroy() {
        // Each registered listener is stopped in turn; a failure to stop one is swallowed so the
        // rest are still stopped and super.onDestroy still runs.
        if (discoverer != null) {
            for (android.net.nsd.NsdManager.DiscoveryListener l : discoverer.discoveryListeners.values()) {
                try {
                    discoverer.nsdManager.stopServiceDiscovery(l);
                } catch (RuntimeException ignored) {
                }
            }
        }
        super.onDestroy();
    }
}

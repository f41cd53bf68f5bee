package com.velvonor.file.explorer;

import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.discovery.DiscoveryHelper;
import app.discovery.NsdServiceDiscoverer;
import app.ui.BaseActivity;

/**
 * The devices nearby that listen for transfers, found over the network as they announce
 * themselves (name, then host and port).
 */
public class ShareDeviceActivity extends BaseActivity implements NsdServiceDiscoverer.ServiceCallback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private NsdServiceDiscoverer discoverer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        setTitle(R.string.show_devices);
        ListView list = findViewById(R.id.list);
        emptyView = findViewById(android.R.id.empty);
        list.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, devices);
        list.setAdapter(adapter);
        onDevicesChanged();
        try {
            discoverer = new NsdServiceDiscoverer(this);
            discoverer.startDiscovery(DiscoveryHelper.SERVICE_TYPE);
        } catch (RuntimeException e) {
            // No network service discovery on this device: the list stays empty.
            discoverer = null;
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        String host = serviceInfo.getHost() != null ? serviceInfo.getHost().getHostAddress() : "";
        String device = serviceInfo.getServiceName() + "\n" + host + ":" + serviceInfo.getPort();
        handler.post(() -> {
            if (!devices.contains(device)) {
                devices.add(device);
                adapter.notifyDataSetChanged();
                onDevicesChanged();
            }
        });
    }

    /** Shows the "searching" text while no device has been found. */
    public void onDevicesChanged() {
        emptyView.setText(devices.isEmpty() ? getString(R.string.searching_devices) : "");
    }

    @Override
    public void onDestroy() {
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

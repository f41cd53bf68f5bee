package dispatch;

import android.net.nsd.NsdServiceInfo;

import app.folder.ConnectionsFragment;

/**
 * Runs on the main thread what a background callback hands over; kind tells what: 5 is a service
 * that LAN discovery resolved, shown on the connections page.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public DispatchRunnable(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            ConnectionsFragment.NsdCallback callback = (ConnectionsFragment.NsdCallback) target;
            callback.fragment.onServiceResolved((NsdServiceInfo) value);
        }
    }
}

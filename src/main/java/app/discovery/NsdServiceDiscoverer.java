/*
 * Discovers NSD services by type and resolves them one at a time: each found service is queued,
 * and only the head of the queue is handed to NsdManager. Discovery listeners append to
 * pendingServices and call resolveNext. The resolve listener removes the head whether resolving
 * succeeds or fails, clears the resolving flag and calls resolveNext again. Every queue and flag
 * change is made while holding pendingServices as the lock. Resolved services go to the callback;
 * for the connections screen they are posted to its handler.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.folder.ConnectionsFragment;

import com.velvonor.file.explorer.FileApp;

import dispatch.DispatchRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsdServiceDiscoverer {
    public final NsdManager nsdManager;

    /**
     * Keyed by service type, so a type already being discovered is not started twice.
     */
    public final Map<String, NsdManager.DiscoveryListener> discoveryListeners = new HashMap();
    public final List<NsdServiceInfo> pendingServices = new ArrayList();
    /**
     * True while the head of pendingServices is being resolved; it is guarded by the
     * pendingServices lock.
     */
    public boolean resolving = false;
    public final NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
        public void finishCurrent() {
            synchronized (NsdServiceDiscoverer.this.pendingServices) {
                // The head is the service that was being resolved, because resolveNext only ever
                // resolves index 0.
                NsdServiceDiscoverer.this.pendingServices.remove(0);
                NsdServiceDiscoverer.this.resolving = false;
                NsdServiceDiscoverer.resolveNext(NsdServiceDiscoverer.this);
            }
        }

        @Override // android.net.nsd.NsdManager.ResolveListener
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            finishCurrent();
        }

        @Override // android.net.nsd.NsdManager.ResolveListener
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            if (NsdServiceDiscoverer.this.callback != null) {
                if (NsdServiceDiscoverer.this.callback instanceof ConnectionsFragment.NsdCallback) {
                    ConnectionsFragment.NsdCallback nsdCallback = (ConnectionsFragment.NsdCallback) NsdServiceDiscoverer.this.callback;
                    // The service is posted through the fragment's handler rather than delivered
                    // on this thread.
                    nsdCallback.fragment.handler.post(new DispatchRunnable(nsdCallback, serviceInfo, 5));
                } else {
                    // Other hosts (the share-device list) take the service on this thread.
                    NsdServiceDiscoverer.this.callback.onServiceResolved(serviceInfo);
                }
            }
            finishCurrent();
        }
    };
    public final ServiceCallback callback;

    public interface ServiceCallback {
        /** Called on the resolver's thread; a host that shows the service posts it to its own handler. */
        default void onServiceResolved(NsdServiceInfo serviceInfo) {
        }
    }

    public NsdServiceDiscoverer(ServiceCallback serviceCallback) {
        this.callback = serviceCallback;
        // The string is the value of Context.NSD_SERVICE, so this yields the system NsdManager.
        this.nsdManager = (NsdManager) FileApp.instance.getSystemService("servicediscovery");
    }

    // Resolves the first queued service unless a resolve is already running
    public static void resolveNext(NsdServiceDiscoverer discoverer) {
        synchronized (discoverer.pendingServices) {
            if (discoverer.pendingServices.size() > 0 && !discoverer.resolving) {
                NsdServiceInfo nsdServiceInfo = discoverer.pendingServices.get(0);
                discoverer.resolving = true;
                discoverer.nsdManager.resolveService(nsdServiceInfo, discoverer.resolveListener);
            }
        }
    }

    public void startDiscovery(String serviceType) {
        NsdDiscoveryListener nsdDiscoveryListener = new NsdDiscoveryListener(this);
        if (this.discoveryListeners.containsKey(serviceType)) {
            return;
        }
        this.discoveryListeners.put(serviceType, nsdDiscoveryListener);
        // 1 is NsdManager.PROTOCOL_DNS_SD.
        this.nsdManager.discoverServices(serviceType, 1, nsdDiscoveryListener);
    }
}

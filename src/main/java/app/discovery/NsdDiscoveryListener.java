/*
 * Queues each service that NSD discovery finds on the owning discoverer and starts its
 * one-at-a-time resolver; lost services are ignored.
 */
package app.discovery;

import android.net.nsd.NsdServiceInfo;

import nsd.SimpleDiscoveryListener;

public class NsdDiscoveryListener extends SimpleDiscoveryListener {
    public final NsdServiceDiscoverer discoverer;

    public NsdDiscoveryListener(NsdServiceDiscoverer discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        // This is the same lock the resolver uses, so adding a service and checking whether to
        // resolve happen together.
        synchronized (this.discoverer.pendingServices) {
            this.discoverer.pendingServices.add(serviceInfo);
            NsdServiceDiscoverer.resolveNext(this.discoverer);
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
    }
}

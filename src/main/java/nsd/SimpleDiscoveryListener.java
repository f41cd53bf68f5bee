/*
 * Provides empty bodies for every NsdManager.DiscoveryListener callback, so a subclass overrides
 * only the ones it needs.
 */
package nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/** A DiscoveryListener whose callbacks do nothing; subclasses override the ones they need. */
public abstract class SimpleDiscoveryListener implements NsdManager.DiscoveryListener {

    /**
     * Start and stop failures are dropped silently unless a subclass overrides them.
     */
    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
    }
}

// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: the cast settings (receiver app, namespaces, media options, volume step).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

public class CastOptions {
    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;
    private final double volumeDeltaBeforeIceCreamSandwich;

    /**
     * Keeps only the receiver ID, media options and volume step; the library's CastOptions also
     * returns the others, such as getSupportedNamespaces.
     */
    public CastOptions(String receiverApplicationId, List<String> supportedNamespaces,
            boolean stopReceiverApplicationWhenEndingSession, LaunchOptions launchOptions,
            boolean resumeSavedSession, CastMediaOptions castMediaOptions,
            boolean enableReconnectionService, double volumeDeltaBeforeIceCreamSandwich,
            boolean enableIpv6Support, boolean outputSwitcherEnabled, boolean remoteToLocalEnabled) {
        this.receiverApplicationId = receiverApplicationId;
        this.castMediaOptions = castMediaOptions;
        this.volumeDeltaBeforeIceCreamSandwich = volumeDeltaBeforeIceCreamSandwich;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }
}

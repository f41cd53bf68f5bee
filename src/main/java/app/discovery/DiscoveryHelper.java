package app.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;

/**
 * The transfer page's link to nearby-device discovery: whether this device is listening for
 * incoming transfers, and the context the START_LISTENING / STOP_LISTENING broadcasts go out on.
 * The side that starts or stops listening records the state under {@link #KEY_LISTENING}.
 */
public class DiscoveryHelper {
    public static final String PREFS = "transfer";
    public static final String KEY_LISTENING = "listening";
    /** The DNS-SD type under which devices that listen for transfers announce themselves. */
    public static final String SERVICE_TYPE = "_velvonor-transfer._tcp";

    public final Context context;
    /** Told of devices found nearby; may be null. */
    public final NsdManager.DiscoveryListener listener;

    public DiscoveryHelper(Context context, NsdManager.DiscoveryListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static boolean isListening(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_LISTENING, false);
    }
}

package com.velvonor.lib.appinfo;

import android.content.Context;
import android.net.Uri;

/**
 * Process-wide state of the app-details screens: the application context and the host that styles
 * their dialogs and lists and turns paths into shareable URIs. Set once when the app starts.
 */
public final class AppInfoHolder {
    public static Context context;
    public static Host host;

    private AppInfoHolder() {
    }

    public static void init(Context context, Host host) {
        AppInfoHolder.context = context.getApplicationContext();
        AppInfoHolder.host = host;
    }

    public interface Host {
        Uri toUri(String path);
    }
}

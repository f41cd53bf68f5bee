package com.velvonor.file.explorer.server;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.prefs.PrefStore;

/**
 * Where the app's servers listen (the file server for a browser, the FTP server, the transfer
 * listener): the address from the settings, else this device's own network address, else the
 * loopback one; and the port of each.
 */
public final class ServerSettings {
    public static final String KEY_HOST = "server_host";
    public static final String KEY_HTTP_PORT = "server_http_port";
    public static final String KEY_FTP_PORT = "server_ftp_port";
    public static final String KEY_TRANSFER_PORT = "transfer_port";

    private ServerSettings() {
    }

    public static String host() {
        String host = PrefStore.prefs.getString(KEY_HOST, null);
        if (!TextUtils.isEmpty(host)) return host;
        String local = findLocalAddress();
        return local != null ? local : "127.0.0.1";
    }

    public static int httpPort() {
        return PrefStore.getInt(KEY_HTTP_PORT, 1212);
    }

    public static int ftpPort() {
        return PrefStore.getInt(KEY_FTP_PORT, 2121);
    }

    /** 0 lets the system pick; nearby devices learn the port from the announcement. */
    public static int transferPort() {
        return PrefStore.getInt(KEY_TRANSFER_PORT, 0);
    }

    /** The device's first IPv4 address that is not the loopback one, or null. */
    public static String findLocalAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // No readable network interfaces: no address.
        }
        return null;
    }
}

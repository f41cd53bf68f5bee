package net.jalvovia;

import android.text.TextUtils;

import java.io.IOException;

import app.prefs.PrefStore;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where the cloud drives' servers are: their own hosts, or, when the setting "cloud_server" names a
 * server (such as http://127.0.0.1:8080), that one server in place of all of them, with the same
 * paths. Sign-in pages and every request of {@link HttpDefaults#client} go there.
 */
public final class CloudServer implements Interceptor {
    public static final String KEY = "cloud_server";

    /** The server the setting names, or null when the drives' own hosts are used. */
    public static HttpUrl override() {
        String server = PrefStore.getString(KEY, null);
        return TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
    }

    /** The url as it is, or moved to the server the setting names. */
    public static String url(String url) {
        HttpUrl server = override();
        if (server == null) return url;
        HttpUrl given = HttpUrl.get(url);
        return given.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = override();
        if (server != null) {
            request = request.newBuilder().url(url(request.url().toString())).build();
        }
        return chain.proceed(request);
    }
}

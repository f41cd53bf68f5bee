package net.jalvovia;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpDefaults {
    public static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // The three builder fields all get the same value built from 30 seconds.
        builder.writeTimeout(30L, unit);
        builder.connectTimeout(30L, unit);
        builder.readTimeout(30L, unit);
        // The cloud drives' requests go to the server the settings name, where they name one.
        builder.addInterceptor(new CloudServer());

        client = builder.build();
    }
}

package net.jalvovia;

import java.util.concurrent.TimeUnit;

import ak.x_2;
import bk.c_2;

public class HttpDefaults {
    public static final x_2 defaultClient;

    static {
        x_2.a_2 builder = new x_2.a_2();
        TimeUnit unit = TimeUnit.SECONDS;
        // The three builder fields all get the same value built from 30 seconds.
        builder.z = c_2.b("timeout", 30L, unit);
        builder.x = c_2.b("timeout", 30L, unit);
        builder.y = c_2.b("timeout", 30L, unit);

        defaultClient = new x_2(builder);
    }
}

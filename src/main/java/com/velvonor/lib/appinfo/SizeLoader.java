package com.velvonor.lib.appinfo;

import android.content.Context;

import app.concurrent.BackgroundExecutor;

/**
 * Measures an installed app's size in the background and reports it on the main thread.
 */
public final class SizeLoader {
    private SizeLoader() {
    }

    /** Marker of the size callbacks; AppSizeListener receives the numbers. */
    public interface Listener {
    }

    public static void load(Context context, String packageName, Listener listener) {
        BackgroundExecutor.execute(new SizeTask(context.getApplicationContext(), packageName, listener));
    }
}

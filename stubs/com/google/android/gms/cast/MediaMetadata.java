// Stand-in for Google Play services Cast (com.google.android.gms:play-services-cast), which no
// public registry serves: the members the app uses, with no receiver behind them.
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    private final Bundle values = new Bundle();

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }
}

package app.info2;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import reflect.TypeToken;
import json.JsonParser;

/**
 * Reads the bundled native library data once per instance. On any open or parse error the error is
 * printed and the maps stay empty, so lookups simply miss.
 */
public class NativeLibCache {
    public final Map<String, NativeLibEntry> libEntries = new HashMap<>();
    public final List<NativeLibEntry> allEntries = new ArrayList<>();
    public final Map<String, String> iconNames = new HashMap<>();
    /**
     * Filled lazily by AppInfoLoader as drawable ids are resolved, so each label is looked up by
     * name once per instance.
     */
    public final Map<String, Integer> iconIds = new HashMap<>();
    public final Map<String, String> labels = new HashMap<>();
    public final Context context;

    public NativeLibCache(Context context) {
        this.context = context;
        try {
            InputStream is = context.getAssets().open("appi_native_lib_data_assets.json");
            JsonParser gson = new JsonParser();
            Type type = new TypeToken<List<NativeLibEntry>>(){}.type;
            List<NativeLibEntry> entries = gson.fromJson(new InputStreamReader(is), type);
            if (entries != null) {
                for (NativeLibEntry entry : entries) {
                    Objects.requireNonNull(entry);
                    libEntries.put(null, entry);
                    if (!TextUtils.isEmpty(null)) {
                        iconNames.put(null, null);
                    }
                    if (!TextUtils.isEmpty(null)) {
                        labels.put(null, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class NativeLibEntry {
    }
}

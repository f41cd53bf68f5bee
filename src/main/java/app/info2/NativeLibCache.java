/*
 * Reads a bundled JSON list of known native libraries once per instance and indexes it for
 * AppInfoLoader: literal file names go into a map, regex entries into an ordered list, and icon
 * names and websites are keyed by label. Any read or parse error is printed and keeps whatever was
 * indexed before it.
 */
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class NativeLibCache {
    /**
     * Keyed by literal file name; a later entry with the same name replaces the earlier one.
     */
    public final Map<String, NativeLibEntry> libEntries = new HashMap<>();
    /**
     * Regex entries in asset order; callers try them in this order.
     */
    public final List<NativeLibEntry> allEntries = new ArrayList<>();
    public final Map<String, String> iconNames = new HashMap<>();
    /**
     * Drawable ids by label, filled by AppInfoLoader as icon names resolve; starts empty.
     */
    public final Map<String, Integer> iconIds = new HashMap<>();
    /** Website by label. */
    public final Map<String, String> labels = new HashMap<>();
    public final Context context;

    public NativeLibCache(Context context) {
        this.context = context;
        try (InputStream is = context.getAssets().open("appi_native_lib_data_assets.json");
             InputStreamReader reader = new InputStreamReader(is)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<NativeLibEntry>>(){}.getType();
            List<NativeLibEntry> entries = gson.fromJson(reader, type);
            if (entries != null) {
                for (NativeLibEntry entry : entries) {
                    // A null element in the JSON array throws here, is caught below, and ends
                    // loading with the earlier entries kept.
                    Objects.requireNonNull(entry);
                    // Exact names are looked up directly; patterns are tried in turn on a miss.
                    if (entry.regex) {
                        allEntries.add(entry);
                    } else {
                        libEntries.put(entry.name, entry);
                    }
                    if (!TextUtils.isEmpty(entry.icon)) {
                        // Keyed by label, so entries sharing a label share one icon name and the
                        // last one read wins; websites below follow the same rule.
                        iconNames.put(entry.label, entry.icon);
                    }
                    if (!TextUtils.isEmpty(entry.website)) {
                        labels.put(entry.label, entry.website);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One known library: its file name (a pattern when regex is set), the label to show, the
     * icon name (drawable appi_native_lib_icon_&lt;icon&gt;) and the project's website.
     */
    public static class NativeLibEntry {
        public String name;
        public boolean regex;
        public String label;
        public String icon;
        public String website;
    }
}

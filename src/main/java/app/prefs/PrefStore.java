/*
 * Owns the app's single SharedPreferences file and a per-key registry of PrefListeners. The static
 * block opens the file and hooks PrefChangeDispatcher into it, so any change to a key calls the
 * listeners added here for that key. Every access to the listener map locks on the map itself,
 * since HashMap is not thread-safe.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvonor.file.explorer.FileApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PrefStore {

    /**
     * Opened from FileApp.instance during class initialization, so that field must be set before
     * PrefStore is first touched.
     */
    public static final SharedPreferences prefs;

    public static final Map<String, Set<PrefListener>> listeners;

    static {
        Context context = FileApp.instance;

        // The name packageName + "_preferences" is the same file the platform uses for default
        // shared preferences.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        listeners = new HashMap<>();

        // SharedPreferences holds change listeners only weakly; the dispatcher stays registered
        // because the static INSTANCE keeps it reachable.
        prefs.registerOnSharedPreferenceChangeListener(PrefChangeDispatcher.INSTANCE);
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public static int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Creates the key's set lazily; adding a listener that is already present is a no-op because
     * the set ignores duplicates.
     */
    public static void addListener(String key, PrefListener l) {
        synchronized (listeners) {
            Set<PrefListener> set = (Set<PrefListener>) listeners.get(key);
            if (set == null) {
                set = new CopyOnWriteArraySet<>();
                listeners.put(key, set);
            }
            set.add(l);
        }
    }
}

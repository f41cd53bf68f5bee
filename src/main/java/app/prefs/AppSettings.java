/*
 * Exposes the app's preferences as typed static getters and setters with fixed keys and defaults,
 * all reading and writing through PrefStore's shared SharedPreferences. Listeners are added
 * through PrefStore.addListener, but removed by editing PrefStore.listeners directly under the
 * same lock on that map that PrefStore and PrefChangeDispatcher use. Class initialization reads
 * FileApp.instance, so it must already be set when any member here is first used.
 */
package app.prefs;

import android.content.Context;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppSettings {

    /**
     * Resolved once at class load; if FileApp.instance is still null, initialization of the whole
     * class fails.
     */
    public static final Context appContext = FileApp.instance.getApplicationContext();

    public static boolean isPrivacyAgreed() {
        return PrefStore.getBoolean("agree_privacy_policy", false);
    }

    public static long getLongPref(String key, long def) {
        return PrefStore.prefs.getLong(key, def);
    }

    public static void setLongPref(String key, long value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        PrefStore.prefs.edit().putLong(key, value).apply();
    }

    public static int getFileViewMode() {
        return PrefStore.getInt("file_view_mode", 0);
    }

    public static int getFileSortMode() {
        return PrefStore.getInt("file_sort_mode", 0);
    }

    public static boolean isFileHidden() {
        return PrefStore.getBoolean("file_hidden", false);
    }

    public static boolean isThumbnailEnabled() {
        return PrefStore.getBoolean("file_thumbnail", true);
    }

    public static int getThemeStyle() {
        // The value is stored as a String, so the default is the text "-1" and the result is
        // parsed: no stored value gives -1, and a non-numeric stored string throws
        // NumberFormatException.
        return Integer.parseInt(PrefStore.prefs.getString("theme_style", String.valueOf(-1)));
    }

    public static int getPrimaryColor() {
        // The resource color is only the fallback; once setPrimaryColor has stored a value, that
        // stored int is returned instead.
        return PrefStore.getInt("primary_color", ContextCompat.getColor(appContext, R.color.primaryColor));
    }

    public static int getAccentColor() {
        return PrefStore.getInt("accent_color", ContextCompat.getColor(appContext, R.color.accentColor));
    }

    public static void setPrimaryColor(int color) {
        PrefStore.putInt("primary_color", color);
    }

    public static void setAccentColor(int color) {
        PrefStore.putInt("accent_color", color);
    }

    /** When the last full-screen ad was shown; 0 if none was. */
    public static long lastAdTime() {
        return getLongPref("last_show_ad_time", 0L);
    }

    public static void registerListeners(List<String> keys, PrefListener l) {
        for (String key : keys) {
            PrefStore.addListener(key, l);
        }
    }

    public static void unregisterListeners(List<String> keys, PrefListener l) {
        for (String key : keys) {
            Map<String, Set<PrefListener>> listeners = PrefStore.listeners;
            synchronized (listeners) {
                // Removing the listener leaves a possibly empty set in the map; keys that never
                // had a listener are skipped.
                Set<PrefListener> set = (Set<PrefListener>) listeners.get(key);
                if (set != null) set.remove(l);
            }
        }
    }
}

package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.prefs.PrefStore;
import kotlin.Unit;

/**
 * The editor's settings, in the app's preference store: readonly_mode, pref_symbol,
 * pref_font_size, pref_cursor_width, pref_enable_highlight, pref_current_theme and
 * pref_remember_last_opened_files. Each listener in listeners hears every change.
 */
public final class AppPrefs implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** The symbol bar's symbols, one a line; \t and \n stand for a tab and a new line. */
    public static final String DEFAULT_SYMBOLS = "\\t\n{\n}\n(\n)\n[\n]\n<\n>\n;\n,\n.\n=\n\"\n'\n/\n\\\n|\n&\n!\n?\n+\n-\n*\n:\n#\n_\n\\n";

    public static final AppPrefs INSTANCE = new AppPrefs();

    public final SharedPreferences preferences = PrefStore.prefs;
    /** Held weakly, as SharedPreferences holds its own listeners; guard it with itself. */
    public final Map<SharedPreferences.OnSharedPreferenceChangeListener, Unit> listeners = new WeakHashMap<>();

    private AppPrefs() {
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public boolean isReadonly() {
        return preferences.getBoolean("readonly_mode", false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        List<SharedPreferences.OnSharedPreferenceChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners.keySet());
        }
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : copy) {
            listener.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }
}

/*
 * Receives every SharedPreferences change on PrefStore.prefs and forwards the changed key to the
 * PrefListeners registered for that key in PrefStore.listeners.
 */
package app.prefs;

import android.content.SharedPreferences;

import java.util.Set;

public final class PrefChangeDispatcher
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final PrefChangeDispatcher INSTANCE = new PrefChangeDispatcher();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {
        // Holds the map lock while callbacks run; a listener removing itself is fine because sets
        // made by PrefStore.addListener are CopyOnWriteArraySets, whose iterators work on a
        // snapshot.
        synchronized (PrefStore.listeners) {
            Set<PrefListener> listeners =
                    (Set<PrefListener>) PrefStore.listeners.get(key);
            // A key with no registered listeners ends the dispatch here.
            if (listeners == null) return;

            for (PrefListener l : listeners) {
                l.onPreferenceChanged(key);
            }
        }
    }
}

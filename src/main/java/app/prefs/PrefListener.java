package app.prefs;

/**
 * Hears changes of the preference keys it was registered for (AppSettings.registerListeners).
 */
public interface PrefListener {
    void onPreferenceChanged(String key);
}

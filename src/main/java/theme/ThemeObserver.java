/*
 * Passes each preference change on to all of ThemeManager's listeners, whichever key changed,
 * while holding the list's lock.
 */
package theme;

import app.prefs.PrefListener;

/**
 * 主题相关首选项改变时，通知所有 {@link ThemeListener}。
 */
public final class ThemeObserver implements PrefListener {
    public final ThemeManager manager;

    public ThemeObserver(ThemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPreferenceChanged(String s) {
        synchronized (manager.listeners) {
            // A listener must not add or remove listeners inside onThemeChanged, because the lock
            // is reentrant and the ArrayList iterator would then throw
            // ConcurrentModificationException.
            for (ThemeListener listener : manager.listeners) {
                listener.onThemeChanged();
            }
        }
    }
}

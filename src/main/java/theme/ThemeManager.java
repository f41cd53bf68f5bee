/*
 * Registers one ThemeObserver for the three theme preference keys when INSTANCE is created, and
 * keeps the listener list that this observer walks. Add or remove listeners only while
 * synchronized on that list.
 */
package theme;

import app.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThemeManager {
    public static final ThemeManager INSTANCE = new ThemeManager();

    public final List<ThemeListener> listeners = new ArrayList<>();

    public ThemeManager() {
        AppSettings.registerListeners(Arrays.asList(new String[]{"primary_color",
                "accent_color", "theme_style"}),
                new ThemeObserver(this));
    }
}

/*
 * Implemented by anything that reacts when ThemeObserver reports a theme change.
 */
package theme;

/**
 * 当主题首选项发生更改时通知的侦听器
 */
public interface ThemeListener {
    void onThemeChanged();
}

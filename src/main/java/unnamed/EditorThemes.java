package unnamed;

/** The editor's themes, in the order of the theme dialog; pref_current_theme is an index into LIST. */
public final class EditorThemes {
    public static final EditorTheme[] LIST = {
            new EditorTheme("Default", false, 0xFFFFFFFF, 0xFF212121, 0xFF2E7D32, 0xFF1565C0, 0xFFFFF176),
            new EditorTheme("Solarized Light", false, 0xFFFDF6E3, 0xFF586E75, 0xFF2AA198, 0xFFD33682, 0xFFEEE8D5),
            new EditorTheme("Monokai", true, 0xFF272822, 0xFFF8F8F2, 0xFFE6DB74, 0xFFAE81FF, 0xFF49483E),
            new EditorTheme("Solarized Dark", true, 0xFF002B36, 0xFF93A1A1, 0xFF2AA198, 0xFFD33682, 0xFF073642),
            new EditorTheme("Tomorrow Night", true, 0xFF1D1F21, 0xFFC5C8C6, 0xFFB5BD68, 0xFFDE935F, 0xFF373B41),
    };
}

package unnamed;

/** A colour scheme of the edit area: background, text, strings, numbers and search matches. */
public final class EditorTheme {
    public final String name;
    public final boolean dark;
    public final int background;
    public final int foreground;
    public final int string;
    public final int number;
    public final int match;

    public EditorTheme(String name, boolean dark, int background, int foreground, int string, int number, int match) {
        this.name = name;
        this.dark = dark;
        this.background = background;
        this.foreground = foreground;
        this.string = string;
        this.number = number;
        this.match = match;
    }
}

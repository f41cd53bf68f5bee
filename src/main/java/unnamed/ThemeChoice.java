package unnamed;

/** The theme picked in the theme dialog, as an index into EditorThemes.LIST (-1: none yet). */
public final class ThemeChoice {
    public final int kind;
    public int index = -1;

    public ThemeChoice(int kind) {
        this.kind = kind;
    }
}

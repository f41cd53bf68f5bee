package unnamed;

/** What an EditAction does in a tab (EditorTab.dispatch). */
public enum EditActionType {
    NONE,
    INSERT_TEXT,
    HIDE_SOFT_INPUT,
    SAVE,
    SAVE_AS,
    CLOSE,
    UNDO,
    REDO,
    FIND,
    GOTO_LINE,
    CONVERT_WRAP_CHAR,
    CHANGE_MODE,
    CHANGE_THEME,
    READONLY_MODE,
    ENABLE_HIGHLIGHT,
    REOPEN_WITH_ENCODING
}

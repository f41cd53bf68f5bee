package unnamed;

import actions.ChooserActions;

/** The actions the editor starts: the app's picker (open, save as) and the old text editor. */
public final class IntentActions {
    private IntentActions() {
    }

    public static final String PICK_FILE = ChooserActions.ACTION_CHOOSE;
    public static final String SAVE_FILE = ChooserActions.ACTION_SAVE;
    /** No screen of this app answers it, so the editor's fallback ends in a message. */
    public static final String OLD_TEXT_EDITOR = "com.velvonor.file.explorer.action.OLD_TEXT_EDITOR";
}

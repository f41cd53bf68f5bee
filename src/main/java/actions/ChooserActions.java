package actions;

/**
 * The app's own actions for FileChooserActivity, beside the system's GET_CONTENT, PICK and
 * OPEN_DOCUMENT: choose one or more files, or choose the folder (and name) to save a file in.
 */
public final class ChooserActions {
    public static final String ACTION_CHOOSE = "com.velvonor.file.explorer.PICK_FILE";
    public static final String ACTION_SAVE = "com.velvonor.file.explorer.SAVE_FILE";

    private ChooserActions() {
    }
}

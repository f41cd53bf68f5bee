package unnamed;

import android.content.Context;
import android.util.TypedValue;

/** The colours the editor's dialogs and drawer take: the app's primary colour and the text on it. */
public final class EditorColors {
    /** The accent of buttons and inputs in the editor's dialogs. */
    public final int accent;

    public static final EditorColors CURRENT = new EditorColors(0xFF1E88E5);

    public EditorColors(int accent) {
        this.accent = accent;
    }

    public static int primaryColor(Context context) {
        return themeColor(context, com.velvonor.file.explorer.R.attr.colorPrimary);
    }

    public static int onPrimaryColor(Context context) {
        return themeColor(context, com.velvonor.file.explorer.R.attr.colorOnPrimary);
    }

    private static int themeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}

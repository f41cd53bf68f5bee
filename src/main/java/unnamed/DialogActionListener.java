package unnamed;

import android.content.DialogInterface;
import android.text.Editable;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

/**
 * The editor's dialog buttons: kind 12 is OK of "go to line" (holder: its InputBinding), kind 3 a
 * pick in the theme list (holder: a ThemeChoice), which saves pref_current_theme, gives every tab
 * the theme and closes the list.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object holder;
    public final TextEditorActivity activity;

    public DialogActionListener(int kind, Object holder, TextEditorActivity activity) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 12) {
            Editable text = ((InputBinding) holder).input.getText();
            int line;
            try {
                line = Integer.parseInt(text == null ? "" : text.toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            EditAction action = new EditAction(EditActionType.GOTO_LINE);
            action.payload = line;
            activity.handleEvent(action);
        } else {
            ((ThemeChoice) holder).index = which;
            AppPrefs.INSTANCE.preferences.edit().putInt("pref_current_theme", which).apply();
            EditAction action = new EditAction(EditActionType.CHANGE_THEME);
            action.payload = EditorThemes.LIST[which];
            activity.queueEditorAction(action);
            dialog.dismiss();
        }
    }
}

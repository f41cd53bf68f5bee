package unnamed;

import android.content.DialogInterface;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

import kotlin.jvm.internal.Ref;

/**
 * OK of a single-choice dialog, for the current tab: kind 0 highlights the checked language, kind
 * 1 converts the line endings to the checked one (R.array.te_wrap_char_list: LF, CRLF, CR).
 */
public final class ChoiceConfirmListener implements DialogInterface.OnClickListener {
    public static final String[] LINE_ENDINGS = {"\n", "\r\n", "\r"};

    public final Ref.IntRef holder;
    public final TextEditorActivity activity;
    public final int kind;

    public ChoiceConfirmListener(Ref.IntRef holder, TextEditorActivity activity, int kind) {
        this.holder = holder;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing checked: nothing to do.
        if (holder.element < 0) {
            return;
        }
        EditAction action;
        if (kind == 0) {
            action = new EditAction(EditActionType.CHANGE_MODE);
            action.payload = HighlightMode.ALL[holder.element];
        } else {
            action = new EditAction(EditActionType.CONVERT_WRAP_CHAR);
            action.payload = LINE_ENDINGS[holder.element];
        }
        activity.handleEvent(action);
    }
}

package app.folder;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses a name field and opens the soft keyboard on it. The mode is kept as the caller gave it;
 * every mode does the same.
 */
public final class ShowKeyboardRunnable implements Runnable {
    public final EditText field;
    public final int mode;

    public ShowKeyboardRunnable(EditText field, int mode) {
        this.field = field;
        this.mode = mode;
    }

    @Override
    public void run() {
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

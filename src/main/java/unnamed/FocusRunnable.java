/*
 * A posted task that puts focus in the input dialog's text field and then asks the input method to
 * show its keyboard for that field.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Focuses the input dialog's field and shows the keyboard for it (kind 10). */
public final class FocusRunnable implements Runnable {
    public final int kind;
    public final InputBinding binding;

    public FocusRunnable(int kind, InputBinding binding) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public void run() {
        // Focus comes first because showSoftInput acts on the focused view.
        binding.input.requestFocus();
        InputMethodManager imm = (InputMethodManager) binding.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(binding.input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

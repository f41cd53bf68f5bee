package unnamed;

import androidx.appcompat.widget.AppCompatEditText;

/** The views of R.layout.dialog_input: its one input. */
public final class InputBinding {
    /** The binding's shared default, which the inflating code reads first. */
    public static final InputBinding SHARED = new InputBinding();

    public AppCompatEditText input;
}

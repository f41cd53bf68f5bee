package unnamed;

import android.os.Bundle;

/** One action for the editor tabs, with its extras, payload and text. */
public final class EditAction {
    public final EditActionType type;
    public final Bundle extras = new Bundle();
    public Object payload;
    public String text;

    public EditAction(EditActionType type) {
        this.type = type;
    }
}

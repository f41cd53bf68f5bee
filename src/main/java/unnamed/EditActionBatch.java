package unnamed;

import java.util.List;

/**
 * One action sent to several tabs in turn. A Runnable payload runs once all have taken it (Save
 * all's SaveAllCallback).
 */
public final class EditActionBatch {
    public final List editors;
    public EditAction action;

    public EditActionBatch(List editors) {
        this.editors = editors;
    }

    public void start() {
        for (Object editor : editors) {
            ((EditorTab) editor).dispatch(action);
        }
        if (action.payload instanceof Runnable) {
            ((Runnable) action.payload).run();
        }
    }
}

package app.callbacks;

import analyzer.ui.AnalyzeItemView;

/**
 * Shared do-nothing callbacks, used where a view has no listener of its own.
 */
public final class DefaultCallbacks {
    /** Close listener of a floating analyzer view that is not hosted anywhere: nothing to close. */
    public static final AnalyzeItemView.CloseListener CLOSE_LISTENER = () -> {
    };

    private DefaultCallbacks() {
    }
}

package unnamed;

import com.velvonor.file.explorer.ui.DocumentRootView;

/**
 * Lets the main screen's root view lay its content out again when a sliding panel shows or hides.
 */
public final class DocumentRootVisibilityListener implements OnVisibleChangedListener {
    public final DocumentRootView rootView;

    public DocumentRootVisibilityListener(DocumentRootView rootView) {
        this.rootView = rootView;
    }
}

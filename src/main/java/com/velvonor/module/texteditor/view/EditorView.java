/*
 * Hosts one editor page, hands its owner the edit area by id and reports when this page itself is
 * shown or hidden.
 */
package com.velvonor.module.texteditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.widget.text.EditAreaView;

/**
 * One tab's page (R.layout.te_editor): the edit area and the progress shown while a file loads.
 */
public final class EditorView extends FrameLayout {

    /** Told when the page is shown or hidden. */
    public interface VisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    public VisibilityChangedListener visibilityChangedListener;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditAreaView getEditAreaView() {
        // Searched on each call rather than cached; null while no descendant has that id.
        return findViewById(R.id.edit_text);
    }

    public void setVisibilityChangedListener(VisibilityChangedListener listener) {
        this.visibilityChangedListener = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The framework also calls this when an ancestor changes visibility; those calls are
        // dropped, as are all calls made while no listener is set.
        if (changedView == this && visibilityChangedListener != null) {
            // INVISIBLE and GONE both arrive as false.
            visibilityChangedListener.onVisibilityChanged(visibility == VISIBLE);
        }
    }
}

package unnamed;

import androidx.activity.result.ActivityResultCallback;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

/**
 * The editor's symbol bar listener (SymbolBarLayout sends its taps to activity) and the answer of
 * its privacy step: agreed builds the editor, refused closes it.
 */
public final class ActivityCharListener implements OnSymbolCharClickListener, ActivityResultCallback<Object> {
    public final TextEditorActivity activity;

    public ActivityCharListener(TextEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object agreed) {
        if (Boolean.TRUE.equals(agreed)) {
            activity.initViews();
        } else {
            activity.finish();
        }
    }
}

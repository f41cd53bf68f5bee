package unnamed;

import androidx.compose.runtime.Composer;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The content of the editor's search bar (EditorScreens.kt's EditorSearchBar). */
public final class SearchBarContent implements Function2<Composer, Integer, Unit> {
    public final TextEditorActivity activity;
    public final int kind;

    public SearchBarContent(TextEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // Nothing it reads has changed: the group is kept as it is.
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            EditorScreensKt.EditorSearchBar(activity, composer, 0);
        }
        return Unit.INSTANCE;
    }
}

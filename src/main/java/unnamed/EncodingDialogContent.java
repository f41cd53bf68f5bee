/*
 * Composable body of the reopen-with-encoding dialog, handed to Compose as a two-argument
 * function: invoke either skips or renders EditorScreensKt.EncodingList with the held choice,
 * dialog holder and activity.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/** The content of the reopen-with-encoding dialog (EditorScreens.kt's EncodingList); dialog holds the dialog once shown. */
public final class EncodingDialogContent implements Function2<Composer, Integer, Unit> {
    public final EncodingChoice choice;
    public final Ref.ObjectRef dialog;
    public final TextEditorActivity activity;
    public final int kind;

    public EncodingDialogContent(EncodingChoice choice, Ref.ObjectRef dialog, TextEditorActivity activity, int kind) {
        this.choice = choice;
        this.dialog = dialog;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // When the changed mask reports no new arguments and the composer may skip, the output of
        // the last composition is kept.
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            EditorScreensKt.EncodingList(choice, dialog, activity, composer, 0);
        }
        return Unit.INSTANCE;
    }
}

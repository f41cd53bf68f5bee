/*
 * Compose content lambda for the editor's settings screen: when called, it either skips its group
 * or composes EditorScreensKt.EditorSettings with the stored context.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The content of the editor's settings screen (EditorScreens.kt's EditorSettings). */
public final class SettingsContent implements Function2<Composer, Integer, Unit> {
    public final Context context;
    public final int kind;

    public SettingsContent(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // Bits 0b1011 equal to 2 mean no input read here has changed; with the composer skipping,
        // the group's earlier output is kept.
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            EditorScreensKt.EditorSettings(context, composer, 0);
        }
        return Unit.INSTANCE;
    }
}

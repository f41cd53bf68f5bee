/*
 * Colours dialogs and their text inputs with the accent of the given editor colours. The input is
 * tinted whenever it exists, while the buttons can be tinted only after the dialog has been shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

/** Gives the editor's dialogs and their inputs the editor's accent colour. */
public final class DialogTheming {
    private DialogTheming() {
    }

    public static void tintInput(EditorColors colors, EditText input) {
        // The tint replaces the input's background tint in every state, underline included.
        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(colors.accent));
    }

    /** Called after show(): an AlertDialog's buttons exist only then. */
    public static void tintDialog(Dialog dialog, EditorColors colors) {
        if (dialog instanceof AlertDialog) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                // A dialog lacks the buttons it was never given; those are skipped.
                if (button != null) {
                    button.setTextColor(colors.accent);
                }
            }
        }
    }
}

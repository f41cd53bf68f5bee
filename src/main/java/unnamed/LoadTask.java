/*
 * Can run on any thread and hands the text to the activity's main thread, where views must be
 * changed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.velvonor.module.texteditor.widget.text.EditAreaView;

/** Puts a tab's starting text into its edit area, on the main thread. */
public final class LoadTask implements Runnable {
    public final View editArea;
    public final String text;
    public final Activity activity;
    public final int kind;

    public LoadTask(View editArea, String text, Activity activity, Object completion, int kind) {
        this.editArea = editArea;
        this.text = text;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The cast fails at run time unless editArea is an EditAreaView.
        activity.runOnUiThread(() -> ((EditAreaView) editArea).setTextQuiet(text));
    }
}

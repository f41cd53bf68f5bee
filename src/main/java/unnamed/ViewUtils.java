package unnamed;

import android.widget.TextView;

/** View adjustments for a television (FileApp.adjustViews). */
public final class ViewUtils {
    /** A text link is reached with the remote's arrows: it takes focus like a button. */
    public static void adjustTextView(TextView view) {
        view.setFocusable(true);
        view.setBackgroundResource(android.R.drawable.list_selector_background);
    }
}

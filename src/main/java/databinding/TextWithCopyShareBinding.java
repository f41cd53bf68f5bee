/*
 * Holds the four views of one address row, a text with copy and share icons, so callers reach them
 * without looking each one up again; the constructor only stores them.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of R.layout.layout_text_with_copy_share. */
public final class TextWithCopyShareBinding {
    public final LinearLayout root;
    public final TextView address;
    public final ImageView btnCopy;
    public final ImageView btnShare;

    public TextWithCopyShareBinding(LinearLayout root, TextView address, ImageView btnCopy, ImageView btnShare) {
        this.root = root;
        this.address = address;
        this.btnCopy = btnCopy;
        this.btnShare = btnShare;
    }
}

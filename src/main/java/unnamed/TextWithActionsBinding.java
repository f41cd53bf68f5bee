/*
 * Inflates the text-with-actions layout, adds it to the given parent, and keeps references to its
 * text view and its share, copy and QR code buttons.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvonor.file.explorer.R;

/** The views of R.layout.view_text_with_actions, inflated into their parent. */
public final class TextWithActionsBinding {
    public final View root;
    public final View textView;
    public final View shareButton;
    public final View copyButton;
    public final View qrCodeButton;

    private TextWithActionsBinding(View root) {
        this.root = root;
        this.textView = root.findViewById(R.id.text_view);
        this.shareButton = root.findViewById(R.id.share_button);
        this.copyButton = root.findViewById(R.id.copy_button);
        this.qrCodeButton = root.findViewById(R.id.qr_code_button);
    }

    public static TextWithActionsBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, inflate returns the layout's own root instead of the parent,
        // and the view is then added to the parent by hand.
        View root = inflater.inflate(R.layout.view_text_with_actions, parent, false);
        parent.addView(root);
        return new TextWithActionsBinding(root);
    }
}

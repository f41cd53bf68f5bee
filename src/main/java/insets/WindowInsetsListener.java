/*
 * Set as the insets listener of a screen's root, it pads that view by the system bars' insets each
 * time insets are dispatched.
 */
package insets;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's root clear of the system bars by padding it with their insets.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Activity activity;

    public WindowInsetsListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // This overwrites any padding the view had from its layout.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The insets are passed on unchanged rather than consumed.
        return insets;
    }
}

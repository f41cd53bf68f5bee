package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * How ActivityWindows lays a window out; kind 0 draws the content under the system bars.
 */
public final class WindowConfigCallback {
    public final int kind;

    public WindowConfigCallback(int kind) {
        this.kind = kind;
    }

    public void apply(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}

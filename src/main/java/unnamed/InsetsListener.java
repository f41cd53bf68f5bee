package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.velvonor.file.explorer.pro.insert.InsertProActivity;

/**
 * Keeps the upsell screen (kind 10) clear of the system bars: the title side gets the status bar's
 * height, the bottom buttons the navigation bar's.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final InsertProActivity activity;

    public InsetsListener(int kind, InsertProActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        View root = activity.findViewById(android.R.id.content);
        root.setPadding(bars.left, bars.top, bars.right, 0);
        View bottom = activity.binding.bottomContainer;
        bottom.setPadding(bottom.getPaddingLeft(), bottom.getPaddingTop(), bottom.getPaddingRight(), bars.bottom);
        return insets;
    }
}

package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.backup.bucket.BackupBucketListFragment;
import com.velvonor.file.explorer.pro.insert.InsertProActivity;

/**
 * Keeps the upsell screen (kind 10) clear of the system bars: the title side gets the status bar's
 * height, the bottom buttons the navigation bar's. The bucket screen (kind 7) keeps its last row
 * above the navigation bar.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final InsertProActivity activity;
    public final BackupBucketListFragment fragment;

    public InsetsListener(int kind, InsertProActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.fragment = null;
    }

    public InsetsListener(int kind, BackupBucketListFragment fragment) {
        this.kind = kind;
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (kind == 7) {
            View list = (View) fragment.binding.recyclerView;
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(),
                    ResourceUtils.dimenPx(R.dimen.common_content_padding_half) + bars.bottom);
            return insets;
        }
        View root = activity.findViewById(android.R.id.content);
        root.setPadding(bars.left, bars.top, bars.right, 0);
        View bottom = activity.binding.bottomContainer;
        bottom.setPadding(bottom.getPaddingLeft(), bottom.getPaddingTop(), bottom.getPaddingRight(), bars.bottom);
        return insets;
    }
}

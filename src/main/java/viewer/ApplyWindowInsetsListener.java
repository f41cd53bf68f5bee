package viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.imageviewer.ImageViewerActivity;

/**
 * The image viewer draws under the system bars: the toolbar is pushed below the status bar and
 * the filmstrip above the navigation bar.
 */
public class ApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final ImageViewerActivity activity;

    public ApplyWindowInsetsListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        ViewGroup toolbarContainer = activity.toolbarContainer;
        toolbarContainer.setPadding(toolbarContainer.getPaddingLeft(), insets.getSystemWindowInsetTop(),
                toolbarContainer.getPaddingRight(), toolbarContainer.getPaddingBottom());
        RecyclerView bottomPager = activity.bottomPager;
        bottomPager.setPadding(bottomPager.getPaddingLeft(), bottomPager.getPaddingTop(),
                bottomPager.getPaddingRight(), insets.getSystemWindowInsetBottom());
        return view.onApplyWindowInsets(insets);
    }
}

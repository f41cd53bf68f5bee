/*
 * Handles a tap on a result row. The row's itemType picks a floating view class and a
 * ThemeProvider event. The cached view is then placed full-size in the fragment's floating
 * container, faded in, and given a close listener, the row position and the analysis result. If
 * another floating view is shown or the container is not empty, nothing more happens after the
 * lookup and the theme event. When there is no result or the view reports itself cleanable, it is
 * closed at once instead of being bound.
 */
package app.analyze;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import analyzer.ui.AnalyzeItemView;

import app.analyze2.AnalysisState;
import app.analyze2.CategoryItem;
import app.callbacks.SwitchCallback;
import app.holder.ResultViewHolder;

import com.velvonor.lib.fileanalyzer.view.LargeFileFloatingView;
import com.velvonor.lib.fileanalyzer.view.RecentFileFloatingView;
import com.velvonor.lib.fileanalyzer.view.RedundantFileFloatingView;
import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;
import com.velvonor.lib.fileanalyzer.view.ScreenShotFloatingView;

import java.util.Objects;

public final class ItemClickListener implements View.OnClickListener {
    public final AnalyzeFragment.ResultAdapter adapter;
    public final CategoryItem item;
    public final ResultViewHolder holder;
    /**
     * Adapter position at bind time, passed on to the floating view.
     */
    public final int position;

    public ItemClickListener(AnalyzeFragment.ResultAdapter rv, CategoryItem categoryItem, ResultViewHolder holder,
                             int position) {
        this.adapter = rv;
        this.item = categoryItem;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AnalyzeFragment.ResultAdapter adapter = this.adapter;
        CategoryItem item = this.item;
        ResultViewHolder holder = this.holder;
        int position = this.position;
        Objects.requireNonNull(adapter);
        AnalyzeItemView floatingView;
        // Type 0 opens nothing and hands the root entry to the fragment's hook. Types 4 and 8 are
        // ad rows, which the adapter never gives this listener, and any unlisted type also throws.
        switch (item.itemType) {
            case 0:
                adapter.fragment.onFloatingDismissed(adapter.fragment.analysisResult.root);
                return;
            case 1:
                floatingView = adapter.getFloatingView(v.getContext(), RedundantFileFloatingView.class);
                AnalyzeHost.state.theme.onPause();
                break;
            case 2:
                floatingView = adapter.getFloatingView(v.getContext(), RepeatFileFloatingView.class);
                AnalyzeHost.state.theme.onAdClosed();
                break;
            case 3:
                floatingView = adapter.getFloatingView(v.getContext(), LargeFileFloatingView.class);
                AnalyzeHost.state.theme.onLargeFileOpen();
                break;
            case 4:
            case 8:
            default:
                throw new IllegalArgumentException("unknown or unsupported itemType: " + item.itemType);
            case 6:
                floatingView = adapter.getFloatingView(v.getContext(), RecentFileFloatingView.class);
                AnalyzeHost.state.theme.onStop();
                break;
            case 7:
                floatingView = adapter.getFloatingView(v.getContext(), ScreenShotFloatingView.class);
                AnalyzeHost.state.theme.onStart();
                break;
        }
        AnalyzeFragment fragment = adapter.fragment;
        // This check comes after the lookup and the theme call, so those still happen when a view
        // is already open; the new view is attached only if nothing is shown.
        if (fragment.floatingView != null || fragment.floatingContainer.getChildCount() != 0) {
            return;
        }
        adapter.fragment.floatingView = floatingView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        adapter.fragment.floatingContainer.removeAllViews();
        Objects.requireNonNull(adapter.fragment);
        adapter.fragment.floatingContainer.addView(floatingView, layoutParams);
        // The view starts at 110% scale and fully transparent, then settles to full size and
        // opacity over 300 ms; the show listener rebuilds the menu at the end.
        floatingView.setScaleX(1.1F);
        floatingView.setScaleY(1.1F);
        floatingView.setAlpha(0.0F);
        floatingView
                .animate()
                .scaleX(1.0F)
                .scaleY(1.0F)
                .alpha(1.0F)
                .setDuration(300L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new FloatingShowListener(adapter))
                .start();

        floatingView.setCloseListener(
                new SwitchCallback(adapter, holder, floatingView, 4));

        AnalyzeFragment AnalyzeFragment1 = adapter.fragment;
        AnalysisState analysisResult = AnalyzeFragment1.analysisResult;
        floatingView.position = position;
        floatingView.model = analysisResult;
        // A missing result or a cleanable view skips binding and runs the close listener set just
        // above, so the view is taken down at once. If the view holds no close listener, this
        // throws.
        if (analysisResult == null || floatingView.isCleanable()) {
            AnalyzeItemView.CloseListener closeListener = floatingView.closeListener;
            if (closeListener == null) {
                throw new RuntimeException("close listener cant't be null");
            }
            closeListener.onClose();
        } else {
            // The view is filled from the model and position assigned above, then reset.
            floatingView.bindView();
            floatingView.reset();
        }
    }
}

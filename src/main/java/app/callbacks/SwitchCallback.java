package app.callbacks;

import android.view.animation.AccelerateDecelerateInterpolator;

import analyzer.ui.AnalyzeItemView;
import app.analyze.AnalyzeFragment;
import app.analyze.FloatingCloseListener;
import app.holder.ResultViewHolder;

/**
 * Close listener of a floating analyzer view (kind 4): the view shrinks back and fades out, the
 * fragment forgets it, and the row it was opened from is rebound so its size is current.
 */
public final class SwitchCallback implements AnalyzeItemView.CloseListener {
    public final AnalyzeFragment.ResultAdapter adapter;
    public final ResultViewHolder holder;
    public final AnalyzeItemView view;
    public final int kind;

    public SwitchCallback(AnalyzeFragment.ResultAdapter adapter, ResultViewHolder holder, AnalyzeItemView view, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClose() {
        AnalyzeFragment fragment = adapter.fragment;
        fragment.floatingView = null;
        view.animate()
                .scaleX(1.1F)
                .scaleY(1.1F)
                .alpha(0.0F)
                .setDuration(300L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new FloatingCloseListener(adapter))
                .start();
        int position = holder.getAdapterPosition();
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }
}

/*
 * A callback given to DuplicateFinder that ignores the collected groups and dropped ids and only
 * triggers a redraw. With kind 0 the target is an AnalyzeFragment, and a rebind of its first
 * itemType 2 row is posted to the UI thread unless the fragment is being removed or its activity
 * is gone. Any other kind treats the target as a RepeatFileFloatingView and posts its refresh.
 */
package app.analyze;

import app.analyze2.DuplicateFinder;
import app.util.UiUtils;

import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ResultCallback implements DuplicateFinder.ResultCallback {
    public final int kind;
    /**
     * Typed as Object; its class must match kind, or the cast below throws ClassCastException.
     */
    public final Object target;

    public ResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Map collectedGroups, List droppedIds) {
        switch (this.kind) {
            case 0:
                AnalyzeFragment AnalyzeFragment = (AnalyzeFragment) this.target;
                int zeroFlag = AnalyzeFragment.ZERO_FLAG;
                if (!AnalyzeFragment.isRemoving() && !UiUtils.isActivityGone(AnalyzeFragment.getActivity())) {
                    AnalyzeFragment.requireActivity().runOnUiThread(new AnalyzeRunnable(AnalyzeFragment, 1));
                    return;
                }
                return;
            default:
                RepeatFileFloatingView RepeatFileFloatingView = (RepeatFileFloatingView) this.target;
                Comparator<DuplicateFinder.TreeNode> comparator = RepeatFileFloatingView.NODE_COMPARATOR;
                Objects.requireNonNull(RepeatFileFloatingView);
                // View.post queues refresh on the view's UI thread, so it never runs on the
                // finder's calling thread.
                RepeatFileFloatingView.post(RepeatFileFloatingView::refresh);
                return;
        }
    }
}

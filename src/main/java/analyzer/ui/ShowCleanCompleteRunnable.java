/*
 * Runs the tmp_file animateCount step of a RedundantFileFloatingView and finishes the cleaning
 * display when that step completes.
 */
package analyzer.ui;

import android.widget.TextView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.fileanalyzer.view.RedundantFileFloatingView;

/**
 * 临时文件视图的动画结束后，如有关闭监听器，则刷新大小、显示清理完成并关闭视图
 */
public class ShowCleanCompleteRunnable implements Runnable {

    public final RedundantFileFloatingView view;
    public final int delay;

    public ShowCleanCompleteRunnable(RedundantFileFloatingView view, int delay) {
        this.view = view;
        this.delay = delay;
    }

    @Override
    public void run() {
        view.animateCount(view.findViewById(R.id.tmp_file), delay, 0, new Runnable() {
            @Override
            public void run() {
                // Reads the closeListener field directly, so with no listener set nothing is
                // updated. When a listener is set, both texts are written before onClose runs, and
                // model and position must be valid as for bindView.
                if (view.closeListener != null) {
                    TextView textView = view.findViewById(R.id.tv_size);
                    textView.setText(view.model.categories.get(view.position).provider.getTitle());
                    view.statusText.setText(R.string.fa_string_clean_complete);
                    view.closeListener.onClose();
                }
            }
        });
    }
}

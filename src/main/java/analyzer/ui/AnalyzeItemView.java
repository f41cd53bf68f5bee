/*
 * Base for a vertical, opaque, clickable card that shows one category of an AnalysisState, picked
 * by position. The constructor inflates the subclass's layout into itself and then calls
 * initViews, so both run before any subclass field initializer. bindView later fills the title,
 * subtitle and size texts from that category. Menu and click hooks are no-ops for subclasses to
 * override, and getCloseListener returns DefaultCallbacks.CLOSE_LISTENER when no listener was set.
 */
package analyzer.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analyze2.AnalysisState;
import app.callbacks.DefaultCallbacks;
import app.util.AttrUtils;

import com.velvonor.file.explorer.R;

public abstract class AnalyzeItemView extends LinearLayout implements View.OnClickListener {

    public static final int STATE_NONE = 0;

    /**
     * 此视图显示的分析数据
     */
    public AnalysisState model;
    /**
     * Index into model.categories that bindView reads; it must be set before bindView is called.
     */
    public int position;

    public CloseListener closeListener;

    public AnalyzeItemView(Context context) {
        super(context);
        inflate(getContext(), getLayoutId(), this);
        setBackgroundColor(AttrUtils.getColor(getContext(), android.R.attr.colorBackground));
        setOrientation(LinearLayout.VERTICAL);
        // Being clickable makes the card consume touch events instead of letting them pass to
        // views behind it.
        setClickable(true);
        initViews();
    }

    public abstract void initViews();

    public CloseListener getCloseListener() {
        return closeListener != null ? closeListener : DefaultCallbacks.CLOSE_LISTENER;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onClick(View v) {
    }

    public abstract boolean isCleanable();

    public boolean handleMenuItem(MenuItem item) {
        return false;
    }

    public void createMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * model must be set and position must be a valid index into model.categories. The layout must
     * contain analyze_item with the three text views.
     */
    public void bindView() {
        View layout = findViewById(R.id.analyze_item);
        TextView tvSummary = layout.findViewById(R.id.tv_summary);
        tvSummary.setText(model.categories.get(position).subtitle);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        tvTitle.setText(model.categories.get(position).title);
        TextView tvSize = layout.findViewById(R.id.tv_size);
        tvSize.setText(model.categories.get(position).provider.getTitle());
    }

    public abstract int getLayoutId();

    public abstract void reset();

    public interface CloseListener {
        void onClose();
    }
}

/*
 * Fragment that shows a RecyclerView, either as its whole view or inside a layout with a progress
 * container, a list container and an empty-text view. onCreateView inflates the layout and makes a
 * linear layout manager; onViewCreated calls ensureContentView, which binds the views once,
 * applies the layout manager, a touch interceptor and any earlier adapter, and picks list or
 * progress. setContentShown swaps the two containers, and onDestroyView drops view references so
 * the next view binds afresh.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fileutil.PermissionList;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.RecyclerViewPlus;

import java.util.ArrayList;

public class RecyclerContentFragment extends ContentBaseFragment {
    public final Handler handler = new Handler();
    public final TouchInterceptor.ItemClickListener touchListener = new TouchInterceptor.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            view.getId();
        }

        @Override
        public void onItemLongClick(View view, int position) {
            view.getId();
        }

        @Override
        public void onItemSelected(View view, int position) {
            view.getId();
        }
    };
    /**
     * Posted after each view setup. It is removed in onDestroyView so it never runs against a nulled
     * recyclerView.
     */
    public final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.focusableViewAvailable(recyclerView);
        }
    };
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * True while the list container is showing; ensureContentView sets it and onDestroyView resets
     * it to false.
     */
    public boolean contentShown;
    /**
     * Kept so a rebuilt layout's empty view gets the last text given to setEmptyText.
     */
    public CharSequence emptyMessage;
    public String loadingMessage;
    public View listContainer;
    public View progressContainer;
    public TextView emptyView;
    public TextView loadingView;

    /**
     * Idempotent: returns once recyclerView is set, and does nothing until the view exists. Every public
     * setter calls it first.
     */
    public final void ensureContentView() {
        if (recyclerView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        // A bare RecyclerView root has no containers or empty view, so later setContentShown and
        // setEmptyText calls do nothing.
        if ((root instanceof RecyclerView)) {
            recyclerView = (RecyclerViewPlus) root;
        } else {
            emptyView = root.findViewById(android.R.id.empty);
            progressContainer = root.findViewById(R.id.progressContainer);
            loadingView = root.findViewById(R.id.loading);
            listContainer = root.findViewById(R.id.listContainer);
            View rawListView = root.findViewById(R.id.recyclerview);
            // Only R.id.recyclerview is required here; a layout without it fails at once.
            if (rawListView == null) {
                throw new RuntimeException("Your content must have a ListView whose id attribute is 'R.id.recyclerview'");
            }

            try {
                RecyclerView lv = (RecyclerView) rawListView;
            } catch (Exception e) {
                throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
            }
            recyclerView = (RecyclerViewPlus) rawListView;
            emptyView.setText(emptyMessage);
        }
        // contentShown is set true before the adapter and progress steps below, so each compares
        // against a list-visible starting state.
        contentShown = true;
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new TouchInterceptor(getActivity(), touchListener));
        // An adapter set before the view existed is cleared from the field and set again, so
        // setListAdapter sees no previous adapter and attaches it to the new list.
        if (adapter != null) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = this.adapter;
            this.adapter = null;
            setListAdapter(adapter);
        } else if (progressContainer != null) {
            setContentShown(false, false);
        }
        // Focus is offered on a later pass of the message loop, after this setup returns.
        handler.post(focusRunnable);
    }

    /**
     * If no empty view is bound (no view yet, or a bare RecyclerView) the text is neither shown
     * nor kept.
     */
    public void setEmptyText(CharSequence text) {
        ensureContentView();
        if (emptyView == null) {
            return;
        }
        emptyView.setText(text);
        String[] permissions = PermissionList.permissions;
        // Null or empty text hides the empty view; any other text shows it.
        emptyView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        emptyMessage = text;
    }

    public void setListAdapter(RecyclerView.Adapter adapter) {
        // hadAdapter decides whether this is the first adapter; only the first one can reveal the
        // list.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Without a bound list the adapter is only stored, and ensureContentView attaches it
        // later.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            if (!contentShown && !hadAdapter) {
                // The reveal is animated only when the view is attached to a window; getView() is
                // non-null here because recyclerView is bound only from it.
                setContentShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public void showLoadingState(boolean animate) {
        // The message is read before binding and written only when the layout has a loading view.
        String msg = loadingMessage;
        ensureContentView();
        if (loadingView != null) {
            loadingView.setText(msg);
        }
        setContentShown(animate, true);
    }

    public final void setContentShown(boolean shown, boolean animate) {
        ensureContentView();
        // Nothing toggles without a progress container, and a request for the current state is
        // ignored.
        if (progressContainer == null) {
            return;
        }
        if (contentShown == shown) {
            return;
        }
        contentShown = shown;
        // Example: shown=true, animate=true fades progress out and the list in, then hides
        // progress and shows the list; animate=false clears any running fades first.
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) {
                emptyView.setText("");
            }
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // A fresh layout manager is made per view, since onDestroyView clears it.
        layoutManager = new LinearLayoutManager(getActivity());
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();

        loadingMessage = getString(R.string.loading);
        return inflater.inflate(R.layout.fragment_recycler_content, container, false);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(focusRunnable);
        // Clearing recyclerView makes the next ensureContentView bind the new view; the adapter
        // field is not cleared, so it is re-attached there.
        recyclerView = null;
        contentShown = false;
        listContainer = null;
        progressContainer = null;
        emptyView = null;
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        ensureContentView();
    }

    public interface ContentMarker {
    }

    /**
     * Item touch listener that turns taps and long presses on rows into ItemClickListener calls
     * without consuming any touch.
     */
    public static class TouchInterceptor implements RecyclerView.OnItemTouchListener {
        public final ItemClickListener listener;
        public final GestureDetector gestureDetector;
        public final GestureListener gestureListener;

        public TouchInterceptor(Context context, ItemClickListener listener) {
            this.listener = listener;
            gestureListener = new GestureListener();
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Only touches over a row reach the gesture detector; the row and its adapter
            // position, which may be RecyclerView.NO_POSITION during layout changes, are stored
            // first for the callbacks.
            final View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (itemView != null && listener != null) {
                final GestureListener l = gestureListener;
                final int position = recyclerView.getChildAdapterPosition(itemView);
                l.pressedView = itemView;
                l.pressedPosition = position;
                gestureDetector.onTouchEvent(e);
            }
            // Returning false leaves every event to the RecyclerView, so scrolling and child
            // clicks keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        }

        /**
         * Reports the row recorded by the last intercepted event; single tap up maps to click and
         * long press to long click.
         */
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public int pressedPosition;
            public View pressedView;

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onItemClick(pressedView, pressedPosition);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onItemLongClick(pressedView, pressedPosition);
            }
        }

        public interface ItemClickListener {
            void onItemClick(View itemView, int position);

            void onItemLongClick(View itemView, int position);

            void onItemSelected(View itemView, int position);
        }
    }
}

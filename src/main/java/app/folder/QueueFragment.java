/*
 * Lists the remote media queue of the current cast session and keeps the action bar subtitle in
 * step with its item count. onCreate takes the cast helper from the app, and onActivityCreated
 * builds a QueueAdapter over its MediaQueue when the session is connected. A MediaQueue.Callback
 * registered in onResume and removed in onPause refreshes the title whenever the queue changes.
 * The options menu's clear action stops remote playback, and the list gets a divider unless
 * dividers are hidden app-wide.
 */
package app.folder;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast.CastHelper;
import app.fileutil.IconLoader;
import app.queue.QueueAdapter;
import app.selection.DividerDecoration;
import app.ui.BaseActivity;
import app.ui.RecyclerContentFragment;
import model.ActionBarHelper;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

public class QueueFragment extends RecyclerContentFragment
        implements RecyclerContentFragment.ContentMarker {

    public CastHelper queue;
    public QueueAdapter queueAdapter;

    public static final int ZERO_FLAG = 0;

    /**
     * Only the title is refreshed here; the adapter holds the MediaQueue itself and this callback
     * does not touch it.
     */
    public final MediaQueue.Callback queueListener =
            new MediaQueue.Callback() {
                @Override
                public void mediaQueueChanged() {
                    updateQueueTitle();
                }
            };

    /** The page's own root, so the shared toolbar treats this screen as that root. */
    @Override
    public ActionBarHelper createContentHelper() {
        ActionBarHelper contentHelper = new ActionBarHelper();
        contentHelper.root = FileApp.app.contentNotifier.queueRoot;
        return contentHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateQueueTitle();
        showLoadingState(true);
        CastHelper queue = this.queue;
        // Without a connected session no adapter is set.
        if (queue != null && queue.isConnected()) {
            IconLoader loader = new IconLoader(getContext(), 1);
            queueAdapter = new QueueAdapter(queue.getMediaQueue(), loader);
            queueAdapter.listener = this;
            setListAdapter(queueAdapter);
        }
    }

    public final void updateQueueTitle() {
        // Returns early when isStateInvalid reports true.
        if (isStateInvalid()) return;
        CastHelper queue = this.queue;
        MediaQueue mediaQueue;
        int count;
        // A missing helper or queue counts as zero items, which shows queue_empty and a blank
        // subtitle. With 3 items, the subtitle is the item_count plural for 3 and the empty text
        // is cleared.
        if (queue != null && (mediaQueue = queue.getMediaQueue()) != null) {
            count = mediaQueue.getItemCount();
        } else {
            count = 0;
        }
        String subtitle = "";
        if (count == 0) {
            setEmptyText(getString(R.string.queue_empty));
        } else {
            subtitle = getResources().getQuantityString(R.plurals.item_count, count, count);
            setEmptyText("");
        }
        ((BaseActivity) requireActivity()).getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = FileApp.instance.castHelper;
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getContext()).getSupportActionBar().setSubtitle(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.queue_fragment, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh layout manager per view, as RecyclerContentFragment makes for its own layout.
        layoutManager = new LinearLayoutManager(requireContext());
        return inflater.inflate(R.layout.fragment_queue, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear_queue) {
            // Clearing the queue stops the remote client; when there is no client, the item is
            // still reported as handled.
            RemoteMediaClient remoteMediaClient = queue.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.stop();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Exceptions from a missing helper or queue are swallowed so the pause carries on.
        try {
            MediaQueue mediaQueue = queue.getMediaQueue();
            mediaQueue.unregisterCallback(queueListener);
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onPause: with no queue, the callback is not registered and the title is
        // not refreshed while the queue changes.
        try {
            MediaQueue mediaQueue = queue.getMediaQueue();
            mediaQueue.registerCallback(queueListener);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ensureContentView();

        Resources res = getContext().getResources();
        final boolean listDividerInsetLeft =
                res.getBoolean(R.bool.list_divider_inset_left);
        final int listDividerInset =
                res.getDimensionPixelSize(R.dimen.list_divider_inset);

        final DividerDecoration categoryDivider = new DividerDecoration(getContext(), 1);
        // The inset goes on the left or the right depending on the list_divider_inset_left
        // resource, and the other side is zero.
        if (listDividerInsetLeft) {
            categoryDivider.leftInset = listDividerInset;
            categoryDivider.rightInset = 0;
        } else {
            categoryDivider.leftInset = 0;
            categoryDivider.rightInset = listDividerInset;
        }
        if (!FileApp.hideDividers) {
            ensureContentView();
            recyclerView.addItemDecoration(categoryDivider);
        }
    }

}

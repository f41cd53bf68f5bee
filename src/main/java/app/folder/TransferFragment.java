/*
 * Lists file transfer statuses in a recycler whose adapter keeps an extra row at position 0, so
 * list index i shows at adapter position i + 1. While started, a broadcast receiver applies each
 * status update: a status already in the list is replaced in place, a new non-null one is
 * appended. Swiping a row away is handled by TransferSwipeCallback, and the options menu opens the
 * device screen or a help dialog.
 */
package app.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ShareDeviceActivity;

import app.discovery.DiscoveryHelper;
import app.selection.DividerDecoration;
import app.transfer.TransferStatus;
import app.ui.AlertDialogBuilder;
import app.ui.DialogBuilder;
import app.ui.RecyclerContentFragment;
import model.ActionBarHelper;
import app.ui.actions.TransferAdapter;

public class TransferFragment extends RecyclerContentFragment implements TransferAdapter.TransferListener {

    public static final int DEFAULT_FLAG = 0;
    public String emptyText;
    public DiscoveryHelper discovery;
    public TransferAdapter adapter3;
    /** The page's own root, so the shared toolbar treats this screen as that root. */
    @Override
    public ActionBarHelper createContentHelper() {
        ActionBarHelper contentHelper = new ActionBarHelper();
        contentHelper.root = FileApp.app.contentNotifier.transferRoot;
        return contentHelper;
    }

    /**
     * Registered in onStart and unregistered in onStop, so updates arriving while stopped are not
     * applied.
     */
    public final BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TransferStatus data = intent.getParcelableExtra("EXTRA_STATUS");
            // indexOf matches by TransferStatus equality, so an update replaces whichever stored
            // status equals it.
            int pos = adapter3.items.indexOf(data);
            if (pos < 0) {
                if (data != null) {
                    adapter3.items.add(data);
                    // Appending notifies the whole data set rather than a single insertion.
                    adapter3.notifyDataSetChanged();
                }
            } else {
                adapter3.items.set(pos, data);
                // The +1 skips the extra row at adapter position 0; list index 2 refreshes adapter
                // row 3.
                adapter3.notifyItemChanged(pos + 1);
            }
            updateEmptyView();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        adapter3 = new TransferAdapter(activity);
        adapter3.listener = this;
        RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (FileApp.altLayout) {
                    ensureContentView();
                    adapter3.getItemCount();
                }
            }
        };
        adapter3.registerAdapterDataObserver(dataObserver);
        setListAdapter(adapter3);

        // Run before any status arrives, so the empty text shows from the start.
        updateEmptyView();
        if (FileApp.altLayout) {
            ensureContentView();
            adapter3.getItemCount();
        }
    }

    /**
     * emptyText is shown only when adapter3.getItemCount() returns exactly 1. Any other value clears it to
     * "".
     */
    public void updateEmptyView() {
        showLoadingState(true);
        // A count of 1 means only the extra row exists, so no statuses are listed.
        if (adapter3.getItemCount() == 1) {
            setEmptyText(emptyText);
        } else {
            setEmptyText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        emptyText = getString(R.string.activity_transfer_empty_text);
        discovery = new DiscoveryHelper(getActivity(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_transfer, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh layout manager per view, as RecyclerContentFragment makes for its own layout.
        layoutManager = new LinearLayoutManager(requireContext());
        return inflater.inflate(R.layout.fragment_transfer, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_show_devices) {
            Intent intent = new Intent(getContext(), ShareDeviceActivity.class);
            requireActivity().startActivity(intent);
        } else if (itemId == R.id.action_transfer_help) {
            DialogBuilder dialog = new AlertDialogBuilder(requireActivity());
            dialog.setTitle(R.string.transfer_help_title);
            dialog.setMessage(R.string.transfer_help_description);
            dialog.setNegativeButton(R.string.got_it, null);
            dialog.show();
        }
        // Returns false even for the handled items, so normal menu processing continues past this
        // fragment.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("EXTRA_TRANSFER_UPDATED");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        requireActivity().registerReceiver(transferReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must pair with onStart's registration; unregistering a receiver that is not registered
        // throws.
        requireActivity().unregisterReceiver(transferReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Resources res = requireActivity().getResources();
        final boolean insetLeft = res.getBoolean(R.bool.list_divider_inset_left);
        final int inset = res.getDimensionPixelSize(R.dimen.list_divider_inset);
        DividerDecoration dividerDecoration = new DividerDecoration(requireActivity(), 1);
        // The inset goes on one side only, chosen by the resource flag.
        if (insetLeft) {
            dividerDecoration.leftInset = inset;
            dividerDecoration.rightInset = 0;
        } else {
            dividerDecoration.leftInset = 0;
            dividerDecoration.rightInset = inset;
        }
        // Dividers are added only on the standard layout.
        if (!FileApp.altLayout) {
            ensureContentView();
            recyclerView.addItemDecoration(dividerDecoration);
        }
        if (!FileApp.isSwipeDisabled()) {
            // Swipe is attached only when not disabled; DEFAULT_FLAG passes no drag directions.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TransferSwipeCallback(this, DEFAULT_FLAG, 48));
            ensureContentView();
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }
}

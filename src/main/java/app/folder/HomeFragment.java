/*
 * Drives the Home page grid. onCreateView replaces the base fragment's layout manager with a
 * four-column grid whose span lookup gives storage rows the full width. onViewCreated creates the
 * adapter, makes this fragment its click listener, and binds NavRootsViewModel's roots to the
 * adapter and its loading state to a DispatchCallback. Taps, menu choices and the storage button
 * all end in openRoot, which hands a root to DocumentsActivity only when the fragment is hosted
 * there.
 */
package app.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.adapter.HomeAdapter;

import app.callbacks.DispatchCallback;
import app.ui.RecyclerContentFragment;
import app.ui.actions.HomeItem;
import explorer.viewmodel.NavRootsViewModel;
import model.ActionBarHelper;
import model.RootInfo;

/**
 * The Home tab: NavRootsViewModel's items in a grid, storage cards across the full width. A tap
 * opens the item's root, a long press offers its actions (open; clean for a storage card), and a
 * storage card's button opens the storage clean page.
 */
public class HomeFragment extends RecyclerContentFragment implements HomeAdapter.OnItemClickListener {
    /**
     * The number of grid columns; a storage card spans all of them.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Menu item ids for the long-press popup; only these two are ever added.
     */
    private static final int ACTION_OPEN = 1;
    private static final int ACTION_CLEAN = 2;

    /**
     * Scoped to this fragment through ViewModelProvider(this), not to the activity, so it lives as
     * long as this fragment.
     */
    public NavRootsViewModel viewModel;
    public HomeAdapter homeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        GridLayoutManager grid = new GridLayoutManager(getActivity(), SPAN_COUNT);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // homeAdapter is null before onViewCreated, and then every position gets span 1.
                // Afterwards storage cards take 4 columns and other items take 1, so four
                // shortcuts fit in a row.
                return homeAdapter != null && homeAdapter.getItemViewType(position) == HomeItem.TYPE_STORAGE
                        ? SPAN_COUNT : 1;
            }
        });
        // Replaces the layout manager field held by the base class with this grid.
        layoutManager = grid;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeAdapter = new HomeAdapter(requireActivity());
        homeAdapter.itemClickListener = this;
        setListAdapter(homeAdapter);
        viewModel = new ViewModelProvider(this).get(NavRootsViewModel.class);
        // Each new list of items replaces the adapter's data.
        viewModel.getRoots().observe(getViewLifecycleOwner(), homeAdapter::setData);
        viewModel.getLoading().observe(getViewLifecycleOwner(), new DispatchCallback(this, 13));
    }

    /** The home root, so the toolbar, the create button and the drawer see this page as Home. */
    @Override
    public ActionBarHelper createContentHelper() {
        ActionBarHelper helper = new ActionBarHelper();
        // Reuses the shared home root from the app-wide contentNotifier.
        helper.root = FileApp.app.contentNotifier.homeRoot;
        return helper;
    }

    /** Rebuilds the items from the roots cache once the roots changed. */
    @Override
    public void onContentLoaded() {
        // Before onViewCreated the view model does not exist yet, so the reload is skipped.
        if (viewModel != null) {
            viewModel.loadRoots(true);
        }
    }

    public void setContentVisible(boolean visible) {
        setContentShown(visible, true);
    }

    private void openRoot(RootInfo root) {
        // A null root, or a host that is not DocumentsActivity, does nothing.
        if (root != null && getActivity() instanceof DocumentsActivity) {
            ((DocumentsActivity) getActivity()).openRoot(root, false);
        }
    }

    @Override
    public void onItemClick(HomeAdapter.ItemHolder holder, View view) {
        openRoot(holder.item.root);
    }

    @Override
    public void onItemLongClick(HomeAdapter.ItemHolder holder, View view) {
        // The item is captured now, so the menu acts on the item that was long-pressed even if the
        // holder is rebound later.
        HomeItem item = holder.item;
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenu().add(0, ACTION_OPEN, 0, R.string.menu_open);
        // Only storage holders get the clean entry. The else branch below therefore runs only for
        // a StorageHolder, which keeps its cast valid.
        if (holder instanceof HomeAdapter.StorageHolder) {
            popup.getMenu().add(0, ACTION_CLEAN, 1, R.string.home_clean);
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == ACTION_OPEN) {
                openRoot(item.root);
            } else {
                onStorageActionClick((HomeAdapter.StorageHolder) holder, item);
            }
            return true;
        });
        popup.show();
    }

    @Override
    public void onStorageActionClick(HomeAdapter.StorageHolder holder, HomeItem item) {
        // The holder and item are ignored: every storage card opens the same clean root.
        openRoot(FileApp.app.contentNotifier.storageCleanRoot);
    }
}

package app.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.lifecycle.ViewModelProvider;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.callbacks.DispatchCallback;
import app.ui.BaseFragment;
import app.ui.actions.ExpandableGroupAdapter;
import explorer.viewmodel.DocumentsAcViewModel;
import fragment.RootsAdapter;

/**
 * The roots drawer: the groups DocumentsAcViewModel builds from the roots cache, shown in an
 * expandable list. DispatchCallback (kind 14) puts each new list into [adapter]; a tap on a row
 * opens its root in the activity, which also closes the drawer and highlights the row.
 */
public class BaseSettingsFragment extends BaseFragment {
    public ExpandableGroupAdapter adapter;
    public ExpandableListView listView;
    /** The group count of the last list shown; 0 before the first. */
    public int lastGroupCount;
    /** Ids (group types) of the expanded groups. */
    public List<Long> expandedGroupIds;
    /** Ids of the groups the user collapsed; every other group starts expanded. */
    public final HashSet<Long> collapsedGroupIds = new HashSet<>();

    public final ExpandableListView.OnGroupExpandListener onGroupExpandListener = groupPosition -> {
        long id = adapter.getGroupId(groupPosition);
        collapsedGroupIds.remove(id);
        if (expandedGroupIds != null && !expandedGroupIds.contains(id)) {
            expandedGroupIds.add(id);
        }
    };

    public final ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = groupPosition -> {
        long id = adapter.getGroupId(groupPosition);
        collapsedGroupIds.add(id);
        if (expandedGroupIds != null) {
            expandedGroupIds.remove(id);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roots, container, false);
        listView = view.findViewById(R.id.roots_list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Object item = adapter.getChild(groupPosition, childPosition);
            if (item instanceof RootsAdapter.RootItem && getActivity() instanceof DocumentsActivity) {
                ((DocumentsActivity) getActivity()).openRoot(((RootsAdapter.RootItem) item).root, true);
                return true;
            }
            return false;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DocumentsAcViewModel viewModel = new ViewModelProvider(requireActivity()).get(DocumentsAcViewModel.class);
        viewModel.getRoots().observe(getViewLifecycleOwner(), new DispatchCallback(this, 14));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts with a new list, so the adapter and the count are made again.
        adapter = null;
        listView = null;
        lastGroupCount = 0;
    }

    /** Expands every group not collapsed by the user and returns the ids of the expanded ones. */
    public List<Long> collectExpandedGroups() {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            long id = adapter.getGroupId(i);
            if (!collapsedGroupIds.contains(id)) {
                listView.expandGroup(i);
                ids.add(id);
            }
        }
        return ids;
    }

    /** Expands the groups whose ids are given, after the list was refilled. */
    public void restoreExpandedGroups(List<Long> ids) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (ids.contains(adapter.getGroupId(i))) {
                listView.expandGroup(i);
            }
        }
    }
}

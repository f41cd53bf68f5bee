/*
 * Adapts a list of RootsGroup to an expandable list. Each group shows its title in an
 * item_root_header row, and its children are the group's item list. Each child draws its own view
 * through RootsAdapter.RootItem. The groups are copied in once at construction; after that, the
 * adapter reads only its own groups field.
 */
package app.ui.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

import fragment.RootsAdapter;
import model.RootsGroup;

/**
 * The roots drawer's list: one group per RootsGroup, whose items are RootsAdapter rows. A group's
 * id is its fixed type, so expansion state survives a rebuild of the list.
 */
public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Filled from the constructor's list; later changes to the caller's list are not seen.
     */
    public final ArrayList<RootsGroup> groups = new ArrayList<>();

    public ExpandableGroupAdapter(List<RootsGroup> groups) {
        this.groups.addAll(groups);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the group's own item list, the list getChild indexes into.
        return groups.get(groupPosition).item.size();
    }

    @Override
    public RootsGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).item.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's type stands in for a position-based id, so a group keeps its id when groups
        // are reordered.
        return groups.get(groupPosition).type;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions within the group, so a child's id changes when items before
        // it are added or removed.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled header view is reused as is; only its title is set again.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_root_header, parent, false);
        }
        TextView title = view.findViewById(R.id.title);
        title.setText(getGroup(groupPosition).title);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Every entry in a group's item list must be a RootsAdapter.RootItem, or this cast throws
        // ClassCastException; the item builds or rebinds the view itself.
        return ((RootsAdapter.RootItem) getChild(groupPosition, childPosition)).getView(convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so taps on any root row reach the list's child click
        // handling.
        return true;
    }
}

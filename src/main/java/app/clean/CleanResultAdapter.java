/*
 * Shows cleanup groups and their children in one flat RecyclerView list. Expanding a group inserts
 * its child objects right after it, and collapsing removes them. View type 0 is a group row and 1
 * a child row; each has its own layout, but both use the same holder. Checkbox changes are written
 * back into the items. A group pushes its state to all its children, and a child recomputes the
 * state of its parent group when that group is expanded. Partial rebinds use payload 0 to refresh
 * only the checkbox and payload 1 to refresh only a group's arrow. items must be assigned before
 * any rows can appear, since a null list counts as empty.
 */
package app.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files.FileUtils;
import app.imageviewer.UiActionRunnable;
import app.prefs.AppSettings;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import androidx.core.content.ContextCompat;

import model.DocumentInfo;

import app.util3.ViewUtils;


import app.recycler.RecyclerUtils;

import java.util.List;
import java.util.Objects;

public class CleanResultAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Flat list that mixes groups with the children of expanded groups; the holder inserts into it
     * and removes from it in place, so it must be a modifiable list.
     */
    public List<CleanItem> items;
    public final RecyclerView recyclerView;
    /**
     * Created from the first parent view and then reused.
     */
    public LayoutInflater inflater;

    public CleanResultAdapter(Context context, RecyclerView rcv) {
        this.context = context;
        this.recyclerView = rcv;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Any item that is not a group, meaning a child, gets type 1; groups get 0.
        if (items != null && !(items.get(pos) instanceof CleanItem.GroupItem)) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        if (viewType == 0) {
            return new CleanItemHolder(inflater.inflate(R.layout.clean_result_group_item, parent, false));
        } else {
            return new CleanItemHolder(inflater.inflate(R.layout.clean_result_child_item, parent, false));
        }
    }

    /**
     * Passes null payloads, so bind does a full update.
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int pos) {
        ((CleanItemHolder) holder).bind(pos, null);
    }


    /**
     * Partial change notifications hand their payloads over as a list; an empty list makes bind do
     * a full update.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ((CleanItemHolder) holder).bind(position, payloads);
    }

    public class CleanItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        /**
         * Caches findViewById results by id; ids missing from the layout are not cached and are
         * looked up again on each call.
         */
        public final SparseArray<View> viewCache = new SparseArray<>();
        public CleanItemHolder(View itemView) {
            super(itemView);
            // Both row layouts need a checkbox with this id, since the constructor tints it with
            // the accent color and listens to it.
            checkBox = findCached(R.id.checkbox);
            checkBox.setButtonTintList(RecyclerUtils.tintListOf(context, AppSettings.getAccentColor()));
            checkBox.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // -1 means the holder no longer has an adapter position, so the change is ignored.
                if (getAdapterPosition() == -1) return;
            CleanItem item = items.get(getAdapterPosition());
                item.checked = isChecked;
            if (item instanceof CleanItem.GroupItem) {
                CleanItem.GroupItem gi = (CleanItem.GroupItem) item;
                int position = getAdapterPosition();
                // 将组的选中状态同步到所有子项
                for (CleanItem.ChildItem child : gi.children) {
                    // These are the same objects placed in items when the group is expanded, so
                    // setting their flags is enough; the visible child rows are redrawn by the
                    // posted UpdateTask.
                    child.checked = gi.checked;
                }
                if (gi.expanded) {
                    // Mode 0 with the group's position makes the task send payload 0 to the child
                    // rows below the group, so those rows refresh only their checkboxes.
                    recyclerView.post(new UpdateTask(CleanResultAdapter.this,position,gi,0));
                }
            } else if (item instanceof CleanItem.ChildItem) {
                // 更新父组的选中状态
                int position = getAdapterPosition();
                boolean p = true;
                // Walks upward from the child to the nearest group, which is its parent in the
                // flat layout; for example, with items [G, c1, c2] and c2 toggled, the scan starts
                // at index 2 and stops at G at index 0.
                for (int i = position; i >= 0; i--) {
                    if (items.get(i) instanceof CleanItem.GroupItem) {
                        CleanItem.GroupItem parent = (CleanItem.GroupItem) items.get(i);
                        // Only an expanded parent is updated: it stays checked only if every child
                        // is checked, and a UiActionRunnable is then posted with its index and
                        // mode 1.
                        if (parent.expanded) {
                            for (CleanItem.ChildItem child : parent.children) {
                                if (!child.checked) {
                                    p = false;
                                    break;
                                }
                            }
                            parent.checked = p;
                            recyclerView.post(new UiActionRunnable(CleanResultAdapter.this,i,1));
                        }
                        // The scan stops at the first group it finds, whether or not that group is
                        // expanded.
                        break;
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
                if (getAdapterPosition() == -1) return;
            CleanItem item = items.get(getAdapterPosition());
            if (item instanceof CleanItem.GroupItem) {
                CleanItem.GroupItem gi = (CleanItem.GroupItem) item;
                // Clicking a group row toggles its expansion; clicking a child row opens its file.
                if (v == itemView) {
                        gi.expanded=!gi.expanded;
                    int position = getAdapterPosition();
                    final int startIdx = position + 1;
                    if (gi.expanded) {
                        // 将子项插入到当前组下方
                        if(startIdx >= items.size()||items.get(startIdx).getKey()!=gi.getKey()){
                            items.addAll(startIdx, gi.children);
                            notifyItemRangeInserted(startIdx,gi.children.size());
                        }
                    } else {
                        // Removal is notified using the number of children, then removeAll drops
                        // those child objects from items.
                        if(startIdx < items.size()&&items.get(startIdx).getKey()==gi.getKey()){
                            notifyItemRangeRemoved(startIdx,gi.children.size());
                            items.removeAll(gi.children);
                        }
                    }
                    // Payload 1 rebinds only this group's arrow rotation.
                    notifyItemRangeChanged(position,1,1);
                }
            } else {
                if (v == itemView) {
                    // The child's path is mapped to a document URI; if there is no URI or no
                    // document, the click does nothing.
                    Uri u = ExternalStorageProvider.getUriForPath(item.getPath());
                    if (u == null) return;
                    DocumentInfo i = DocumentInfo.fromUri(u);
                    if (i == null) return;
                    DocumentsActivity.fromContext(context).openFile(i, null);
                }
            }
        }

        public CheckBox checkBox;

        /**
         * The listener is detached first so that setting the checked state while binding does not
         * call onCheckedChanged and rewrite the items.
         */
        public void bind(int pos, Object payloads) {
            CleanItem item = items.get(pos);
            checkBox.setOnCheckedChangeListener(null);
            if (payloads instanceof List) {
                List<?> list = (List<?>) payloads;
                if (!list.isEmpty()) {
                    Object payload = list.get(0);
                    // Payload 0 refreshes only the checkbox and payload 1 only a group's arrow;
                    // any other payload changes nothing but still skips the full bind.
                    if (payload instanceof Integer && ((Integer) payload) == 0) {
                        checkBox.setChecked(item.checked);
                    } else if (payload instanceof Integer && ((Integer) payload) == 1) {
                        if(item instanceof CleanItem.GroupItem){
                            ImageView arrow = findCached(R.id.expand_arrow);
                            if (arrow == null) return;
                            // An expanded group shows its arrow turned 180 degrees.
                            arrow.setRotation(((CleanItem.GroupItem) item).expanded ? 180f : 0f);
                        }
                    }
                    checkBox.setOnCheckedChangeListener(this);
                    return;
                }
            }


            // For a full bind, the icon, title and tv_size views must exist; desc, expand_arrow
            // and extra_info are optional and skipped when absent.
            ImageView icon = findCached(R.id.icon);
            icon.setImageDrawable(item.getIcon(context));

            TextView title = findCached(R.id.title);
            title.setText(item.name());

            TextView desc = findCached(R.id.desc);
            if(desc!=null) {
                desc.setText(item.getSubtitle());
            }

            TextView tvSize = findCached(R.id.tv_size);
            tvSize.setText(FileUtils.formatSize(item.size()));

            checkBox.setChecked(item.checked);


            if (item instanceof CleanItem.GroupItem) {
                ImageView arrow = findCached(R.id.expand_arrow);
                if(arrow!=null) {
                    arrow.setRotation(((CleanItem.GroupItem) item).expanded ? 180f : 0f);
                }
                // Group icons sit on a round background tinted with the primary color; child icons
                // have their background cleared.
                Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_round);
                Objects.requireNonNull(background);
                icon.setBackground(ViewUtils.tintDrawable(background, AppSettings.getPrimaryColor()));
            } else {
                icon.setBackground(null);
            }

            TextView extra = findCached(R.id.extra_info);

            if (extra != null) {
                // extra_info is shown only for directory rows.
                if (item.isDirectory()) {
                    extra.setVisibility(View.VISIBLE);
                } else {
                    extra.setVisibility(View.GONE);
                }
            }
            checkBox.setOnCheckedChangeListener(this);
        }


        /**
         * The cast is unchecked, so the caller's declared type must match the real view class or a
         * ClassCastException is thrown at the assignment.
         */
        @SuppressWarnings("unchecked")
        public final <T extends View> T findCached(int id) {
            View v = viewCache.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                if(v!=null)viewCache.put(id, v);
            }
            return (T)v;
        }
    }
}

/*
 * Lists the broadcast receivers of a package as expandable cards, with the class name in each
 * header and the permission and exported flag in the details. The page owns the ReceiverItem list
 * and creates one cached ReceiverListFragment, which reads the items through its receiverPage
 * back-reference. The fragment builds its RecyclerView, adapter and spacing decoration once and
 * reuses them on later onCreateView calls. Header taps toggle the details, row taps open a
 * description dialog, and long presses copy the shown text.
 */
package app.info;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import format.FlagUtils;
import app.recycler.RecyclerUtils;
import app.util.AttrUtils;

import java.util.List;

public class ReceiverInfoPage implements AppInfoTab {

    /**
     * May stay null; getItemCount then returns zero, so no binding code reads it.
     */
    @Nullable
    public List<ReceiverItem> items;

    public Fragment fragment;

    @NonNull
    @Override
    public Fragment createFragment() {
        // Created only once; later calls return the same fragment.
        if (fragment == null) {
            fragment = new ReceiverListFragment();
        }
        return fragment;
    }

    @NonNull
    @Override
    public String getName() {
        return AppInfoHolder.context.getString(R.string.appi_broadcast_receiver);
    }

    public static class ReceiverListFragment extends Fragment {

        public Context context;
        public RecyclerView recyclerView;
        public ReceiverAdapter adapter;
        public ReceiverInfoPage receiverPage;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // The adapter constructor and the dialogs need this context. onAttach runs before
            // onCreateView, so it is ready when the adapter is built.
            this.context = context;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Later calls skip this block and return the existing RecyclerView, so its adapter and
            // decoration are added only once.
            if (recyclerView == null) {
                recyclerView = (RecyclerView)inflater.inflate(R.layout.appi_appinfo_broadcast_receiver, container, false);
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);
                adapter = new ReceiverAdapter();
                recyclerView.setAdapter(adapter);

                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    // Resolved once per decoration from the appi_content_padding theme attribute,
                    // using the context saved in onAttach.
                    private final int padding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        outRect.left = padding;
                        outRect.right = padding;
                        outRect.top = padding / 2;
                        outRect.bottom = padding / 2;
                        // With padding 16 and three items, item 0 gets top 16 and bottom 8, item 1
                        // gets 8 and 8, and item 2 gets 8 and 16, so every gap and every outer
                        // edge is 16. A single item gets 16 on both sides.
                        if (position == 0) {
                            outRect.top = padding;
                        }
                        if (position == adapter.getItemCount() - 1) {
                            outRect.bottom = padding;
                        }
                    }
                });
            }

            return recyclerView;
        }

        /**
         * An inner class of the fragment that reads its context and receiverPage. The constructor
         * needs that context, so the adapter must be created after onAttach.
         */
        public class ReceiverAdapter extends RecyclerView.Adapter {

            public LayoutInflater inflater;

            public ReceiverAdapter() {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public int getItemCount() {
                return receiverPage != null && receiverPage.items != null ? receiverPage.items.size() : 0;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ReceiverViewHolder(inflater.inflate(R.layout.appi_item_appinfo_receiver, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ReceiverViewHolder viewHolder = (ReceiverViewHolder) holder;

                // Expansion is kept in the ReceiverItem, so every rebinding of a recycled holder
                // sets the visibility and arrow angle from the item, not from the holder's
                // previous use.
                ReceiverItem item = receiverPage.items.get(position);
                ActivityInfo info = item.info;
                viewHolder.permissionView.setText(FlagUtils.formatText(info.permission));
                viewHolder.exportedView.setText(FlagUtils.formatBoolean(info.exported));
                viewHolder.classNameView.setText(info.name);
                viewHolder.detailsContainer.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
                viewHolder.arrowIcon.setRotation(item.expanded ? 180 : 0);
            }

            public class ReceiverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
                public View detailsContainer;
                public View headContainer;
                public ImageView arrowIcon;
                public TextView classNameView;
                public TextView permissionView;
                public View permissionRow;
                public TextView exportedView;
                public View exportedRow;

                public ReceiverViewHolder(@NonNull View itemView) {
                    super(itemView);

                    detailsContainer = itemView.findViewById(R.id.details_container);
                    headContainer = itemView.findViewById(R.id.head_container);
                    arrowIcon = itemView.findViewById(R.id.arrow);
                    headContainer.setOnClickListener(this);
                    headContainer.setOnLongClickListener(this);
                    classNameView = itemView.findViewById(R.id.tv_class);

                    // Listeners sit on the parent rows of the value views, so a tap anywhere on a
                    // row is caught. The handlers identify the row by comparing the view with
                    // these fields.
                    permissionView = itemView.findViewById(R.id.permission);
                    permissionRow = (View) permissionView.getParent();
                    permissionRow.setOnClickListener(this);
                    permissionRow.setOnLongClickListener(this);
                    exportedView = itemView.findViewById(R.id.exported);
                    exportedRow = (View) exportedView.getParent();
                    // The exported row takes clicks only, so it opens a dialog but has no
                    // long-press copy.
                    exportedRow.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The item is taken straight from the adapter position, so the click relies on
                    // that position being a valid index into items.
                    ReceiverItem item = receiverPage.items.get(position);
                    if (v == headContainer) {
                        // The new arrow angle and visibility come from the old state. Flipping
                        // expanded afterwards keeps the item in step with what is shown, so a
                        // later rebinding restores the same state.
                        arrowIcon.animate()
                                .rotation(item.expanded ? 0 : 180)
                                .start();
                        detailsContainer.setVisibility(item.expanded ? View.GONE : View.VISIBLE);
                        item.expanded = !item.expanded;
                    } else if (v == permissionRow) {
                        StringBuilder info = new StringBuilder();
                        // The title text is the label resource, the ': ' separator and the value
                        // currently shown in the row.
                        AppInfoUtils.appendStringResource(context, R.string.appi_receiver_permission, info, ": ");
                        info.append(permissionView.getText());
                        showCopyDialog(info.toString(), R.string.appi_receiver_permission_description);
                    } else if (v == exportedRow) {
                        StringBuilder info = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_receiver_exported, info, ": ");
                        info.append(exportedView.getText());
                        showCopyDialog(info.toString(), R.string.appi_receiver_exported_description);
                    }
                }

                @Override
                public boolean onLongClick(View v) {
                    // A press on the permission row or the header is consumed by returning true;
                    // any other view returns false and keeps the default handling.
                    if (v == permissionRow) {
                        AppInfoUtils.copyTextToClipboard(permissionView, context, true);
                        return true;
                    } else if (v == headContainer) {
                        AppInfoUtils.copyTextToClipboard(classNameView, context, true);
                        return true;
                    }
                    return false;
                }

                /**
                 * The message argument becomes the title and the title resource becomes the body
                 * text. The OK button has no listener, so it only dismisses the dialog.
                 */
                public void showCopyDialog(String message, int title) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(message);
                    builder.setMessage(builder.getContext().getText(title));
                    builder.setNegativeButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.show();
                    ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                }
            }
        }
    }

    /**
     * Wraps one ActivityInfo with an expanded flag that starts false, so each card opens
     * collapsed.
     */
    public static class ReceiverItem {

        public final ActivityInfo info;
        public boolean expanded = false;

        public ReceiverItem(ActivityInfo info) {
            this.info = info;
        }
    }

}

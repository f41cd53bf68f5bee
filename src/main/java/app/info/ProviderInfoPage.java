/*
 * Lists the content providers of a package as expandable cards in a RecyclerView. The page holds
 * the list of ProviderItem wrappers and creates one cached ProviderListFragment. The fragment
 * reads the items through its providerPage back-reference, so both that field and items must be
 * set for rows to appear. Each card shows the class name in its header and, when expanded, the
 * authority, exported flag and read and write permissions. Tapping the header toggles the details,
 * tapping a detail row opens a dialog with its description, and long-pressing copies the shown
 * text.
 */
package app.info;

import android.content.Context;
import android.content.pm.ProviderInfo;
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

public class ProviderInfoPage implements AppInfoTab {

    /**
     * Null means no data yet; the adapter then reports zero rows instead of failing.
     */
    @Nullable
    public List<ProviderItem> items;

    public Fragment fragment;

    @NonNull
    @Override
    public Fragment createFragment() {
        // Built once and kept, so repeated calls return the same fragment and its cached
        // RecyclerView.
        if (fragment == null) {
            fragment = new ProviderListFragment();
        }
        return fragment;
    }

    @NonNull
    @Override
    public String getName() {
        return AppInfoHolder.context.getString(R.string.appi_content_provider);
    }

    public static class ProviderListFragment extends Fragment {

        public Context context;
        public RecyclerView recyclerView;
        public ProviderAdapter adapter;
        public ProviderInfoPage providerPage;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // Needed by the adapter constructor and the dialogs. Because onAttach precedes
            // onCreateView, it is set before the adapter is built.
            this.context = context;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only the first call builds the list. Later calls return the same RecyclerView, which
            // keeps its adapter and its single decoration.
            if (recyclerView == null) {
                recyclerView = (RecyclerView)inflater.inflate(R.layout.appi_appinfo_content_provider, container, false);
                // Requires AppInfoHolder.host to be a FileUriProvider; otherwise the cast throws.
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);
                adapter = new ProviderAdapter();
                recyclerView.setAdapter(adapter);

                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    private final int padding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        outRect.left = padding;
                        outRect.right = padding;
                        outRect.top = padding / 2;
                        outRect.bottom = padding / 2;
                        // With padding 16, inner neighbours sit 8 + 8 apart, and the outer edges
                        // of the first and last items get 16. With a single item, both the top
                        // and the bottom get the full padding.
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
         * An inner class, so it reads the enclosing fragment's context and providerPage directly.
         * It must be created after onAttach, because the constructor takes its inflater from that
         * context.
         */
        public class ProviderAdapter extends RecyclerView.Adapter {

            public LayoutInflater inflater;

            public ProviderAdapter() {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public int getItemCount() {
                // Both links are checked because the fragment can be shown before a page or its
                // item list is attached. With zero items no binding happens, which is what lets
                // onBindViewHolder read items without checks.
                return providerPage != null && providerPage.items != null ? providerPage.items.size() : 0;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProviderAdapter.ProviderViewHolder(inflater.inflate(R.layout.appi_item_appinfo_provider, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ProviderViewHolder viewHolder = (ProviderViewHolder) holder;

                // Expansion state lives in the ProviderItem, not in the holder, so each recycled
                // holder is restored to its own item's state here.
                ProviderItem item = providerPage.items.get(position);
                ProviderInfo info = item.info;
                viewHolder.authorityView.setText(FlagUtils.formatText(info.authority));
                viewHolder.exportedView.setText(FlagUtils.formatBoolean(info.exported));
                viewHolder.readPermissionView.setText(FlagUtils.formatText(info.readPermission));
                viewHolder.writePermissionView.setText(FlagUtils.formatText(info.writePermission));
                viewHolder.classNameView.setText(info.name);
                viewHolder.detailsContainer.setVisibility(item.expanded ? View.VISIBLE: View.GONE);
                // A rotation still running from a click on this holder's previous item would
                // otherwise keep animating after setRotation and end at the wrong angle.
                viewHolder.arrowIcon.animate().cancel();
                viewHolder.arrowIcon.setRotation(item.expanded ? 180 : 0);
            }

            public class ProviderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

                public View detailsContainer;
                public View headContainer;
                public ImageView arrowIcon;
                public TextView classNameView;
                public TextView authorityView;
                public View authorityRow;
                public TextView readPermissionView;
                public View readPermissionRow;
                public TextView writePermissionView;
                public View writePermissionRow;
                public TextView exportedView;
                public View exportedRow;

                /**
                 * Listeners go on the parent of each value TextView, so a tap anywhere in the row
                 * counts. onClick and onLongClick tell the rows apart by comparing the view with
                 * these stored parents.
                 */
                public ProviderViewHolder(@NonNull View itemView) {
                    super(itemView);

                    detailsContainer = itemView.findViewById(R.id.details_container);
                    headContainer = itemView.findViewById(R.id.head_container);
                    arrowIcon = itemView.findViewById(R.id.arrow);
                    headContainer.setOnClickListener(this);
                    headContainer.setOnLongClickListener(this);
                    classNameView = itemView.findViewById(R.id.tv_class);

                    authorityView = itemView.findViewById(R.id.authority);
                    authorityRow = (View) authorityView.getParent();
                    authorityRow.setOnClickListener(this);
                    authorityRow.setOnLongClickListener(this);
                    // The exported row gets a click listener only, so it opens its dialog but has
                    // no long-press copy.
                    exportedView = itemView.findViewById(R.id.exported);
                    exportedRow = (View) exportedView.getParent();
                    exportedRow.setOnClickListener(this);
                    readPermissionView = itemView.findViewById(R.id.read_permission);
                    readPermissionRow = (View) readPermissionView.getParent();
                    readPermissionRow.setOnClickListener(this);
                    readPermissionRow.setOnLongClickListener(this);
                    writePermissionView = itemView.findViewById(R.id.write_permission);
                    writePermissionRow = (View) writePermissionView.getParent();
                    writePermissionRow.setOnClickListener(this);
                    writePermissionRow.setOnLongClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return NO_POSITION (-1) while a change is pending,
                    // and the list may have shrunk. Such clicks are dropped.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= providerPage.items.size()) {
                        return;
                    }
                    ProviderItem item = providerPage.items.get(position);
                    if (v == headContainer) {
                        // The arrow target and the visibility are both chosen from the old state
                        // before it is flipped. For example, a collapsed item (expanded false)
                        // rotates to 180 and shows its details, then becomes expanded.
                        arrowIcon.animate()
                                .rotation(item.expanded ? 0 : 180)
                                .start();
                        detailsContainer.setVisibility(item.expanded ? View.GONE : View.VISIBLE);
                        item.expanded = !item.expanded;
                    } else if (v == authorityRow) {
                        StringBuilder info = new StringBuilder();
                        // Builds one string for the dialog title from the label resource, the ': '
                        // separator and the row's displayed value.
                        AppInfoUtils.appendStringResource(context, R.string.appi_provider_authority, info, ": ");
                        info.append(authorityView.getText());
                        showCopyDialog(info.toString(), R.string.appi_provider_authority_description);
                    } else if (v == exportedRow) {
                        StringBuilder info = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_provider_exported, info, ": ");
                        info.append(exportedView.getText());
                        showCopyDialog(info.toString(), R.string.appi_provider_exported_description);
                    } else if (v == readPermissionRow) {
                        StringBuilder info = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_provider_read_permission, info, ": ");
                        info.append(readPermissionView.getText());
                        showCopyDialog(info.toString(), R.string.appi_provider_read_permission_description);
                    } else if (v == writePermissionRow) {
                        StringBuilder info = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_provider_write_permission, info, ": ");
                        info.append(writePermissionView.getText());
                        showCopyDialog(info.toString(), R.string.appi_provider_write_permission_description);
                    }
                }

                @Override
                public boolean onLongClick(View v) {
                    if (v == authorityRow) {
                        AppInfoUtils.copyTextToClipboard(authorityView, context, true);
                    } else if (v == headContainer) {
                        AppInfoUtils.copyTextToClipboard(classNameView, context, true);
                    } else if (v == readPermissionRow) {
                        AppInfoUtils.copyTextToClipboard(readPermissionView, context, true);
                    } else if (v == writePermissionRow) {
                        AppInfoUtils.copyTextToClipboard(writePermissionView, context, true);
                    } else {
                        // Returning false leaves an unhandled long press to the default handling;
                        // true marks the press as consumed.
                        return false;
                    }
                    return true;
                }

                /**
                 * The message argument becomes the dialog title and the title resource becomes the
                 * body, so the label and value sit on top with the description below. The single
                 * OK button has no listener and only dismisses the dialog.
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
     * Pairs one ProviderInfo with its expanded flag. The flag starts false, so every card opens
     * collapsed and only header clicks change it.
     */
    public static class ProviderItem {

        public final ProviderInfo info;
        public boolean expanded = false;

        public ProviderItem(ProviderInfo info) {
            this.info = info;
        }
    }

}

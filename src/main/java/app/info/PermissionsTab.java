/*
 * Shows the permissions an app defines as an expandable list in one tab. PermissionsTab holds a
 * list of PermissionInfo2 and lazily creates one PermissionsFragment. That fragment builds its
 * RecyclerView once and reads the list through its own permissionsTab field, showing no rows while
 * that field or its list is null. Tapping a row's header expands or collapses its details, and
 * that state is kept in the PermissionInfo2 so it survives view recycling. Tapping a detail row
 * explains that field in a dialog, and a long press copies the text.
 */
package app.info;

import android.content.Context;
import android.content.pm.PermissionInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import java.util.List;

import format.FlagUtils;
import app.util.AttrUtils;
import app.recycler.RecyclerUtils;

public class PermissionsTab implements AppInfoTab {

    public Fragment fragment;
    /**
     * Read live by the adapter at each count, bind and click; its objects also carry each row's
     * expanded flag.
     */
    public List<PermissionInfo2> permissions;

    @Override
    public Fragment createFragment() {
        // One fragment per tab, created on the first request.
        if (fragment == null) {
            fragment = new PermissionsFragment();
        }
        return fragment;
    }

    @Override
    public String getName() {
        // Needs the static AppInfoHolder.context to be set before the title is read.
        return AppInfoHolder.context.getString(R.string.appi_defined_permissions);
    }

    public static class PermissionsFragment extends Fragment {

        public PermissionsTab permissionsTab;
        public Context context;
        public RecyclerView recyclerView;
        public PermissionsAdapter adapter;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Stored for the adapter's inflater, the padding lookup and the dialogs, which all run
            // after attach.
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The RecyclerView is built once and kept; a later onCreateView returns the same view,
            // so the adapter and item decoration are not added twice.
            if (recyclerView == null) {
                recyclerView = (RecyclerView) inflater.inflate(
                        R.layout.appi_appinfo_defined_permission, container, false);
                // The theme comes from the host's helper, so AppInfoHolder.host must be a
                // FileUriProvider.
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);
                adapter = new PermissionsAdapter();
                recyclerView.setAdapter(adapter);
                // Full padding at the list ends, half padding between items.
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                    // Resolved once from the theme attribute when the decoration is built.
                    public final int contentPadding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);

                    @Override
                    public void getItemOffsets(Rect outRect, View view,
                                               RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        outRect.left = contentPadding;
                        outRect.right = contentPadding;
                        outRect.top = contentPadding / 2;
                        outRect.bottom = contentPadding / 2;
                        // With a padding of 16, the first item gets top 16 and bottom 8, middle
                        // items get 8 and 8, and the last gets bottom 16, so every gap is 16. A
                        // single item gets 16 at both ends.
                        if (position == 0) {
                            outRect.top = contentPadding;
                        }
                        // Uses the adapter's live count, so the last-item test follows changes to
                        // the list.
                        if (position == adapter.getItemCount() - 1) {
                            outRect.bottom = contentPadding;
                        }
                    }
                });
            }
            return recyclerView;
        }

        public class PermissionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            /**
             * Needs the context from onAttach, so the adapter is only created after attach.
             */
            public LayoutInflater inflater = LayoutInflater.from(context);

            @Override
            public int getItemCount() {
                // Reports no rows while the tab or its list is null, which keeps binding from
                // reaching a null list.
                return permissionsTab == null || permissionsTab.permissions == null ? 0 : permissionsTab.permissions.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.appi_item_appinfo_defined_permission, parent, false);
                return new PermissionViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;
                PermissionInfo2 permissionInfo = permissionsTab.permissions.get(position);
                // Every field, label and description included, goes through FlagUtils.formatText
                // before display.
                permissionViewHolder.nameText.setText(FlagUtils.formatText(permissionInfo.label));
                permissionViewHolder.permissionText.setText(FlagUtils.formatText(permissionInfo.permissionName));
                permissionViewHolder.groupText.setText(FlagUtils.formatText(permissionInfo.group));
                permissionViewHolder.descriptionText.setText(FlagUtils.formatText(permissionInfo.description));
                permissionViewHolder.protectionText.setText(FlagUtils.formatText(permissionInfo.protectionLevel));
                // Visibility and arrow angle are set from the stored flag on every bind, because a
                // recycled holder may still show another item's state.
                permissionViewHolder.detailsContainer.setVisibility(permissionInfo.expanded ? View.VISIBLE : View.GONE);
                // Cancels any running rotation first; otherwise an animation started for the
                // holder's previous item could finish after the bind and overwrite the angle.
                permissionViewHolder.arrow.animate().cancel();
                // 180 degrees marks an expanded row and 0 a collapsed one, matching the click
                // handler.
                permissionViewHolder.arrow.setRotation(permissionInfo.expanded ? 180 : 0);
            }

            public class PermissionViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener, View.OnLongClickListener {

                public TextView nameText;
                public View nameRow;
                public TextView descriptionText;
                public View descriptionRow;
                public TextView groupText;
                public View groupRow;
                public TextView protectionText;
                public View protectionRow;
                public TextView permissionText;
                public ImageView arrow;
                public View detailsContainer;
                public View headContainer;

                public PermissionViewHolder(View itemView) {
                    super(itemView);
                    detailsContainer = itemView.findViewById(R.id.details_container);
                    headContainer = itemView.findViewById(R.id.head_container);
                    arrow = itemView.findViewById(R.id.arrow);
                    // The header takes both a tap, which expands or collapses, and a long press,
                    // which copies the permission name.
                    headContainer.setOnClickListener(this);
                    headContainer.setOnLongClickListener(this);
                    permissionText = itemView.findViewById(R.id.tv_permission);

                    nameText = itemView.findViewById(R.id.name);
                    // Each detail row is the parent of its text view, so the layout must nest each
                    // text directly in its own tappable row.
                    nameRow = (View) nameText.getParent();
                    nameRow.setOnClickListener(this);
                    nameRow.setOnLongClickListener(this);

                    descriptionText = itemView.findViewById(R.id.description);
                    descriptionRow = (View) descriptionText.getParent();
                    descriptionRow.setOnClickListener(this);
                    descriptionRow.setOnLongClickListener(this);

                    groupText = itemView.findViewById(R.id.group);
                    groupRow = (View) groupText.getParent();
                    groupRow.setOnClickListener(this);
                    groupRow.setOnLongClickListener(this);

                    protectionText = itemView.findViewById(R.id.protection_level);
                    protectionRow = (View) protectionText.getParent();
                    protectionRow.setOnClickListener(this);
                    protectionRow.setOnLongClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the item is
                    // being removed or laid out anew; this check ignores that case and also keeps
                    // the index inside the current list.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= permissionsTab.permissions.size()) {
                        return;
                    }
                    PermissionInfo2 permissionInfo = permissionsTab.permissions.get(position);
                    if (view == headContainer) {
                        // Animates toward the opposite state, read from the flag before it flips:
                        // a collapsed row (false) rotates to 180 and shows its details, then the
                        // flag becomes true.
                        arrow.animate().rotation(permissionInfo.expanded ? 0 : 180).start();
                        detailsContainer.setVisibility(permissionInfo.expanded ? View.GONE : View.VISIBLE);
                        // The flag is flipped last so both lines above see the old state.
                        permissionInfo.expanded = !permissionInfo.expanded;
                    } else if (view == nameRow) {
                        StringBuilder sb = new StringBuilder();
                        // The title is the label text that appendStringResource put in the
                        // builder, followed by the row's shown value.
                        AppInfoUtils.appendStringResource(context, R.string.appi_name, sb, ": ");
                        showDetailDialog(sb.append(nameText.getText()).toString(), R.string.appi_def_permission_name_description);
                    } else if (view == descriptionRow) {
                        StringBuilder sb = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_description, sb, ": ");
                        // Each detail row pairs its label with its own explanatory description
                        // resource.
                        showDetailDialog(sb.append(descriptionText.getText()).toString(), R.string.appi_def_permission_desc_description);
                    } else if (view == groupRow) {
                        StringBuilder sb = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_defined_permissions_group, sb, ": ");
                        showDetailDialog(sb.append(groupText.getText()).toString(), R.string.appi_def_permission_group_description);
                    } else if (view == protectionRow) {
                        StringBuilder sb = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_protection_level, sb, ": ");
                        showDetailDialog(sb.append(protectionText.getText()).toString(), R.string.appi_def_permission_protection_level_description);
                    }
                }

                @Override
                public boolean onLongClick(View view) {
                    // Copies the displayed, formatted text of the pressed row, not the raw
                    // PermissionInfo2 field.
                    if (view == nameRow) {
                        AppInfoUtils.copyTextToClipboard(nameText, context, true);
                    } else if (view == headContainer) {
                        // A long press on the header copies the permission name rather than the
                        // label.
                        AppInfoUtils.copyTextToClipboard(permissionText, context, true);
                    } else if (view == groupRow) {
                        AppInfoUtils.copyTextToClipboard(groupText, context, true);
                    } else if (view == protectionRow) {
                        AppInfoUtils.copyTextToClipboard(protectionText, context, true);
                    } else if (view == descriptionRow) {
                        AppInfoUtils.copyTextToClipboard(descriptionText, context, true);
                    } else {
                        // Views not handled here leave the long press unconsumed, while every copy
                        // returns true.
                        return false;
                    }
                    return true;
                }

                /**
                 * Shows title together with the text of resId. The cast needs
                 * AppInfoHolder.host to be a FileUriProvider.
                 */
                public void showDetailDialog(String title, int resId) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    // getText keeps any styling in the description resource.
                    builder.setMessage(builder.getContext().getText(resId));
                    // The OK button has no listener and only dismisses the dialog.
                    builder.setNegativeButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.show();
                    ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                }
            }
        }
    }

    /**
     * The constructor fills only the name, group and protection text; label and description stay
     * null unless assigned.
     */
    public static class PermissionInfo2 {
        public String permissionName;
        public String label;
        public String description;
        public String group;
        public String protectionLevel;
        /**
         * Starts false, so every row begins collapsed; the header click toggles it.
         */
        public boolean expanded;

        public PermissionInfo2(PermissionInfo info) {
            this.permissionName = info.name;
            this.group = info.group;
            // getProtection and getProtectionFlags exist only from Android P, so older releases
            // split the single protectionLevel field with the two masks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.protectionLevel = FlagUtils.formatProtection(info.getProtection(), info.getProtectionFlags());
            } else {
                // For example, a protectionLevel of 0x12 splits into base 0x2
                // (PROTECTION_MASK_BASE is 0xf) and flags 0x10 (PROTECTION_MASK_FLAGS is 0xfff0),
                // the same pair the P branch reads.
                this.protectionLevel = FlagUtils.formatProtection(info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE, info.protectionLevel & PermissionInfo.PROTECTION_MASK_FLAGS);
            }
        }
    }
}

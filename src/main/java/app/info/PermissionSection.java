/*
 * Lists the permissions an app requests, each row showing the permission name, grant status,
 * protection level and an optional description. PermissionSection lazily creates one
 * PermissionFragment and returns it on every call. The fragment's section field must be set
 * externally before rows can appear, since the adapter reads section.permissions directly. Tapping
 * the status or protection-level rows opens an explanatory dialog, and long-pressing the header
 * copies the permission name. The context saved in onAttach is needed by the adapter's inflater,
 * the padding decoration and every dialog.
 */
package app.info;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import format.FlagUtils;
import app.imageviewer.ButtonClickListener;
import app.recycler.RecyclerUtils;
import app.util.AttrUtils;
import app.util2.AppUtils;

import java.util.List;

public class PermissionSection implements AppInfoTab {
    public List<PermissionItem> permissions;
    public String label;
    public Fragment fragment;

    @Override
    public Fragment createFragment() {
        // Returns the same fragment on every call, so any state set on it, such as its section,
        // survives repeated tab creation.
        if (fragment == null) {
            fragment = new PermissionFragment();
        }
        return fragment;
    }

    @Override
    public String getName() {
        return AppInfoHolder.context.getString(R.string.appi_required_permissions);
    }

    public static class PermissionFragment extends Fragment {
        public RecyclerView recyclerView;
        public PermissionAdapter adapter;
        public PermissionSection section;

        public Context context;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Kept because the adapter constructor, the padding decoration and the dialogs all
            // need a context; onAttach runs before onCreateView, so it is set by then.
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The RecyclerView is built only once and then returned again on later view creations.
            // This keeps the adapter and its single decoration from being duplicated.
            if (recyclerView == null) {
                recyclerView = (RecyclerView) inflater.inflate(R.layout.appi_appinfo_required_permission, container, false);
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);

                adapter = new PermissionAdapter();
                recyclerView.setAdapter(adapter);
                // Half padding between items, full padding at both ends of the list
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    // Resolved once from the theme attribute when the decoration is created, not
                    // on each layout pass.
                    public final int padding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int adapterPosition = parent.getChildAdapterPosition(view);
                        outRect.left = padding;
                        outRect.right = padding;
                        outRect.top = padding / 2;
                        outRect.bottom = padding / 2;

                        // Worked example with padding 16: the first row gets top 16 and bottom 8,
                        // middle rows 8 and 8, making a 16 gap between neighbours, and the last
                        // row bottom 16. A list with a single row gets 16 on both sides.
                        if (adapterPosition == 0) {
                            outRect.top = padding;
                        }
                        // Uses the adapter's live count, so after the list changes the new last
                        // row gets the full bottom padding on its next layout.
                        if (adapterPosition == adapter.getItemCount() - 1) {
                            outRect.bottom = padding;
                        }
                    }
                });
            }

            return recyclerView;
        }

        public class PermissionAdapter extends RecyclerView.Adapter {

            public LayoutInflater inflater;

            public PermissionAdapter() {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.appi_item_appinfo_required_permission, parent, false);
                return new PermissionViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                PermissionViewHolder holder = (PermissionViewHolder) viewHolder;
                // Assumes section and its list are non-null here. getItemCount returns zero
                // otherwise, so no bind is requested.
                PermissionItem item = section.permissions.get(position);

                holder.permissionName.setText(FlagUtils.formatText(item.permission));
                holder.status.setText(FlagUtils.formatText(item.status));
                holder.protectionLevel.setText(FlagUtils.formatText(item.protectionLevel));
                // TextUtils.isEmpty treats null and "" alike, and both hide the view. Visibility
                // is set in both branches because holders are reused between rows.
                if (TextUtils.isEmpty(item.description)) {
                    holder.description.setVisibility(View.GONE);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(item.description);
                }
            }

            @Override
            public int getItemCount() {
                // Zero rows whenever the fragment has no section yet or the section has no list.
                return section == null || section.permissions == null ? 0 : section.permissions.size();
            }

            public class PermissionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
                public View headContainer;
                public TextView permissionName;
                public View statusContainer;
                public TextView status;

                public View protectionLevelContainer;
                public TextView protectionLevel;

                public TextView description;

                public PermissionViewHolder(View itemView) {
                    super(itemView);
                    headContainer = itemView.findViewById(R.id.head_container);
                    // The header takes both listeners, but onClick acts only on the status and
                    // protection-level rows. A plain header tap therefore does nothing.
                    headContainer.setOnClickListener(this);
                    headContainer.setOnLongClickListener(this);

                    permissionName = itemView.findViewById(R.id.tv_permission);

                    status = itemView.findViewById(R.id.status);
                    // The listener goes on the status text's parent, so a tap anywhere in that row
                    // opens the dialog, not just on the text.
                    statusContainer = (View) status.getParent();
                    statusContainer.setOnClickListener(this);

                    protectionLevelContainer = itemView.findViewById(R.id.protection_level_container);
                    protectionLevelContainer.setOnClickListener(this);
                    protectionLevel = itemView.findViewById(R.id.protection_level);

                    description = itemView.findViewById(R.id.description);
                }

                @Override
                public void onClick(View v) {
                    if (v == statusContainer) {
                        StringBuilder builder = new StringBuilder();
                        // The title is built as the resource label, then ": ", then the displayed
                        // status text, so the dialog shows exactly what the row shows.
                        AppInfoUtils.appendStringResource(context, R.string.appi_required_permission_status, builder, ": ");
                        builder.append(status.getText());
                        AlertDialog.Builder dialogBuilder = createDialog(builder.toString(), R.string.appi_required_permission_granted_status_description);
                        // Only the status dialog gets a second, positive button. Its action is
                        // delegated to ButtonClickListener, which receives this holder and a fixed
                        // code.
                        dialogBuilder.setPositiveButton(R.string.appi_manage_permission, new ButtonClickListener(this, 6));
                        AlertDialog dialog = dialogBuilder.show();
                        ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                    } else if (v == protectionLevelContainer) {
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(PermissionFragment.this.context, R.string.appi_protection_level, builder, ": ");
                        builder.append(protectionLevel.getText());
                        // The protection-level dialog is the same title-plus-description dialog
                        // but with only the OK button.
                        AlertDialog dialog = createDialog(builder.toString(), R.string.appi_def_permission_protection_level_description).show();
                        ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                    }
                }

                @Override
                public boolean onLongClick(View v) {
                    if (v == headContainer) {
                        // The copied text is whatever the row displays, which is the formatted
                        // permission name.
                        AppUtils.copyToClipboard(PermissionFragment.this.context, "", permissionName.getText().toString(), false);
                        // Returning true consumes the long press, so the header does not also
                        // receive a click afterwards.
                        return true;
                    }
                    return false;
                }

                /**
                 * Returns an unshown builder so that callers can add extra buttons before showing
                 * it. The OK button has no listener and only dismisses. The description is loaded
                 * as styled text from descriptionResId.
                 */
                public final AlertDialog.Builder createDialog(String message, int descriptionResId) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PermissionFragment.this.context);
                    dialogBuilder.setTitle(message);
                    dialogBuilder.setMessage(dialogBuilder.getContext().getText(descriptionResId));
                    dialogBuilder.setNegativeButton(android.R.string.ok, null);
                    return dialogBuilder;
                }
            }
        }
    }

    public static class PermissionItem {
        public String permission;
        public String status;
        public String protectionLevel;
        public String description;
    }
}

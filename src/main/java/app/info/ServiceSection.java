/*
 * Lists an app's declared services as expandable rows. The header shows the class name, and the
 * details show the required permission and the exported, stop-with-task, single-user,
 * isolated-process and external-service flags. ServiceItem decodes the flag bits once when it is
 * built, and the adapter only formats them. The fragment is created lazily and reused, and its
 * section field must be set before rows appear. Tapping the header expands or collapses a row,
 * tapping a detail row explains that field in a dialog, and long-pressing the header or permission
 * copies its text.
 */
package app.info;

import android.content.Context;
import android.content.pm.ServiceInfo;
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

import format.FlagUtils;
import app.recycler.RecyclerUtils;
import app.util.AttrUtils;

import java.util.List;

public class ServiceSection implements AppInfoTab {
    public List<ServiceItem> services;
    public Fragment fragment;

    @Override
    public Fragment createFragment() {
        // The fragment is cached, so repeated calls share one instance along with the section and
        // view it holds.
        if (fragment == null) {
            fragment = new ServiceFragment();
        }
        return fragment;
    }

    @Override
    public String getName() {
        return AppInfoHolder.context.getString(R.string.appi_service);
    }

    public static class ServiceItem {
        /**
         * The expanded state lives on the item, not the holder, so recycled views can restore it
         * in onBindViewHolder.
         */
        public final ServiceInfo info;
        public boolean expanded = false;

        public boolean stopWithTask;
        public boolean singleUser;
        public boolean isolatedProcess;
        public boolean external;

        public ServiceItem(ServiceInfo info) {
            this.info = info;
            // Each boolean is tested once from info.flags so that binding does not re-decode the
            // bits on every scroll.
            stopWithTask = FlagUtils.hasFlag(info.flags, ServiceInfo.FLAG_STOP_WITH_TASK);
            singleUser = FlagUtils.hasFlag(info.flags, ServiceInfo.FLAG_SINGLE_USER);
            isolatedProcess = FlagUtils.hasFlag(info.flags, ServiceInfo.FLAG_ISOLATED_PROCESS);
            // FLAG_EXTERNAL_SERVICE exists only from Android N. On older versions external keeps
            // its default of false, and its row is hidden in the view holder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                external = FlagUtils.hasFlag(info.flags, ServiceInfo.FLAG_EXTERNAL_SERVICE);
            }
        }
    }

    public static class ServiceFragment extends Fragment {

        public ServiceSection section;
        public RecyclerView recyclerView;
        public ServiceAdapter adapter;

        public Context context;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated and configured only once. Later calls return the same RecyclerView, so the
            // adapter and decoration are not added twice.
            if (recyclerView == null) {
                recyclerView = (RecyclerView) inflater.inflate(R.layout.appi_appinfo_services, container, false);
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);

                adapter = new ServiceAdapter();
                recyclerView.setAdapter(adapter);
                // Half padding between items, full padding at both ends of the list
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    // Read once from the theme through the context saved in onAttach.
                    public final int padding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int adapterPosition = parent.getChildAdapterPosition(view);
                        outRect.left = padding;
                        outRect.right = padding;
                        outRect.top = padding / 2;
                        outRect.bottom = padding / 2;

                        // With padding 12, rows are separated by 6 plus 6, the first row starts 12
                        // from the top, and the last row ends 12 from the bottom. A lone row gets
                        // 12 on both sides.
                        if (adapterPosition == 0) {
                            outRect.top = padding;
                        }
                        if (adapterPosition == adapter.getItemCount() - 1) {
                            outRect.bottom = padding;
                        }
                    }
                });
            }
            return recyclerView;
        }

        public class ServiceAdapter extends RecyclerView.Adapter {

            public LayoutInflater inflater;

            public ServiceAdapter() {
                // Depends on the context from onAttach, so the adapter must be created after
                // attachment, as onCreateView guarantees.
                inflater = LayoutInflater.from(context);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.appi_item_appinfo_service, parent, false);
                return new ServiceViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
                // The service's fields are read from the ServiceInfo, while the flag values come
                // from the precomputed booleans on the item.
                ServiceItem item = section.services.get(position);
                ServiceInfo info = item.info;

                holder.permission.setText(FlagUtils.formatText(info.permission));

                holder.exported.setText(FlagUtils.formatBoolean(info.exported));
                holder.stopWithTask.setText(FlagUtils.formatBoolean(item.stopWithTask));
                holder.singleUser.setText(FlagUtils.formatBoolean(item.singleUser));
                holder.isolatedProcess.setText(FlagUtils.formatBoolean(item.isolatedProcess));
                holder.className.setText(info.name);
                // On older versions the text is left untouched because the external row is hidden
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.external.setText(FlagUtils.formatBoolean(item.external));
                }
                // Both details visibility and arrow rotation are reset on every bind. Otherwise a
                // recycled holder would keep the previous row's state.
                holder.detailsContainer.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
                holder.arrow.setRotation(item.expanded ? 180f : 0f);
            }

            @Override
            public int getItemCount() {
                // Zero rows until a section with a non-null service list is attached.
                return section == null || section.services == null ? 0 : section.services.size();
            }

            public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
                public View headContainer;
                public ImageView arrow;
                public TextView className;
                public TextView permission;
                public View permissionContainer;
                public TextView exported;
                public View exportedContainer;
                public TextView stopWithTask;
                public View stopWithTaskContainer;
                public TextView singleUser;
                public View singleUserContainer;
                public TextView isolatedProcess;
                public View isolatedContainer;
                public TextView external;
                public View externalContainer;
                public View detailsContainer;

                public ServiceViewHolder(View itemView) {
                    super(itemView);

                    detailsContainer = itemView.findViewById(R.id.details_container);
                    headContainer = itemView.findViewById(R.id.head_container);

                    arrow = itemView.findViewById(R.id.arrow);

                    headContainer.setOnClickListener(this);
                    headContainer.setOnLongClickListener(this);

                    className = itemView.findViewById(R.id.tv_class);

                    permission = itemView.findViewById(R.id.permission);
                    // Each detail row's click target is the parent of its value text, so the whole
                    // row responds to taps.
                    permissionContainer = (View) permission.getParent();
                    permissionContainer.setOnClickListener(this);
                    permissionContainer.setOnLongClickListener(this);

                    exported = itemView.findViewById(R.id.exported);
                    exportedContainer = (View) exported.getParent();
                    exportedContainer.setOnClickListener(this);

                    stopWithTask = itemView.findViewById(R.id.stop_with_task);
                    stopWithTaskContainer = (View) stopWithTask.getParent();
                    stopWithTaskContainer.setOnClickListener(this);

                    singleUser = itemView.findViewById(R.id.single_user);
                    singleUserContainer = (View) singleUser.getParent();
                    singleUserContainer.setOnClickListener(this);

                    isolatedProcess = itemView.findViewById(R.id.isolated_process);
                    isolatedContainer = (View) isolatedProcess.getParent();
                    isolatedContainer.setOnClickListener(this);

                    external = itemView.findViewById(R.id.external);
                    externalContainer = (View) external.getParent();
                    externalContainer.setOnClickListener(this);
                    // Hiding the row here once per holder is enough because the SDK level never
                    // changes at runtime.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        externalContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Guards against NO_POSITION, which is -1, and against positions past the end
                    // after the list shrank. Without it, get would throw.
                    if (pos < 0 || pos >= section.services.size()) {
                        return;
                    }
                    ServiceItem item = section.services.get(pos);
                    if (v == headContainer) {
                        // The new state is derived from the old flag before flipping it. For
                        // example, an expanded item (true) rotates back to 0, hides its details,
                        // and becomes false.
                        arrow.animate().rotation(item.expanded ? 0f : 180f).start();
                        detailsContainer.setVisibility(item.expanded ? View.GONE : View.VISIBLE);
                        item.expanded = !item.expanded;
                    } else if (v == externalContainer) {
                        // Every detail branch builds its title the same way, label resource plus
                        // ": " plus the value currently displayed, and pairs it with that field's
                        // description resource.
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_external, builder, ": ");
                        builder.append(external.getText());
                        showDialog(builder.toString(), R.string.appi_service_external_service_description);
                    } else if (v == permissionContainer) {
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_permission, builder, ": ");
                        builder.append(permission.getText());
                        showDialog(builder.toString(), R.string.appi_service_permission_description);
                    } else if (v == exportedContainer) {
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_exported, builder, ": ");
                        builder.append(exported.getText());
                        showDialog(builder.toString(), R.string.appi_service_exported_description);
                    } else if (v == stopWithTaskContainer) {
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_service_stop_with_task, builder, ": ");
                        builder.append(stopWithTask.getText());
                        showDialog(builder.toString(), R.string.appi_service_stop_with_task_description);
                    } else if (v == singleUserContainer) {
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_service_single_user, builder, ": ");
                        builder.append(singleUser.getText());
                        showDialog(builder.toString(), R.string.appi_service_single_user_description);
                    } else if (v == isolatedContainer) {
                        StringBuilder builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_service_isolated_process, builder, ": ");
                        builder.append(isolatedProcess.getText());
                        showDialog(builder.toString(), R.string.appi_service_isolated_process_description);
                    }
                }

                @Override
                public boolean onLongClick(View v) {
                    // Both handled long presses return true so that no click follows. Other views
                    // return false and keep default handling.
                    if (v == permissionContainer) {
                        AppInfoUtils.copyTextToClipboard(permission, context, true);
                        return true;
                    } else if (v == headContainer) {
                        AppInfoUtils.copyTextToClipboard(className, context, true);
                        return true;
                    }
                    return false;
                }

                /**
                 * Unlike the permission list, this shows the dialog at once and offers only the OK
                 * button, which just dismisses it. The description is loaded as styled text from
                 * descriptionResId.
                 */
                public void showDialog(String message, int descriptionResId) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle(message);
                    dialogBuilder.setMessage(dialogBuilder.getContext().getText(descriptionResId));
                    dialogBuilder.setNegativeButton(android.R.string.ok, null);
                    AlertDialog dialog = dialogBuilder.show();
                    ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                }
            }
        }
    }
}

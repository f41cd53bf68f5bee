/*
 * Shows one expandable card per activity of an app inside an app-info tab, built on a
 * RecyclerView. ActivitiesTab holds the list of ActivityEntry objects and creates one
 * ActivitiesFragment on first request. The fragment's adapter reads that list through parentTab on
 * every count and bind, so the list and parentTab must be in place before rows appear. Each entry
 * pairs an ActivityInfo with its ComponentName and an expanded flag that the view holder flips
 * when a card header is tapped. Tapping a detail row opens an explanatory dialog, long-pressing
 * copies its text, and the launch button starts the activity by component.
 */
package app.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;

import app.ui2.FileUriProvider;

import app.recycler.RecyclerUtils;

import java.util.List;

import app.util.AttrUtils;
import format.FlagUtils;

/**
 * Tab model whose activities list is the only data source for the fragment's adapter. The adapter
 * reads the list on each getItemCount and bind call, so a null list yields zero rows rather than
 * an error.
 */
public class ActivitiesTab
implements AppInfoTab {
    /**
     * May be null. getItemCount treats null as empty, while onBindViewHolder and onClick index
     * into it directly, so they run only once rows exist and therefore a non-null list.
     */
    public List<ActivityEntry> activities;
    /**
     * Set by createFragment on first call, so every later call returns the same fragment instance.
     */
    public Fragment fragment;

    public ActivitiesTab() {
    }

    @Override
    public Fragment createFragment() {
        if (this.fragment == null) {
            this.fragment = new ActivitiesFragment();
        }
        return this.fragment;
    }

    @Override
    public String getName() {
        // Resolves the title through the shared AppInfoHolder.context rather than a fragment
        // context, so the name is available before any fragment has been created.
        return AppInfoHolder.context.getString(R.string.appi_appdata_activity);
    }

    /**
     * Builds its list view once and returns the same RecyclerView from later onCreateView calls.
     * The context captured in onAttach must be set before the adapter is constructed, because the
     * adapter's instance initializer reads it.
     */
    public static class ActivitiesFragment
    extends Fragment {
        public Context context;
        public ActivityAdapter adapter;
        /**
         * Link back to the owning tab, read by the adapter and view holders to reach the
         * activities list. While it is null the list shows no rows.
         */
        public ActivitiesTab parentTab;
        public RecyclerView recyclerView;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            // Setup runs only on the first call. Later calls reuse the stored RecyclerView, so the
            // adapter, theme and item decoration are installed once per fragment instance.
            if (this.recyclerView == null) {
                // The layout's root is itself the RecyclerView. attachToRoot is false because the
                // fragment manager adds the returned view to the container.
                this.recyclerView = (RecyclerView)layoutInflater.inflate(R.layout.appi_appinfo_activities, viewGroup, false);
                // Theming goes through the host's helper, so AppInfoHolder.host must be a
                // FileUriProvider, otherwise this cast throws ClassCastException.
                RecyclerUtils.applyTheme(this.recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);
                // Created here rather than at field initialization because its initializer needs
                // context, which onAttach has set before onCreateView runs.
                this.adapter = new ActivityAdapter();
                this.recyclerView.setAdapter(this.adapter);
                // Half padding between items, full padding at both ends of the list
                this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
                    // Content padding resolved once from the theme attribute when the decoration
                    // is created, not on every layout pass.
                    public final int padding;
                    {
                        this.padding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);
                    }

                    @Override
                    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                        // With a padding of 16, each neighbour gives 8, making a 16 gap between
                        // cards, and the outer edges get the full 16. A view being removed reports
                        // NO_POSITION (-1), matches neither branch and keeps half padding. With a
                        // single item both ends are widened.
                        int position = recyclerView.getChildAdapterPosition(view);
                        // Left and right insets are the full padding for every item, so only the
                        // vertical insets vary by position.
                        rect.right = rect.left = this.padding;
                        rect.bottom = rect.top = this.padding / 2;
                        if (position == 0) {
                            rect.top = this.padding;
                        }
                        if (position == ActivitiesFragment.this.adapter.getItemCount() - 1) {
                            rect.bottom = this.padding;
                        }
                    }
                });
            }
            return this.recyclerView;
        }

        /**
         * Keeps no list of its own and indexes parentTab.activities directly, so adapter positions
         * map one to one onto that list and any change to it must be reported to this adapter to
         * be seen.
         */
        public class ActivityAdapter
        extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {
            public LayoutInflater inflater;
            public PackageManager packageManager;

            {
                // Inflater and PackageManager are taken once from the fragment context.
                // Constructing the adapter before onAttach leaves context null, and these calls
                // would throw NullPointerException.
                this.inflater = LayoutInflater.from(ActivitiesFragment.this.context);
                this.packageManager = ActivitiesFragment.this.context.getPackageManager();
            }

            @Override
            public int getItemCount() {
                // Stays zero when either the tab link or its list is missing, which keeps an
                // unconnected fragment empty instead of failing.
                int count = 0;
                if (ActivitiesFragment.this.parentTab != null) {
                    List<ActivityEntry> list = ActivitiesFragment.this.parentTab.activities;
                    if (list != null) {
                        count = list.size();
                    }
                }
                return count;
            }

            @Override
            public void onBindViewHolder(ActivityViewHolder activityViewHolder, int position) {
                // RecyclerView only binds positions below getItemCount, so the list is non-null
                // whenever this runs.
                ActivityEntry activityEntry = ActivitiesFragment.this.parentTab.activities.get(position);
                ActivityInfo info = activityEntry.info;
                activityViewHolder.activityClass.setText(info.name);
                activityViewHolder.label.setText(info.loadLabel(this.packageManager));
                // A null or empty permission shows as N/A, so the row always has visible text for
                // the dialog and for copying.
                activityViewHolder.permission.setText(TextUtils.isEmpty(info.permission) ? "N/A" : info.permission);
                // No fallback here, unlike permission: a null affinity leaves the row blank.
                activityViewHolder.taskAffinity.setText(info.taskAffinity);
                int softInputMode = info.softInputMode;
                StringBuilder builder = new StringBuilder();
                // Builds a comma-separated description, first from the adjust bits, then from the
                // state bits. Each match appends its label followed by a comma and a space, and
                // the trailing pair is cut off afterwards.
                if (FlagUtils.hasFlag(softInputMode, 48)) {
                    builder.append("Adjust nothing, ");
                }
                if (FlagUtils.hasFlag(softInputMode, 32)) {
                    builder.append("Adjust pan, ");
                }
                if (FlagUtils.hasFlag(softInputMode, 16)) {
                    builder.append("Adjust resize, ");
                }
                // Adjust unspecified is added only when every bit under SOFT_INPUT_MASK_ADJUST is
                // clear. For example, a softInputMode of 0 adds it.
                if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == 0) {
                    builder.append("Adjust unspecified, ");
                }
                // The state is one value taken from the bits under SOFT_INPUT_MASK_STATE, so at
                // most one of the following equality checks matches. A value above 5 adds no state
                // label.
                int softInputState = softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
                if (softInputState == 3) {
                    builder.append("Always hidden, ");
                }
                if (softInputState == 5) {
                    builder.append("Always visible, ");
                }
                if (softInputState == 2) {
                    builder.append("Hidden, ");
                }
                if (softInputState == 4) {
                    builder.append("Visible, ");
                }
                if (softInputState == 1) {
                    builder.append("Unchanged, ");
                }
                if (softInputState == 0) {
                    builder.append("Unspecified, ");
                }
                // Drop the trailing ", "
                if (builder.length() > 2) {
                    // For example, "Hidden, " has length 8, so delete(6, 8) removes the comma and
                    // space and leaves "Hidden". The length check keeps an empty builder
                    // untouched.
                    builder.delete(builder.length() - 2, builder.length());
                }
                String softInputText = builder.toString();
                // The text is empty only when no adjust label matched and the state lay outside 0
                // to 5. N/A then takes its place, so the row is never blank.
                activityViewHolder.softInputMode.setText(softInputText.equals("") ? "N/A" : softInputText);
                String orientation;
                // Each screenOrientation value from -1 to 14 gets a fixed English label. Any other
                // value falls through to N/A.
                switch (info.screenOrientation) {
                    case -1:
                        orientation = "Unspecified";
                        break;
                    case 0:
                        orientation = "Landscape";
                        break;
                    case 1:
                        orientation = "Portrait";
                        break;
                    case 2:
                        orientation = "User";
                        break;
                    case 3:
                        orientation = "Behind";
                        break;
                    case 4:
                        orientation = "Sensor";
                        break;
                    case 5:
                        orientation = "No sensor";
                        break;
                    case 6:
                        orientation = "Sensor landscape";
                        break;
                    case 7:
                        orientation = "Sensor portrait";
                        break;
                    case 8:
                        orientation = "Reverse landscape";
                        break;
                    case 9:
                        orientation = "Reverse portrait";
                        break;
                    case 10:
                        orientation = "Full sensor";
                        break;
                    case 11:
                        orientation = "User landscape";
                        break;
                    case 12:
                        orientation = "User portrait";
                        break;
                    case 13:
                        orientation = "Full user";
                        break;
                    case 14:
                        orientation = "Locked";
                        break;
                    default:
                        orientation = "N/A";
                        break;
                }
                activityViewHolder.orientation.setText(orientation);
                String launchMode;
                // Launch modes 0 to 3 get labels and any other value shows N/A, so the row always
                // has text.
                switch (info.launchMode) {
                    case 0:
                        launchMode = "Multiple";
                        break;
                    case 1:
                        launchMode = "Single top";
                        break;
                    case 2:
                        launchMode = "Single task";
                        break;
                    case 3:
                        launchMode = "Single instance";
                        break;
                    default:
                        launchMode = "N/A";
                        break;
                }
                activityViewHolder.launchMode.setText(launchMode);
                // The button is enabled only for an activity that is both enabled and exported.
                // ActivityInfo.isEnabled also checks the owning application's enabled flag.
                activityViewHolder.launchButton.setEnabled(info.isEnabled() && info.exported);
                // Reading expanded from the entry restores
                // each card's state when a recycled holder is rebound.
                activityViewHolder.detailsContainer.setVisibility(activityEntry.expanded ? View.VISIBLE : View.GONE);
                // Set directly, without animation, so a rebound card shows the final angle at
                // once. The animated turn happens only in onClick.
                activityViewHolder.arrow.setRotation(activityEntry.expanded ? 180.0f : 0.0f);
            }

            @Override
            public ActivityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                // Inflated without attaching, because RecyclerView adds item views itself.
                View view = this.inflater.inflate(R.layout.appi_item_appinfo_activity, viewGroup, false);
                return new ActivityViewHolder(view);
            }

            /**
             * Acts as the click and long-click listener for the header, each detail row and the
             * launch button. Handlers tell the source apart by comparing the clicked view with
             * these fields by reference.
             */
            public class ActivityViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener {
                public TextView activityClass;
                public View detailsContainer;
                public ImageView arrow;
                public View headContainer;
                public TextView label;
                public View labelRow;
                public View launchButton;
                public TextView launchMode;
                public View launchModeRow;
                public TextView orientation;
                public View orientationRow;
                public TextView permission;
                public View permissionRow;
                public TextView taskAffinity;
                public View taskAffinityRow;
                public TextView softInputMode;
                public View softInputRow;

                public ActivityViewHolder(View view) {
                    super(view);
                    this.detailsContainer = view.findViewById(R.id.details_container);
                    this.headContainer = view.findViewById(R.id.head_container);
                    this.arrow = (ImageView)view.findViewById(R.id.arrow);
                    this.headContainer.setOnClickListener((View.OnClickListener)this);
                    this.headContainer.setOnLongClickListener((View.OnLongClickListener)this);
                    this.activityClass = view.findViewById(R.id.activity_class);
                    this.label = view.findViewById(R.id.label);
                    // Each detail row is taken as the value TextView's parent, so the listeners
                    // cover the whole row and the layout must wrap each value in its own row view.
                    this.labelRow = (View)this.label.getParent();
                    this.labelRow.setOnClickListener((View.OnClickListener)this);
                    this.labelRow.setOnLongClickListener((View.OnLongClickListener)this);
                    this.permission = view.findViewById(R.id.permission);
                    this.permissionRow = (View)this.permission.getParent();
                    this.permissionRow.setOnClickListener((View.OnClickListener)this);
                    this.permissionRow.setOnLongClickListener((View.OnLongClickListener)this);
                    this.taskAffinity = view.findViewById(R.id.task_affinity);
                    this.taskAffinityRow = (View)this.taskAffinity.getParent();
                    this.taskAffinityRow.setOnClickListener((View.OnClickListener)this);
                    this.taskAffinityRow.setOnLongClickListener((View.OnLongClickListener)this);
                    this.softInputMode = view.findViewById(R.id.soft_input_mode);
                    this.softInputRow = (View)this.softInputMode.getParent();
                    this.softInputRow.setOnClickListener((View.OnClickListener)this);
                    this.softInputRow.setOnLongClickListener((View.OnLongClickListener)this);
                    this.orientation = view.findViewById(R.id.orientation);
                    this.orientationRow = (View)this.orientation.getParent();
                    this.orientationRow.setOnClickListener((View.OnClickListener)this);
                    this.orientationRow.setOnLongClickListener((View.OnLongClickListener)this);
                    this.launchMode = view.findViewById(R.id.launch_mode);
                    this.launchModeRow = (View)this.launchMode.getParent();
                    this.launchModeRow.setOnClickListener((View.OnClickListener)this);
                    this.launchModeRow.setOnLongClickListener((View.OnLongClickListener)this);
                    // The launch button gets only a click listener, so onLongClick never receives
                    // it.
                    this.launchButton = view.findViewById(R.id.launch);
                    this.launchButton.setOnClickListener((View.OnClickListener)this);
                }

                // Shows the clicked value as title and the field's description as message
                public void showDialog(String title, int descriptionRes) {
                    // Builds the dialog on the fragment context, then hands the shown dialog to
                    // the host helper; styling is applied after show() returns the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivitiesFragment.this.context);
                    builder.setTitle(title);
                    builder.setMessage(builder.getContext().getText(descriptionRes));
                    // OK is used as the negative button with no listener, so it only dismisses the
                    // dialog.
                    builder.setNegativeButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.show();
                    ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                }

                @Override
                public void onClick(View view) {
                    StringBuilder builder;
                    // The holder's current adapter position indexes the same list that
                    // onBindViewHolder reads, so the entry matches the tapped card.
                    int position = this.getAdapterPosition();
                    ActivityEntry activityEntry = ActivitiesFragment.this.parentTab.activities.get(position);
                    if (view == this.launchButton) {
                        // Launches by explicit component. Any exception from startActivity, such
                        // as a missing activity or a permission refusal, becomes a short toast
                        // instead of a crash.
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(activityEntry.component);
                            ActivitiesFragment.this.context.startActivity(intent);
                        }
                        catch (Exception exception) {
                            Toast.makeText(ActivitiesFragment.this.context, R.string.appi_unable_to_start, Toast.LENGTH_SHORT).show();
                        }
                    } else if (view == this.headContainer) {
                        // The view variable is reused to point at the arrow. Only the arrow
                        // animates, while the details panel switches instantly.
                        view = this.arrow;
                        // Both choices read the state before it is flipped. expanded true gives 0
                        // degrees and 8 (GONE), and false gives 180 degrees and 0 (VISIBLE).
                        float rotation = activityEntry.expanded ? 0.0f : 180.0f;
                        view.animate().rotation(rotation).start();
                        int visibility = activityEntry.expanded ? 8 : 0;
                        this.detailsContainer.setVisibility(visibility);
                        // Flipped last so the two choices above still see the old state. A later
                        // bind of a recycled holder reads this new value.
                        activityEntry.expanded ^= true;
                    } else if (view == this.labelRow) {
                        // Each detail row builds a title of the form "label: value" from its
                        // string resource and the shown text, then pairs it with that field's
                        // description resource.
                        builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(ActivitiesFragment.this.context, R.string.appi_label, builder, ": ");
                        builder.append(this.label.getText());
                        this.showDialog(builder.toString(), R.string.appi_activity_label_description);
                    } else if (view == this.permissionRow) {
                        builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(ActivitiesFragment.this.context, R.string.appi_permission, builder, ": ");
                        builder.append(this.permission.getText());
                        this.showDialog(builder.toString(), R.string.appi_activity_permission_description);
                    } else if (view == this.taskAffinityRow) {
                        builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(ActivitiesFragment.this.context, R.string.appi_task_affinity, builder, ": ");
                        builder.append(this.taskAffinity.getText());
                        this.showDialog(builder.toString(), R.string.appi_activity_task_affinity_description);
                    } else if (view == this.softInputRow) {
                        builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(ActivitiesFragment.this.context, R.string.appi_soft_input_mode, builder, ": ");
                        builder.append(this.softInputMode.getText());
                        this.showDialog(builder.toString(), R.string.appi_activity_soft_input_mode_description);
                    } else if (view == this.orientationRow) {
                        builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(ActivitiesFragment.this.context, R.string.appi_orientation, builder, ": ");
                        builder.append(this.orientation.getText());
                        this.showDialog(builder.toString(), R.string.appi_activity_orientation_description);
                    } else if (view == this.launchModeRow) {
                        builder = new StringBuilder();
                        AppInfoUtils.appendStringResource(ActivitiesFragment.this.context, R.string.appi_launch_mode, builder, ": ");
                        builder.append(this.launchMode.getText());
                        this.showDialog(builder.toString(), R.string.appi_activity_launch_mode_description);
                    }
                }

                @Override
                public boolean onLongClick(View view) {
                    Context context;
                    TextView textView;
                    // Each handled view copies its own TextView's text with the toast flag set and
                    // consumes the event. The header copies the activity class name.
                    if (view == this.headContainer) {
                        context = ActivitiesFragment.this.context;
                        textView = this.activityClass;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    } else if (view == this.labelRow) {
                        context = ActivitiesFragment.this.context;
                        textView = this.label;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    } else if (view == this.permissionRow) {
                        context = ActivitiesFragment.this.context;
                        textView = this.permission;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    } else if (view == this.taskAffinityRow) {
                        context = ActivitiesFragment.this.context;
                        textView = this.taskAffinity;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    } else if (view == this.softInputRow) {
                        context = ActivitiesFragment.this.context;
                        textView = this.softInputMode;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    } else if (view == this.orientationRow) {
                        context = ActivitiesFragment.this.context;
                        textView = this.orientation;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    } else {
                        // A view not listed above returns false, so the long press is not
                        // consumed.
                        if (view != this.launchModeRow) {
                            return false;
                        }
                        context = ActivitiesFragment.this.context;
                        textView = this.launchMode;
                        AppInfoUtils.copyTextToClipboard(textView, context, true);
                    }
                    return true;
                }
            }
        }

    }

    /**
     * Per-activity row state. The component is fixed at construction, and expanded is the only
     * mutable field; it lives here rather than in the holder, so it survives view recycling.
     */
    public static class ActivityEntry {
        public final ComponentName component;
        public boolean expanded = false;
        public final ActivityInfo info;

        public ActivityEntry(ActivityInfo activityInfo) {
            this.info = activityInfo;
            // Built from the activity's own packageName and class name, so the launch intent
            // targets exactly this activity.
            this.component = new ComponentName(activityInfo.packageName, activityInfo.name);
        }
    }

}

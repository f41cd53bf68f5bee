/*
 * Shows the apps that can open a file and launches the one the user picks. onCreate reads the
 * intent to launch, the file extension and a force-MIME flag from its own intent's extras, then
 * hands the list-building work to ChooserTask on a background executor. collectApps filters
 * ResolveInfo results into appList, which AppAdapter renders with a radio button on selectedIndex.
 * openWithRunner records the choice in RunnerDatabase unless forceMimeType is set, grants the
 * target URI access, starts it and finishes this activity.
 */
package com.velvonor.file.explorer.file.runner;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.actions.ViewActionClickListener;
import app.ui.AppBaseActivity;
import chooser.ChooserTask;
import androidx.core.content.ContextCompat;
import app.concurrent.BackgroundExecutor;
import app.files.PermissionSdkLevels;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileRunnerChooserActivity extends AppBaseActivity {

    public PackageManager packageManager;
    public final List<AppInfo> appList = new ArrayList<>();
    /**
     * Index into appList of the checked row; the adapter and getSelectedComponent both read it, so
     * it must be kept within range of appList.
     */
    public int selectedIndex = 0;
    public Intent starterIntent;
    public String extension;
    public AppAdapter adapter;
    /**
     * When true, openWithRunner skips writing open history for the extension.
     */
    public boolean forceMimeType = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent serviceIntent = getIntent();
        if (serviceIntent == null) {
            showNoAppAndFinish();
            return;
        }
        // The intent that will finally be launched; without it there is nothing to open, so the
        // activity shows a toast and closes.
        this.starterIntent = serviceIntent.getParcelableExtra("key_starter");
        if (starterIntent == null) {
            showNoAppAndFinish();
            return;
        }

        this.packageManager = getPackageManager();
        if (packageManager == null) {
            showNoAppAndFinish();
            return;
        }

        this.extension = serviceIntent.getStringExtra("key_extension");
        this.forceMimeType = serviceIntent.getBooleanExtra("key_force_mime_type", false);

        // onCreate returns with appList still empty; the app list is filled off the main thread.
        BackgroundExecutor.execute(new ChooserTask(this, 0));

    }

    public final void showNoAppAndFinish() {
        Toast.makeText(this, R.string.toast_no_application, Toast.LENGTH_SHORT).show();
        finish();
    }

    public static final int NO_FLAGS = 0;

    /**
     * Appends to appList rather than replacing it, tagging each entry with the given action. Since
     * AppInfo equality compares only the component, the same activity seen again under another
     * action is skipped, and the first action wins.
     */
    public final void collectApps(List<ResolveInfo> intentQueryActivities, String action) {

        for (ResolveInfo resolveInfo : intentQueryActivities) {
            if (resolveInfo.activityInfo != null
                    && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)
                    && !TextUtils.isEmpty(resolveInfo.activityInfo.name)
                    && resolveInfo.activityInfo.exported
                    && resolveInfo.activityInfo.isEnabled()) {

                // An activity guarded by a permission is kept only if this app holds that
                // permission.
                if (resolveInfo.activityInfo.permission != null) {
                    // If we don't have sufficient permission - then we won't add the
                    // file runner

                    boolean isPermissionAvailable = true;

                    // Permissions introduced after the running platform version are not checked
                    Integer minSdk = PermissionSdkLevels.minSdkLevels.getOrDefault(resolveInfo.activityInfo.permission, null);
                    // A permission whose recorded minimum SDK is above the running platform skips
                    // the check and the entry is kept; a permission with no recorded level is
                    // always checked.
                    if (minSdk == null || Build.VERSION.SDK_INT >= minSdk) {
                        // On this manufacturer both the app op and the runtime permission must
                        // pass; if the permission maps to no app op, isPermissionAvailable stays
                        // true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                            // On Xiaomi devices the app op must be allowed and the permission granted
                            String opStr = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                opStr = AppOpsManager.permissionToOp(resolveInfo.activityInfo.permission);
                            }
                            if (opStr != null) {
                                int mode;
                                try {
                                    int uid = Process.myUid();
                                    mode = ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).noteOp(
                                            opStr,
                                            uid,
                                            getPackageName()
                                    );
                                } catch (SecurityException e) {
                                    // A refused noteOp counts as errored, so the entry is dropped.
                                    mode = AppOpsManager.MODE_ERRORED;
                                }
                                isPermissionAvailable = mode == AppOpsManager.MODE_ALLOWED &&
                                        ContextCompat.checkSelfPermission(this, resolveInfo.activityInfo.permission) == PackageManager.PERMISSION_GRANTED;
                            }

                        } else {
                            // Starts as denied so that a check which throws drops the entry.
                            int checkResult = PackageManager.PERMISSION_DENIED;
                            try {
                                checkResult = ContextCompat.checkSelfPermission(this, resolveInfo.activityInfo.permission);
                            } catch (RuntimeException ignore) {
                            }
                            isPermissionAvailable = checkResult == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (!isPermissionAvailable) continue;
                }
                final AppInfo appInfo = new AppInfo();
                appInfo.action = action;
                // Label or icon loading can throw; an empty label, a null icon or any exception
                // skips the entry silently.
                try {
                    appInfo.label = resolveInfo.loadLabel(packageManager);
                    if (TextUtils.isEmpty(appInfo.label)) {
                        continue;
                    }
                    appInfo.icon = resolveInfo.loadIcon(packageManager);
                    if (appInfo.icon == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                appInfo.component = new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name
                );
                // Linear search using AppInfo.equals, so duplicate components are dropped.
                if (appList.contains(appInfo)) continue;
                appList.add(appInfo);
            }

        }

    }

    /**
     * Throws if selectedIndex is outside appList; callers should test isSelectionOutOfRange first.
     */
    public final ComponentName getSelectedComponent() {
        return appList.get(selectedIndex).component;
    }

    public final boolean isSelectionOutOfRange() {
        // Also true for an empty list, since index 0 is not below size 0.
        return selectedIndex < 0 || selectedIndex >= appList.size();
    }

    public final void openWithRunner(ComponentName component) {

        if (!forceMimeType &&
                !TextUtils.isEmpty(extension) && component != null) {
            // Opens the shared database for this block; the finally releases it even if the query
            // or write throws.
            RunnerDatabase.acquire();

            // Looks up the history row for this extension and flattened component name.
            try (@SuppressLint("Recycle") Cursor cursor = RunnerDatabase.database.query(RunnerDatabase.DbHelper.TABLE, null,
                    "extension = ? AND " + "cn = ? ", new String[]{extension, component.flattenToString()}, null, null, null
            )) {

                ContentValues values = new ContentValues();
                values.put(RunnerDatabase.DbHelper.COL_EXTENSION, extension);
                values.put(RunnerDatabase.DbHelper.COL_COMPONENT_NAME, component.flattenToString());
                values.put(RunnerDatabase.DbHelper.COL_LAST_OPEN_TIME, System.currentTimeMillis());

                // An existing row is updated in place, e.g. open_count 3 becomes 4 with
                // last_open_time set to now; otherwise a new row starts at 1.
                if (cursor.moveToFirst()) {
                    final long lastOpen = cursor.getLong(cursor.getColumnIndex(RunnerDatabase.DbHelper.COL_LAST_OPEN_TIME));
                    values.put(RunnerDatabase.DbHelper.COL_OPEN_COUNT, cursor.getInt(cursor.getColumnIndex(RunnerDatabase.DbHelper.COL_OPEN_COUNT)) + 1);
                    final long _id = cursor.getLong(cursor.getColumnIndex(RunnerDatabase.DbHelper._ID));
                    RunnerDatabase.database.update(RunnerDatabase.DbHelper.TABLE, values, RunnerDatabase.DbHelper._ID + " = ? ", new String[]{String.valueOf(_id)});
                } else {
                    values.put(RunnerDatabase.DbHelper.COL_OPEN_COUNT, 1);
                    RunnerDatabase.database.insert(RunnerDatabase.DbHelper.TABLE, "", values);
                }
            } finally {
                RunnerDatabase.release();
            }
        }
        starterIntent.setComponent(component);
        // The activity is started from this chooser, which finishes right after, so it gets its
        // own task.
        starterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Uri dataUri = starterIntent.getData();
        if (dataUri != null) {
            try {
                // Gives the chosen package read and write access to the data URI; a failed grant
                // is ignored and the launch is still attempted.
                int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                grantUriPermission(component.getPackageName(), dataUri, modeFlags);
            } catch (SecurityException e) {
            }
        }
        try {
            startActivity(starterIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.cant_open_app, Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    /**
     * One runnable activity in the list; equality and hash use only the component, so label, icon
     * and action do not affect duplicate detection.
     */
    public static class AppInfo {
        /**
         * This is to uniquely identify the activity represented by this
         * object.
         */
        public ComponentName component;
        public CharSequence label;
        public Drawable icon;
        public String action;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AppInfo appInfo)) return false;
            return Objects.equals(component, appInfo.component);
        }

        @Override
        public int hashCode() {
            return component.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return "FileRunnerApp{" + "cn=" + component + ", label=" + label + ", icon=" + icon + ", action='" + action + '\'' + '}';
        }
    }

    /**
     * Row view for one app; clicks are forwarded to ViewActionClickListener with this holder.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public final FileRunnerChooserActivity outer = FileRunnerChooserActivity.this;

        public TextView labelView;
        public RadioButton radioButton;
        public ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
            radioButton = itemView.findViewById(R.id.radio_button);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new ViewActionClickListener(AppViewHolder.this, 2));

        }

    }

    public class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        public LayoutInflater inflater = LayoutInflater.from(FileRunnerChooserActivity.this);

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType
        ) {
            final View view = inflater.inflate(R.layout.item_file_runner, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(
                @NonNull AppViewHolder holder, int position
        ) {
            final AppInfo data = appList.get(position);
            // Only the row at selectedIndex shows as checked, so changing the selection needs a
            // rebind to update the radio buttons.
            holder.radioButton.setChecked(position == selectedIndex);
            holder.labelView.setText(data.label);
            holder.iconView.setImageDrawable(data.icon);
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }
    }

}

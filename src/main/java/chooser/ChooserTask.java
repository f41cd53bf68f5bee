/*
 * Runnable whose kind picks one step in choosing an app to open a file. Kind 0 checks for a saved
 * default app, and if one still works it opens the file with it. Otherwise it fills and sorts the
 * activity's shared appList from VIEW and EDIT matches. It then posts either a direct open, a kind
 * 1 task or a kind 2 task to the UI thread. Kind 1 reports that no app is available; any other
 * kind shows a dialog whose adapter reads the sorted appList.
 */
package chooser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.actions.ViewActionClickListener;
import app.ui.actions.ViewClickDispatcher;

import app.util.UiUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.file.runner.RunnerAppComparator;
import com.velvonor.file.explorer.file.runner.RunnerDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChooserTask implements Runnable {

    /**
     * 0 resolves and sorts, 1 reports no app, any other value builds the dialog.
     */
    public final int kind;

    public final FileRunnerChooserActivity activity;

    public ChooserTask(FileRunnerChooserActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int whichBtn = this.kind;
        ComponentName component = null;
        switch (whichBtn) {
            case 0:
                FileRunnerChooserActivity activity = this.activity;
                // The saved default is skipped when a MIME type is forced or the file has no
                // extension.
                if (!activity.forceMimeType && !TextUtils.isEmpty(activity.extension)) {
                    String extension = activity.extension;
                    ComponentName defaultRunner = null;
                    if (!TextUtils.isEmpty(extension)) {
                        // Every database read is bracketed by acquire and release; release sits in
                        // finally so it runs even if the query throws.
                        RunnerDatabase.acquire();
                        try (Cursor cursor = RunnerDatabase.database.query("default_runner",
                                null, "extension = ?", new String[]{extension}, null, null, null)) {
                            if (cursor.moveToFirst()) {
                                // Only the first matching row is read; a malformed stored name
                                // makes unflattenFromString return null, which falls through to
                                // the full list.
                                defaultRunner = ComponentName.unflattenFromString(cursor.getString(cursor.getColumnIndex("cn")));
                            }
                        } finally {
                            RunnerDatabase.release();
                        }
                    }
                    if (defaultRunner != null) {
                        // The activity's intent is copied so the action and component changes here
                        // do not touch the original. The default is kept if either VIEW or EDIT
                        // still resolves to it.
                        Intent intent = new Intent(activity.starterIntent);
                        intent.setComponent(defaultRunner);
                        intent.setAction("android.intent.action.VIEW");
                        List<ResolveInfo> list = activity.packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.isEmpty()) {
                            intent.setAction("android.intent.action.EDIT");
                            list = activity.packageManager.queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                            if (list.isEmpty()) {
                                // The saved default runner can no longer open this file type
                                RunnerDatabase.setDefaultRunner(activity.extension, null);
                            }
                        }
                        // component stays null unless one of the two queries found the saved app.
                        if (!list.isEmpty()) {
                            component = defaultRunner;
                        }
                    }
                }
                // Nothing further happens when UiUtils.isActivityGone reports the activity as
                // gone.
                if (!UiUtils.isActivityGone(activity)) {
                    if (component != null) {
                        // component is reassigned above, so a final copy is needed for the lambda
                        // to capture it.
                        final ComponentName defaultComponent = component;
                        activity.runOnUiThread(() -> activity.openWithRunner(defaultComponent));
                    } else {
                        // Cleared first so running kind 0 again does not stack entries from an
                        // earlier run.
                        activity.appList.clear();
                        Intent intent = new Intent(activity.starterIntent);
                        intent.setAction("android.intent.action.VIEW");
                        // Matches for both actions go to collectApps, each with the action name it
                        // came from.
                        activity.collectApps(activity.packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY),
                                "android.intent.action.VIEW");
                        intent.setAction("android.intent.action.EDIT");
                        activity.collectApps(activity.packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY),
                                "android.intent.action.EDIT");
                        // With no candidates at all, the no-app step is posted to the UI thread
                        // and the task ends.
                        if (activity.appList.isEmpty()) {
                            activity.runOnUiThread(new ChooserTask(activity, 1));
                            return;
                        }
                        if (!UiUtils.isActivityGone(activity)) {
                            // A single candidate is opened directly, with no dialog.
                            if (activity.appList.size() == 1) {
                                activity.runOnUiThread(() -> activity.openWithRunner(activity.appList.get(0).component));
                                return;
                            }
                            String extension = activity.extension;
                            Map<ComponentName, RunnerDatabase.OpenData> openDataList;
                            if (TextUtils.isEmpty(extension)) {
                                openDataList = Collections.emptyMap();
                            } else {
                                RunnerDatabase.acquire();
                                HashMap<ComponentName, RunnerDatabase.OpenData> found = new HashMap<>();
                                // Opening history for this extension, keyed by component; a later
                                // row for the same component replaces the earlier one in the map.
                                try (Cursor cursor = RunnerDatabase.database.query("file_runner",
                                        new String[]{"cn", "last_open_time", "open_count"},
                                        "extension = ? ", new String[]{extension}, null, null, null)) {
                                    if (cursor.moveToFirst()) {
                                        int cnIndex = cursor.getColumnIndex("cn");
                                        int lastOpenTimeIndex = cursor.getColumnIndex("last_open_time");
                                        int openCountIndex = cursor.getColumnIndex("open_count");
                                        do {
                                            RunnerDatabase.OpenData openData = new RunnerDatabase.OpenData();
                                            openData.extension = extension;
                                            openData.component = ComponentName.unflattenFromString(cursor.getString(cnIndex));
                                            openData.openCount = cursor.getInt(openCountIndex);
                                            openData.lastOpenTime = cursor.getLong(lastOpenTimeIndex);
                                            found.put(openData.component, openData);
                                        } while (cursor.moveToNext());
                                    }
                                } finally {
                                    RunnerDatabase.release();
                                }
                                openDataList = found;
                            }
                            // History orders the list only when no MIME type is forced and history
                            // exists. Otherwise the app's own comparator is used.
                            if (activity.forceMimeType || openDataList.isEmpty()) {
                                Collections.sort(activity.appList, new RunnerAppComparator(activity));
                            } else {
                                Collections.sort(activity.appList, new RunnerComparator(openDataList, 0));
                            }
                            // The dialog is posted only after sorting, so the adapter reads the
                            // list in its final order.
                            activity.runOnUiThread(new ChooserTask(activity, 2));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FileRunnerChooserActivity activity2 = this.activity;
                int i = FileRunnerChooserActivity.NO_FLAGS;
                // Reached through runOnUiThread when appList came out empty.
                activity2.showNoAppAndFinish();
                return;
            default:
                FileRunnerChooserActivity activity3 = this.activity;
                int i2 = FileRunnerChooserActivity.NO_FLAGS;
                // A dialog needs a live window, so nothing is shown once the activity is finishing
                // or destroyed.
                if (!activity3.isFinishing() && !activity3.isDestroyed()) {
                    View view = LayoutInflater.from(activity3).inflate(R.layout.dialog_file_runner_chooser, null);
                    RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity3, RecyclerView.VERTICAL, false));
                    // The adapter is also stored on the activity, where other code can reach it.
                    recyclerView.setAdapter(activity3.adapter = activity3.new AppAdapter());
                    // Posted so that the scroll to the preselected row runs after the list has
                    // been laid out.
                    view.post(() -> recyclerView.scrollToPosition(activity3.selectedIndex));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity3);
                    builder.setTitle(R.string.file_runner_chooser_open_with);
                    builder.setView(view);
                    // Dismissing the dialog finishes the activity as well.
                    builder.setOnDismissListener(new ChooserDismissListener(activity3));
                    // A forced MIME type gives one Open button; otherwise the user chooses between
                    // opening once and always.
                    if (activity3.forceMimeType) {
                        // Null builder listeners, replaced on the buttons after show(), keep a
                        // click from dismissing the dialog on its own; getButton only returns the
                        // buttons once the dialog is shown.
                        builder.setPositiveButton(R.string.menu_open, null);
                    } else {
                        builder.setPositiveButton(R.string.open_once, null);
                        builder.setNegativeButton(R.string.always, null);
                    }
                    AlertDialog alertDialog = builder.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ViewClickDispatcher(activity3, 3));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ViewActionClickListener(activity3, 1));
                    return;
                }
                return;
        }
    }
}

/*
 * Shows the progress of one background task, found by its id, as a non-cancelable alert with
 * cancel and hide buttons. showDialog passes the title, id and a ProgressInfo as arguments and
 * tags the fragment "TPDialog" plus the id, which is the tag findDialog looks up. onCreateDialog
 * builds the views and draws the latest progress, updateProgress redraws them, and the snapshot
 * survives recreation through saved state. While the dialog exists, its id sits in activeTaskIds
 * and the floating task entry is removed. On dismiss, a task still in TaskStore is handed back to
 * FloatingTaskManager.
 */
package app.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.velvonor.file.explorer.R;

import app.ui.BaseActivity;
import app.ui.DialogFragmentBase;
import app.floating.AddTaskRunnable;
import app.floating.FloatingTaskManager;
import app.imageviewer.ButtonClickListener;
import app.listener.DialogClickListener;
import app.tasks.TaskStore;
import app.ui.actions.ViewActionClickListener;
import app.util.Checks;
import app.concurrent.BackgroundExecutor;
import settings.DialogShowListener;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ProgressDialog extends DialogFragmentBase {
    /**
     * Ids of tasks with a live dialog, added in onCreate and removed in onDestroy. Access is
     * guarded by locking the set itself.
     */
    public static final Set<Long> activeTaskIds = new HashSet<Long>();

    /**
     * Holds the same literal that showDialog writes.
     */
    private static final String KEY_TASK_ID = "extra.task_id";

    /**
     * Null until onCreateDialog inflates the layout; while it is null, updateProgress only stores
     * the snapshot.
     */
    public View contentView;

    public TextView taskNameText;
    public TextView totalProgressInfoText;

    public TextView fromText;
    public TextView toText;

    public TextView currentNameText;
    public TextView currentPercentText;
    public ProgressBar currentProgressBar;

    public TextView totalCountText;
    public TextView totalPercentText;
    public ProgressBar totalProgressBar;

    public TextView leftTimeText;
    public TextView speedText;

    public TextView messageText;

    /**
     * Latest snapshot drawn; it is saved in onSaveInstanceState and read back in onCreateDialog.
     */
    public ProgressInfo progressInfo;

    public long taskId;

    public Runnable dismissCallback;
    /**
     * Set by close when the fragment manager has already saved its state, since dismissing at that
     * point would throw. onResume then finishes the dismissal.
     */
    public boolean dismissOnResume = false;

    /**
     * Uses the same tag as showDialog. activity must be a BaseActivity, and the result is null
     * when no such dialog exists.
     */
    public static ProgressDialog findDialog(Activity activity, long taskId) {
        return (ProgressDialog) (((BaseActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("TPDialog" + taskId));
    }

    /**
     * Returns null without showing anything once the manager's state is saved, because committing
     * the show then would throw. Callers must handle that null.
     */
    public static ProgressDialog showDialog(
            Activity activity, String dialogTitle, long taskId, ProgressInfo progressInfo) {
        FragmentManager fm = ((BaseActivity) activity).getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString("extra.title", dialogTitle);
        args.putLong("extra.task_id", taskId);
        args.putParcelable("extra.progress", progressInfo);
        dialog.setArguments(args);
        String tag = "TPDialog" + taskId;
        dialog.show(fm, tag);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the fragment and the builder refuse cancel, so back presses and outside taps don't
        // close the dialog; only the buttons do.
        setCancelable(false);
        Context context = requireContext();
        String title = requireArguments().getString("extra.title");
        String negativeButton = context.getString(R.string.cancel);
        ButtonClickListener cancel = new ButtonClickListener(this, 3);

        contentView = getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
        taskNameText = contentView.findViewById(R.id.task_name);
        totalProgressInfoText = contentView.findViewById(R.id.total_progress_info);

        fromText = contentView.findViewById(R.id.from);
        toText = contentView.findViewById(R.id.to);

        currentNameText = contentView.findViewById(R.id.current_name);
        currentPercentText = contentView.findViewById(R.id.current_percent);
        currentProgressBar = contentView.findViewById(R.id.pb_current);

        totalCountText = contentView.findViewById(R.id.total_progress_count);
        totalPercentText = contentView.findViewById(R.id.total_percent);
        totalProgressBar = contentView.findViewById(R.id.pb_total);

        leftTimeText = contentView.findViewById(R.id.left_time);
        speedText = contentView.findViewById(R.id.speed);

        messageText = contentView.findViewById(R.id.message);

        // The positive button is labelled hide here; showFailure later relabels it retry.
        DialogClickListener positive = new DialogClickListener(this, 7);
        String positiveButton = context.getString(R.string.hide);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(null);
        builder.setCancelable(false);
        // An empty label leaves that button out, and an empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(positiveButton, positive);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, cancel);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (contentView != null) {
            builder.setView(contentView);
        }

        Dialog dialog = builder.create();
        // Saved state wins over arguments, so a recreated dialog shows the last progress rather
        // than the progress it was first shown with.
        if (savedInstanceState != null) {
            progressInfo = savedInstanceState.getParcelable("extra.progress");
        } else {
            progressInfo = requireArguments().getParcelable("extra.progress");
        }
        if (progressInfo != null) {
            updateProgress(progressInfo);
        }
        dialog.setOnShowListener(new DialogShowListener(dialog, 1));
        return dialog;
    }

    /**
     * Closes the dialog, showing message first when there is one, then runs after (may be null).
     * Once the state is saved the dialog closes on its next resume instead.
     */
    public void close(String message, Runnable after) {
        Context context = getContext();
        if (!TextUtils.isEmpty(message) && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        // When the fragment is not added, the dismissal is skipped. after still runs right away,
        // even when the dismissal is only deferred.
        if (isAdded()) {
            if (getParentFragmentManager().isStateSaved()) {
                dismissOnResume = true;
            } else {
                dismiss();
            }
        }
        if (after != null) {
            after.run();
        }
    }

    /**
     * Touches views directly, so it must follow onCreateDialog. Setting the positive button's own
     * click listener replaces the dialog's handler, so tapping it runs retry and the dialog stays
     * open instead of hiding.
     */
    public void showFailure(String message, Runnable retry) {
        speedText.setText(null);
        leftTimeText.setTextColor(Color.RED);
        leftTimeText.setText(R.string.failed);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            Button yes = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            yes.setText(R.string.action_retry);
            yes.setOnClickListener(new ViewActionClickListener(retry, 8));
        }
    }

    /**
     * Stores progress first, so a snapshot given before the views exist is still saved and drawn
     * later. from and to must be non-null, since both are tested for a trailing slash, which is
     * added when missing.
     */
    public void updateProgress(ProgressInfo progress) {
        progressInfo = progress;
        if (contentView == null) {
            return;
        }
        Objects.toString(progress);
        String totalLength = Checks.formatSize(progress.totalLength);
        taskNameText.setText(getString(R.string.name) + ": " + progress.taskName);
        fromText.setText(getString(R.string.from) + ": " + progress.from +
                (progress.from.endsWith("/") ? "" : "/"));
        toText.setText(getString(R.string.to) + ": " + progress.to +
                (progress.to.endsWith("/") ? "" : "/"));
        currentNameText.setText(getString(R.string.current) + ": " +
                (TextUtils.isEmpty(progress.currentName) ? "" : progress.currentName));
        // Truncated percent: 512 of 2048 bytes gives 0.25 × 100 = 25. A zero length divides as
        // float, giving 0 for 0/0 (NaN casts to 0) and Integer.MAX_VALUE otherwise.
        int percentCurrent = (int) (progress.currentProgress * 1.0F / progress.currentLength * 100);
        currentPercentText.setText(percentCurrent + "%");
        currentProgressBar.setProgress(percentCurrent);

        totalCountText.setText(getString(R.string.total) + ": " + progress.currentCount + "/" + progress.totalCount);
        totalProgressBar.setMax(100);
        int percentTotal = (int) (progress.totalProgress * 1.0F / progress.totalLength * 100);
        totalPercentText.setText(percentTotal + "%");
        totalProgressBar.setProgress(percentTotal);
        String size = Checks.formatSize(progress.totalProgress);
        totalProgressInfoText.setText(getString(R.string.progress) + ": " + size + " / " + totalLength);
        // Status 0, the ProgressInfo default, is checked before completion; after that, equal done
        // and total bytes show the nearly-done text.
        if (progress.status == 0) {
            leftTimeText.setText(R.string.calulating);
            speedText.setText(null);
        } else if (progress.totalProgress == progress.totalLength) {
            leftTimeText.setText(R.string.will_done);
            speedText.setText(null);
        } else {
            if (progress.speed == 0) {
                leftTimeText.setText(getString(R.string.left_time) + ": " + getString(R.string.calulating));
            } else {
                // leftTime is split as seconds: 3725 gives 1 hour with 125 left, then 2 minutes
                // and 5 seconds, shown as 01:02:05. 100 hours or more prints three hour digits.
                long total = progress.leftTime;
                long hour = total / 60 / 60;
                total -= hour * 60 * 60;
                long min = total / 60;
                total -= min * 60;
                leftTimeText.setText(
                        getString(R.string.left_time) + ": " +
                                (hour < 10 ? "0" : "") + hour + ":" +
                                (min < 10 ? "0" : "") + min + ":" +
                                (total < 10 ? "0" : "") + total);
            }
            // Speed is shown in both branches, even while the time reads calculating.
            speedText.setText(Checks.formatSize(progress.speed) + "/s");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = requireArguments().getLong(KEY_TASK_ID);
        synchronized (activeTaskIds) {
            activeTaskIds.add(taskId);
        }
        // Drops the floating entry for this id so the task is not shown in two places; onDismiss
        // hands it back.
        FloatingTaskManager.getInstance().removeTask(taskId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (activeTaskIds) {
            activeTaskIds.remove(taskId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a dismissal that close deferred.
        if (dismissOnResume) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the argument, which onCreateDialog prefers when restoring.
        outState.putParcelable("extra.progress", progressInfo);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The id and progress are captured before the hand-off. Only the TaskStore lookup runs
        // under the manager's lock; the add itself builds views, so it is posted to the main thread.
        FloatingTaskManager manager = FloatingTaskManager.getInstance();
        long id = taskId;
        ProgressInfo info = progressInfo;
        synchronized (manager) {
            // Hand the still running task back to the floating task manager
            if (TaskStore.find(id) != null) {
                BackgroundExecutor.post(new AddTaskRunnable(manager, id, info));
            }
        }
        // Runs after the hand-off is posted, whether or not the task was still found.
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }
}

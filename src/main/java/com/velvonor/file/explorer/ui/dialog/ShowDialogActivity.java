package com.velvonor.file.explorer.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.progress.ProgressDialog;
import app.progress.ProgressInfo;
import app.task.BackgroundTask;
import app.ui.BaseActivity;

/**
 * A see-through activity that shows a task's progress dialog from outside the main screen (a tap
 * on its floating card); it finishes when the dialog goes away.
 */
public class ShowDialogActivity extends BaseActivity {
    private static final String EXTRA_TASK_ID = "extra.task_id";
    private static final String EXTRA_PROGRESS = "extra.progress";

    public static Intent newIntent(Context context, long taskId, ProgressInfo progressInfo) {
        return new Intent(context, ShowDialogActivity.class)
                .putExtra(EXTRA_TASK_ID, taskId)
                .putExtra(EXTRA_PROGRESS, progressInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long taskId = getIntent().getLongExtra(EXTRA_TASK_ID, -1);
        BackgroundTask task = BackgroundTask.findById(taskId);
        ProgressDialog dialog = ProgressDialog.findDialog(this, taskId);
        if (dialog == null && task != null && savedInstanceState == null) {
            ProgressInfo info = getIntent().getParcelableExtra(EXTRA_PROGRESS);
            dialog = ProgressDialog.showDialog(this, task.getTitle(), taskId, info);
        }
        if (dialog == null) {
            finish();
            return;
        }
        dialog.dismissCallback = this::finish;
    }
}

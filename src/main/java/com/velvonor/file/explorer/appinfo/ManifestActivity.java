/*
 * Shows the manifest of the package named by the "pkg" extra in a WebView that fills the screen,
 * with a centered ProgressBar added over it, then starts ManifestLoader on TaskRunner.executor.
 * The optional "fileName" extra both enables the Save item and names the saved file. Saving uses
 * the same permission step as AppInfoActivity with code 34, then runs ManifestSaveTask via
 * TaskRunner.submit. Its callback shows the saved path with copy and share buttons. onDestroy
 * releases the WebView.
 */
package com.velvonor.file.explorer.appinfo;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import c.d.d.n.f0.h_2;

import app.explorer.core.common.appinfo.ExportUtils;
import app.explorer.core.common.appinfo.ManifestCopyListener;
import app.explorer.core.common.appinfo.ManifestLoader;
import app.explorer.core.common.appinfo.ManifestSaveTask;
import app.explorer.core.common.appinfo.ManifestShareListener;
import app.ui.BaseActivity;
import app.explorer.core.common.base.LoadingDialog;
import app.explorer.core.common.base.TaskCallback;
import app.explorer.core.common.support.dialog.PermissionDialog;
import app.explorer.core.common.support.task.TaskRunner;
import app.explorer.core.common.util.UiUtils;

import com.velvonor.file.explorer.R;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class ManifestActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public String packageName;
    public String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // packageName is required, while fileName may be null; its absence only hides the Save
        // item.
        packageName = getIntent().getStringExtra("pkg");
        fileName = getIntent().getStringExtra("fileName");
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        final b.b.c.a_2 actionBar = s();
        if (actionBar != null) {
            actionBar.o(true);
        }
        // Any exception while creating the WebView or setting it as the content finishes the
        // activity before the loader starts.
        try {
            this.webView = new WebView(this);
            setContentView(this.webView);
            this.webView.setBackgroundColor(h_2.Y(this, android.R.attr.colorBackground));
        } catch (Exception e) {
            finish();
            return;
        }
        UiUtils.setupActivity(this);
        // addContentView keeps the WebView and layers the bar on top of it, centered by the
        // FrameLayout gravity.
        progressBar = new ProgressBar(this);
        addContentView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ManifestLoader task = new ManifestLoader(this, packageName);
        // A rejected submission is ignored, and the page stays as it is.
        try {
            TaskRunner.executor.execute(task);
        } catch (RejectedExecutionException ignore) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is offered only with a non-empty fileName, which keeps saveManifest from building a
        // path from an empty name.
        if (!TextUtils.isEmpty(fileName)) {
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.save)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setIcon(R.drawable.ic_save);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView; the null check covers an activity that finished before the
            // WebView was created.
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == 1) {
            // Uses the same check and request code 34 as the icon save in AppInfoActivity;
            // onRequestPermissionsResult maps 34 back to saveManifest.
            if (h_2.n0(this)) {
                saveManifest();
            } else {
                b.i.c.a_2.d(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 34);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (h_2.r1(grantResults)) {
            // All permissions granted
            if (requestCode == 34) {
                saveManifest();
            }
        } else {
            // Show message
            if (requestCode == 34) {
                // The explanatory dialog appears only when h_2.e1 returns false for
                // WRITE_EXTERNAL_STORAGE.
                if (!h_2.e1(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionDialog.show(this, R.string.missing_permission, R.string.save_file_permission_msg);
                }
            }
        }
    }

    public final void saveManifest() {
        // Guards direct calls; onCreate already finishes when packageName is empty.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.show(ManifestActivity.this);
        TaskRunner.submit(new ManifestSaveTask(packageName, fileName, new TaskCallback() {
            @Override
            public void onSuccess() {
                // When h_2.o0 returns true for the activity, the callback returns without closing
                // the loading dialog or showing the result.
                if (h_2.o0(ManifestActivity.this)) {
                    return;
                }
                loadingDialog.N0(false, false);
                // The shown path joins ExportUtils.manifestDir and fileName, e.g. the name
                // com.example.app_2.1.xml built by AppInfoActivity.
                String outputFile = new File(ExportUtils.manifestDir, fileName).getPath();
                b.b.c.k_2.a_2 builder = new b.b.c.k_2.a_2(ManifestActivity.this);
                builder.g(R.string.save_successful);
                String messageStr = getString(R.string.has_been_saved_to, outputFile);
                builder.a.f = messageStr;
                builder.e(android.R.string.ok, null);
                AlertController.b_2 p = builder.a;
                p.k = p.a.getText(R.string.share);
                builder.a.l = null;
                builder.c(android.R.string.copy, null);

                final b.b.c.k_2 alertDialog = builder.i();
                // Copy and share listeners go on the built dialog's negative and neutral buttons,
                // whose builder listeners were left null.
                alertDialog.c(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ManifestCopyListener(this, outputFile));
                alertDialog.c(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ManifestShareListener(this, outputFile));
                alertDialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void onFailure() {
                // Failure closes the loading dialog before showing the toast.
                loadingDialog.N0(false, false);
                Toast.makeText(ManifestActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public String getPageName() {
        return "ViewManifest";
    }
}

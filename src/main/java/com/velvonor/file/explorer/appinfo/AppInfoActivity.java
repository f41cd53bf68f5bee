/*
 * Shows details of one installed app, named by the "pkg" intent extra, and offers actions on it
 * from the overflow menu. onCreate confirms the package exists, starts AppInfoLoader on
 * TaskRunner.executor and binds a tab pager whose page count comes from the details field, so tabs
 * exist only once details is set. Menu ids 1 to 7 map to system settings, share, export, manifest,
 * icon save, show_in_gp and uninstall. Export and icon save pass through a permission step whose
 * request codes 17 and 34 let onRequestPermissionsResult resume the same action. Both run their
 * work through TaskRunner.submit and report back through a listener or callback that builds the
 * result dialog.
 */
package com.velvonor.file.explorer.appinfo;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import b.b.c.k_2;
import b.n.b.w;

import c.d.d.n.f0.h_2;

import app.explorer.core.common.appinfo.ApkExportTask;
import app.explorer.core.common.appinfo.AppInfoLoader;
import app.explorer.core.common.appinfo.CopyPathListener;
import app.explorer.core.common.appinfo.ExportUtils;
import app.explorer.core.common.appinfo.IconPathCopyListener;
import app.explorer.core.common.appinfo.IconSaveTask;
import app.explorer.core.common.appinfo.ShareFileListener;
import app.explorer.core.common.appinfo.StopExportListener;
import app.explorer.core.common.appinfo.model.AppDetails;
import app.explorer.core.common.appinfo.model.AppInfo;
import app.ui.BaseActivity;
import app.explorer.core.common.base.LoadingDialog;
import app.explorer.core.common.base.TaskCallback;
import app.explorer.core.common.support.dialog.PermissionDialog;
import app.explorer.core.common.support.task.TaskRunner;
import app.explorer.core.common.util.SystemSettings;
import app.explorer.core.common.util.UiUtils;

import com.google.android.material.tabs.TabLayout;
import com.velvonor.file.explorer.R;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class AppInfoActivity extends BaseActivity {
    /**
     * Read by the pager adapter's count; while it is null the pager reports zero pages.
     */
    public AppDetails details;
    /**
     * Every menu action and both export methods read packageName, version, apkPath, apkSize or
     * icon from this, so it has to be set before the menu is used.
     */
    public AppInfo appInfo;
    public w pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getIntent().getStringExtra("pkg");
        // Stays false when the extra is empty or the package manager throws NameNotFoundException,
        // and then the activity finishes before any layout is set.
        boolean isLoaded = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                isLoaded = getPackageManager().getPackageInfo(packageName, 0) != null;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (!isLoaded) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        UiUtils.setupActivity(this);
        setContentView(R.layout.appinfo_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getDrawable(R.drawable.ic_overflow_menu));
        r().A(toolbar);
        final b.b.c.a_2 actionBar = s();
        if (actionBar != null) {
            actionBar.o(true);
        }

        // load the app info in the background
        AppInfoLoader appInfoLoader = new AppInfoLoader(this, packageName);
        // A rejected submission is swallowed, and the activity stays open with details still
        // unset.
        try {
            TaskRunner.executor.execute(appInfoLoader);
        } catch (RejectedExecutionException ignore) {
        }

        // Tab Layout
        ViewPager mPager = findViewById(R.id.view_pager);
        // The anonymous adapter overrides only c(), returning details.pages.size(), or 0 while
        // details is null.
        pagerAdapter = new w(getSupportFragmentManager(), 1) {
            @Override
            public int c() {
                AppDetails details = AppInfoActivity.this.details;
                if (details == null) return 0;
                return details.pages.size();
            }
        };
        mPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.n(mPager, true, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These item ids 1 to 7 are the ones onOptionsItemSelected branches on, so changing one
        // side needs the same change on the other; every item stays in the overflow.
        menu.add(Menu.NONE, 1, 1, R.string.view_in_sys_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 2, 2, R.string.share_apk)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 3, 3, R.string.export_apk)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 4, 4, R.string.view_manifest)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 5, 5, R.string.save_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 6, 6, R.string.show_in_gp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 7, 7, R.string.uninstall)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == 1) {
            SystemSettings.openAppDetails(this, appInfo.packageName);
            return true;
        } else if (id == 6) {
            h_2.l0(this, appInfo.packageName);
            return true;
        } else if (id == 2) {
            ExportUtils.shareFile(this, appInfo.apkPath);
            return true;
        } else if (id == 3) {
            // When h_2.n0 returns true the export starts at once; otherwise b.i.c.a_2.d is called
            // for WRITE_EXTERNAL_STORAGE with code 17, and onRequestPermissionsResult runs
            // exportApk for that code.
            if (h_2.n0(this)) {
                exportApk();
            } else {
                b.i.c.a_2.d(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
            }
            return true;
        } else if (id == 4) {
            // Builds the name from package and version, e.g. com.example.app with version 2.1
            // gives com.example.app_2.1.xml; ManifestActivity offers its Save item only when this
            // name is non-empty.
            String apkName = appInfo.packageName + "_" + appInfo.version + ".xml";
            AppInfo info = appInfo;
            Intent intent = new Intent(this, ManifestActivity.class);
            intent.putExtra("pkg", info.packageName);
            intent.putExtra("fileName", apkName);
            startActivity(intent);
            return true;
        } else if (id == 5) {
            // Same scheme as the export branch but with code 34, which onRequestPermissionsResult
            // maps to saveIcon.
            if (h_2.n0(this)) {
                saveIcon();
            } else {
                b.i.c.a_2.d(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 34);
            }
            return true;
        } else if (id == 7) {
            String packageName = appInfo.packageName;
            // ACTION_DELETE with a package URI such as package:com.example.app; a missing handler
            // or a SecurityException becomes a toast instead of a crash.
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes 17 and 34 select an action to resume or a message to show; any other code
        // does nothing in either branch.
        if (h_2.r1(grantResults)) {
            // All permissions granted
            if (requestCode == 17) {
                exportApk();
            } else if (requestCode == 34) {
                saveIcon();
            }
        } else {
            // Show message
            if (requestCode == 17) {
                // The explanatory dialog is shown only when h_2.e1 returns false for the storage
                // permission.
                if (!h_2.e1(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionDialog.show(this, R.string.missing_permission, R.string.export_apk_permission_msg);
                }
            } else if (requestCode == 34) {
                if (!h_2.e1(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionDialog.show(this, R.string.missing_permission, R.string.save_file_permission_msg);
                }
            }
        }
    }

    /**
     * Exports the apk file to the apk export folder, showing the progress in a dialog.
     */
    public final void exportApk() {
        // The first message shows the raw apkSize after "0/"; the first onProgress callback
        // replaces it with formatted sizes.
        String msg = "0/" + appInfo.apkSize;
        final ExportProgressDialog exportDialog = new ExportProgressDialog();
        Bundle args = new Bundle();
        args.putString("progress", msg);
        // The "progress" key is the one ExportProgressDialog.onCreateDialog reads from this.g for
        // its initial message.
        exportDialog.D0(args);
        exportDialog.show(getSupportFragmentManager(), exportDialog.toString());
        // Set after show; the dialog itself carries a Stop button wired to StopExportListener.
        exportDialog.setCancelable(false);
        // The export name mirrors the manifest one but ends in .apk; the success message joins
        // ExportUtils.apkDir with this same name.
        final String apkName = appInfo.packageName + "_" + appInfo.version + ".apk";
        String apkPath = appInfo.apkPath;
        ExportUtils.ProgressListener exportListener = new ExportUtils.ProgressListener() {
            public String totalSize;

            @Override
            public void onProgress(long current, long total) {
                // The total is formatted once and cached in totalSize, so later callbacks reuse it
                // even if total changes.
                if (totalSize == null) {
                    totalSize = Formatter.formatFileSize(AppInfoActivity.this, total);
                }
                String msg = Formatter.formatFileSize(AppInfoActivity.this, current) + "/" + totalSize;
                Dialog dialog = exportDialog.g0;
                // Progress text is pushed only while the dialog is showing; storing it in message
                // lets onSaveInstanceState carry it to a recreated dialog.
                if (dialog != null && dialog.isShowing()) {
                    exportDialog.message = msg;
                    k_2 progressDialog = (k_2) exportDialog.g0;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        String message = exportDialog.message;
                        AlertController alertController = progressDialog.d;
                        alertController.f = message;
                        TextView messageView = alertController.F;
                        if (messageView != null) {
                            messageView.setText(message);
                        }
                    }
                }
                // Completion needs current to equal total exactly, so a zero-byte total completes
                // on a callback whose current is 0.
                if (current == total) {
                    String outputFile = new File(ExportUtils.apkDir, apkName).getPath();
                    // The success dialog is built only when h_2.o0 returns false for the dialog's
                    // m(); the progress dialog is closed through N0 in the same branch.
                    if (!h_2.o0(exportDialog.m())) {
                        Context context = exportDialog.w0();
                        k_2.a_2 builder = new k_2.a_2(context);
                        builder.g(R.string.export_successful);
                        String messageStr = context.getString(R.string.has_been_exported_to, outputFile);
                        builder.a.f = messageStr;
                        // OK gets no listener and Copy is the negative button; the neutral text is
                        // set directly to share with a null listener, and the real copy and share
                        // listeners are attached after i() builds the dialog.
                        builder.e(android.R.string.ok, null);
                        builder.c(android.R.string.copy, null);
                        AlertController.b_2 p = builder.a;
                        p.k = p.a.getText(R.string.share);
                        builder.a.l = null;
                        final k_2 alertDialog = builder.i();
                        alertDialog.c(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CopyPathListener(context, outputFile));
                        alertDialog.c(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ShareFileListener(context, outputFile));
                        alertDialog.setCanceledOnTouchOutside(false);
                        exportDialog.N0(false, false);
                    }
                }
            }
        };
        // ApkExportTask receives the source apkPath, the listener and the target name; progress
        // reaches the dialog only through onProgress.
        TaskRunner.submit(new ApkExportTask(apkPath, exportListener, apkName));
    }

    /**
     * Saves the app icon as a png file to the icon folder.
     */
    public final void saveIcon() {
        // A missing icon fails fast with a toast and starts no background task.
        final Drawable icon = appInfo.icon;
        if (icon == null) {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.show(AppInfoActivity.this);
        // For example, com.example.app with version 2.1 is saved as com.example.app_2.1.png under
        // ExportUtils.iconDir.
        final String fileName = appInfo.packageName + "_" + appInfo.version + ".png";
        TaskRunner.submit(new IconSaveTask(icon, new TaskCallback() {
            @Override
            public void onSuccess() {
                // When h_2.o0 returns true for the activity, the callback stops here without
                // touching the loading dialog or showing a result.
                if (h_2.o0(AppInfoActivity.this)) {
                    return;
                }
                loadingDialog.N0(false, false);
                String outputFile = new File(ExportUtils.iconDir, fileName).getPath();
                k_2.a_2 builder = new k_2.a_2(AppInfoActivity.this);
                builder.g(R.string.save_successful);
                String messageStr = getString(R.string.has_been_saved_to, outputFile);
                builder.a.f = messageStr;
                builder.e(android.R.string.ok, null);
                builder.c(android.R.string.copy, new IconPathCopyListener(this, outputFile));
                builder.i();
            }

            @Override
            public void onFailure() {
                // The loading dialog is closed before the toast, so on this path it does not stay
                // up.
                loadingDialog.N0(false, false);
                Toast.makeText(AppInfoActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }, fileName));
    }

    @Override
    public String getPageName() {
        return "ViewAppInfo";
    }

    /**
     * Dialog fragment whose message field holds the latest progress text, seeded from its
     * arguments and from saved state.
     */
    public static class ExportProgressDialog extends b.n.b.c_2 {
        public String message;
        public boolean exportFinished;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments supply the initial text and a non-empty saved "progress" overrides it, so
            // after recreation the last recorded progress is shown rather than the starting
            // "0/size".
            Bundle args = this.g;
            if (args != null) message = args.getString("progress");
            if (savedInstanceState != null) {
                String progress = savedInstanceState.getString("progress");
                if (!TextUtils.isEmpty(progress)) message = progress;
            }
            k_2.a_2 builder = new k_2.a_2(y0());
            builder.g(R.string.exporting_apk_file);
            builder.a.f = message;
            // Stop is the negative button, with StopExportListener given this fragment;
            // builder.a.m is set to false before a() builds the dialog.
            builder.c(R.string.stop, new StopExportListener(this));
            builder.a.m = false;
            return builder.a();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stored under the same key that onCreateDialog reads back.
            outState.putString("progress", message);
        }
    }
}

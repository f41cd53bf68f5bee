package com.velvonor.lib.appinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvonor.file.explorer.R;

import app.files.FileUtils;
import app.ui.actions.ViewActionClickListener;
import app.ui.actions.ViewClickDispatcher;
import styles.DimenUtils;

/**
 * A newly installed app (extra "args_pkg_name", from the new-app notification) at a glance: icon,
 * name, version, target SDK, size and number of requested permissions, with buttons to its full
 * details and to its permissions.
 */
public class NewInstalledAppAnalyzeActivity extends AppCompatActivity implements AppSizeListener {
    public String packageName;
    public TextView sizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("args_pkg_name");
        PackageManager pm = getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            finish();
            return;
        }
        setContentView(R.layout.appi_new_installed_app);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ApplicationInfo app = info.applicationInfo;
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(app.loadIcon(pm));
        ((TextView) findViewById(R.id.title)).setText(app.loadLabel(pm));
        ((TextView) findViewById(R.id.summary)).setText(packageName);
        ((TextView) findViewById(R.id.version)).setText(info.versionName);
        ((TextView) findViewById(R.id.target_sdk)).setText(
                DimenUtils.getAndroidVersionName(this, app.targetSdkVersion));
        int permissions = info.requestedPermissions == null ? 0 : info.requestedPermissions.length;
        ((TextView) findViewById(R.id.permission_count)).setText(String.valueOf(permissions));
        sizeText = findViewById(R.id.size);
        findViewById(R.id.btn_details).setOnClickListener(new ViewActionClickListener(this, 9));
        findViewById(R.id.btn_permissions).setOnClickListener(new ViewClickDispatcher(this, 13));
        SizeLoader.load(this, packageName, this);
    }

    @Override
    public void onSizes(long codeSize, long dataSize) {
        if (isFinishing() || isDestroyed()) return;
        sizeText.setText(FileUtils.formatSize(codeSize + dataSize));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

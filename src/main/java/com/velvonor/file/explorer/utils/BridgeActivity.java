/*
 * Opens the system package installer for an APK path passed in the intent extras, then finishes in
 * every case.
 */
package com.velvonor.file.explorer.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velvonor.file.explorer.provider.ContentFileProvider;

import java.io.File;

import app.ui.BaseActivity;
import unnamed.FileUris;
import app.util2.AppUtils;
import kotlin.text.StringsKt;

public final class BridgeActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only action 1, together with a non-blank key.file path to a file that exists, leads to
        // an install.
        if (this.getIntent().getIntExtra("key.action", -1) == 1) {
            String apk = this.getIntent().getStringExtra("key.file");
            if (apk != null && !StringsKt.isBlank(apk)) {
                File f = new File(apk);
                if (f.exists()) {
                    // The read grant lets the installer read the content URI.
                    Intent i = (new Intent("android.intent.action.VIEW")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ContentFileProvider provider = ContentFileProvider.instance;
                    // The file is exposed as a content URI rather than a file path so that the
                    // installer process can open it.
                    Uri uri = FileUris.toContentUri(f);
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    i.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");

                    // Try the stock installer first, then any handler, then the app page.
                    try {
                        this.startActivity(i);
                    } catch (Throwable th) {
                        // Clearing the explicit component lets any activity that handles VIEW for
                        // this type take the intent.
                        i.setComponent(null);

                        try {
                            this.startActivity(i);
                        } catch (Throwable th2) {
                            try {
                                String packageName = this.getPackageName();
                                packageName.getClass();
                                // When no installer can be started, the app's own market page
                                // opens; a failure there is ignored.
                                AppUtils.openMarketPage(this, packageName, "");
                            } catch (Throwable th3) {
                            }
                        }
                    }
                }
            }
        }

        // Reached on every path, so this activity never stays on screen.
        this.finish();
    }
}

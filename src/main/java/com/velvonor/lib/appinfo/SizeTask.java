package com.velvonor.lib.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

import app.callbacks.DispatchRunnable;
import app.concurrent.BackgroundExecutor;
import app.files.FileUtils;

/**
 * One size measurement (SizeLoader): the code size is the APK, its splits and its native library
 * folder; the data size is the app's data folder as far as it can be read. The result goes to the
 * listener through DispatchRunnable kind 19 on the main thread.
 */
public final class SizeTask implements Runnable {
    public final Context context;
    public final String packageName;
    public final SizeLoader.Listener listener;
    public long codeSize;
    public long dataSize;

    public SizeTask(Context context, String packageName, SizeLoader.Listener listener) {
        this.context = context;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (info.sourceDir != null) codeSize += new File(info.sourceDir).length();
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) codeSize += new File(split).length();
            }
            if (info.nativeLibraryDir != null) codeSize += FileUtils.computeFileSize(new File(info.nativeLibraryDir));
            if (info.dataDir != null) dataSize = FileUtils.computeFileSize(new File(info.dataDir));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        BackgroundExecutor.post(new DispatchRunnable(this, listener, DispatchRunnable.APP_SIZE_RESULT));
    }
}

/*
 * Filters the installed packages by the chosen type and posts the total to the UI thread, then
 * reads each package once. For each package it adds to the AnalyzeStats counters and files the
 * package under one label in each ResultItem, posting progress after every package. Only the
 * ResultItems that hold a group are sorted and returned with the stats, in one UI-thread step that
 * also hides the progress bar and re-enables the type spinner. Package manager and zip work stays
 * on the calling thread, and every view change goes through runOnUiThread.
 */
package com.velvonor.module.app_analyzer.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import com.velvonor.file.explorer.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import analysis.AnalyzeStats;
import app.imageviewer.UiActionRunnable;
import format.FlagUtils;
import results.ResultItem;

/**
 * One run of the app analysis on a worker thread: the installed apps of the chosen type (0 all,
 * 1 user, 2 system) are counted and grouped by target SDK, min SDK, native libraries, installer,
 * install location and signature algorithm; the result replaces the activity's list.
 */
public final class AppsAnalyzeTask implements Runnable {
    public final AppsAnalyzeActivity activity;
    public final int type;

    public AppsAnalyzeTask(AppsAnalyzeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> all = pm.getInstalledPackages(0);
        List<PackageInfo> packages = new ArrayList<>();
        for (PackageInfo pi : all) {
            // Packages without an applicationInfo are dropped here, so the main loop can use ai
            // without a null check.
            if (pi.applicationInfo == null) continue;
            boolean system = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // A type other than 0, 1 or 2 matches no package and leaves the list empty; type 1,
            // for example, keeps only the apps without FLAG_SYSTEM.
            if (type == 0 || (type == 1 && !system) || (type == 2 && system)) packages.add(pi);
        }
        int total = packages.size();
        activity.runOnUiThread(new UiActionRunnable(activity, total, 3));

        AnalyzeStats stats = new AnalyzeStats();
        ResultItem target = new ResultItem(1);
        ResultItem min = new ResultItem(2);
        ResultItem nativeLib = new ResultItem(3);
        ResultItem installer = new ResultItem(4);
        ResultItem location = new ResultItem(5);
        ResultItem signature = new ResultItem(6);
        int done = 0;
        for (PackageInfo pi : packages) {
            ApplicationInfo ai = pi.applicationInfo;
            String pkg = pi.packageName;
            stats.appCount++;
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) stats.systemCount++;
            else stats.userCount++;
            if (ai.enabled) stats.enabledCount++;
            else stats.disabledCount++;
            // Only the file at sourceDir is counted; File.length returns 0 when that file cannot
            // be read.
            if (ai.sourceDir != null) stats.totalSize += new File(ai.sourceDir).length();

            target.add("API " + ai.targetSdkVersion, pkg);
            // ApplicationInfo.minSdkVersion exists from API 24 on, so on older devices min stays
            // empty and the check below leaves it out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) min.add("API " + ai.minSdkVersion, pkg);
            nativeLib.add(nativeLibs(ai), pkg);
            installer.add(installer(pm, pkg), pkg);
            location.add(location(pi.installLocation), pkg);
            signature.add(signatureAlgorithm(pm, pkg), pkg);

            // The count is copied into a final local so each posted lambda shows its own value,
            // for example "3/120", and not whatever done holds when the lambda runs.
            final int progress = ++done;
            activity.runOnUiThread(() -> activity.progressText.setText(progress + "/" + total));
        }
        List<ResultItem> items = new ArrayList<>();
        // This item always heads the list, while each category item follows only when it holds at
        // least one group.
        items.add(new ResultItem(0));
        for (ResultItem item : new ResultItem[]{target, min, nativeLib, installer, location, signature}) {
            if (item.groups.isEmpty()) continue;
            item.sort();
            items.add(item);
        }
        Pair<List<ResultItem>, AnalyzeStats> result = new Pair<>(items, stats);
        // Every result field is set in one UI-thread step, and analyzing is cleared last, after
        // the list and the controls are updated.
        activity.runOnUiThread(() -> {
            activity.analyzeResult = result;
            activity.adapter.notifyDataSetChanged();
            activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
            activity.progressText.setText(null);
            activity.typeSpinner.setEnabled(true);
            activity.analyzing = false;
        });
    }

    private String nativeLibs(ApplicationInfo ai) {
        FlagUtils.NativeLibScan scan = new FlagUtils.NativeLibScan();
        if (ai.sourceDir != null) {
            // The zip is closed by try-with-resources, and any failure while opening or scanning
            // is ignored, so the label comes from whatever arch the scanners had set by then.
            try (ZipFile zip = new ZipFile(ai.sourceDir)) {
                for (FlagUtils.EntryScanner scanner : FlagUtils.SCANNERS) scanner.scan(scan, zip);
            } catch (Exception ignored) {
            }
        }
        // arch 1 maps to "64 bit", 2 or 3 to "32 bit", and any other value to the
        // no-native-library text.
        if (scan.arch == 1) return "64 bit";
        if (scan.arch == 2 || scan.arch == 3) return "32 bit";
        return activity.getString(R.string.appi_no_native_lib);
    }

    private String installer(PackageManager pm, String pkg) {
        String installer = null;
        try {
            // getInstallerPackageName throws IllegalArgumentException for a package it does not
            // know; that case, like a null result, falls through to the unknown label.
            installer = pm.getInstallerPackageName(pkg);
        } catch (Exception ignored) {
        }
        if (installer == null) return activity.getString(R.string.appi_unknown);
        try {
            // The installer's app label is shown when that package is installed, and otherwise its
            // raw package name.
            return pm.getApplicationInfo(installer, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return installer;
        }
    }

    private String location(int installLocation) {
        // Any value other than AUTO and PREFER_EXTERNAL, including an unset one, gets the
        // internal-only label.
        switch (installLocation) {
            case PackageInfo.INSTALL_LOCATION_AUTO:
                return activity.getString(R.string.appi_install_loc_auto);
            case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                return activity.getString(R.string.appi_install_loc_prefer_external);
            default:
                return activity.getString(R.string.appi_install_loc_internal_only);
        }
    }

    @SuppressWarnings("deprecation")
    private String signatureAlgorithm(PackageManager pm, String pkg) {
        try {
            // Only the first signature is read: it is parsed as an X.509 certificate and its
            // algorithm name, such as "SHA256withRSA", becomes the label. Any failure gives the
            // unknown label.
            Signature[] signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
                return cert.getSigAlgName();
            }
        } catch (Exception ignored) {
        }
        return activity.getString(R.string.appi_unknown);
    }
}

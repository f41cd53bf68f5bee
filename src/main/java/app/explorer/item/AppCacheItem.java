/*
 * Represents one app's cache in a list. The size is supplied at construction instead of being read
 * from a file, and the name, subtitle and icon come from the app's label and ApplicationInfo.
 */
package app.explorer.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import app.storage.StorageFile;

import java.util.Objects;

public class AppCacheItem extends BaseFileItem {

    public final long cacheSize;
    public final StorageFile file2;
    public final ApplicationInfo applicationInfo;
    public final CharSequence label;

    public AppCacheItem(String path, ApplicationInfo applicationInfo, CharSequence label, long cacheSize, StorageFile file2) {
        // The -1 size passed to the base class is never used, because size() is overridden to
        // return cacheSize.
        super(path, -1, null);
        this.file2 = file2;
        this.applicationInfo = applicationInfo;
        this.label = label;
        this.cacheSize = cacheSize;
    }

    @Override
    public CharSequence getSubtitle() {
        // The subtitle is the package name, or null when there is no ApplicationInfo.
        return applicationInfo != null ? applicationInfo.packageName : null;
    }

    @Override
    public Drawable getIcon(Context context) {
        if (applicationInfo != null) {
            // If the app icon cannot be loaded, the platform's default app icon is returned
            // untinted.
            try {
                return applicationInfo.loadIcon(context.getPackageManager());
            } catch (Exception e) {
                // ignore.
            }
        }

        Drawable drawable = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
        Objects.requireNonNull(drawable);
        return drawable;
    }

    @Override
    public CharSequence getTypeLabel() {
        return FileApp.instance.getString(R.string.application_cache);
    }

    @Override
    public CharSequence name() {
        // The label is returned as given, with no fallback to the file name.
        return label;
    }

    @Override
    public long size() {
        return cacheSize;
    }
}

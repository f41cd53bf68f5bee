/*
 * Represents an APK file in a file list. It holds the app label, the package name, the APK's
 * version code and the installed version code. The subtitle compares the two versions to say
 * whether the APK is newer, current or older, and the icon comes from the APK's ApplicationInfo
 * when that is available.
 */
package app.explorer.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import app.info.AppInfoUtils;
import app.util.AttrUtils;
import app.util3.ViewUtils;
import app.scan.FileEntry;

import java.util.Objects;

public class ApkFileItem extends BaseFileItem {

    public final ApplicationInfo applicationInfo;
    public final long apkVersion;
    /**
     * -1 if not installed.
     */
    public final long installedVersion;
    public final CharSequence label;
    public final String packageName;

    public ApkFileItem(String path, ApplicationInfo applicationInfo, CharSequence label,
            String packageName, long installedVersion, long apkVerCode, FileEntry fileEntry) {
        // A size of -1 leaves the file length to be read lazily by BaseFileItem.size.
        super(path, -1, fileEntry);
        this.label = label;
        this.packageName = packageName;
        this.installedVersion = installedVersion;
        this.apkVersion = apkVerCode;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public CharSequence name() {
        // A null or empty label falls back to the file name taken from the path.
        if (!TextUtils.isEmpty(label)) {
            return label;
        } else {
            return super.name();
        }
    }

    @Override
    public CharSequence getSubtitle() {
        if (packageName == null) {
            return path;
        }

        String versionString;
        // A negative APK version is checked first, so "damaged" wins over any install status.
        // Otherwise, installed 5 and APK 7 gives "new version", 7 and 7 gives "current", and 9 and
        // 7 gives "old".
        if (apkVersion < 0) {
            versionString = FileApp.instance.getString(R.string.damaged);
        } else if (installedVersion < 0) {
            versionString = FileApp.instance.getString(R.string.apk_compare_not_installed);
        } else if (installedVersion < apkVersion) {
            versionString = FileApp.instance.getString(R.string.apk_compare_new_version);
        } else if (installedVersion == apkVersion) {
            versionString = FileApp.instance.getString(R.string.apk_compare_current_version);
        } else {
            versionString = FileApp.instance.getString(R.string.apk_compare_old_version);
        }

        // For package "a.b" and APK version 7, the builder holds "a.b(7, ", which is passed to
        // appendTwoAndGet with the status text and ")".
        return AppInfoUtils.appendTwoAndGet(new StringBuilder()
                        .append(packageName).append("(")
                        .append(apkVersion).append(", "),
                versionString, ")");
    }

    @Override
    public Drawable getIcon(Context context) {
        // Without an ApplicationInfo, or if loading its icon throws, the generic APK drawable
        // tinted with the theme's primary color is used.
        if (applicationInfo != null) {
            try {
                return applicationInfo.loadIcon(context.getPackageManager());
            } catch (Exception e) {
                // ignore.
            }
        }

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_doc_apk);
        Objects.requireNonNull(drawable);
        return ViewUtils.tintDrawable(drawable, AttrUtils.getColor(context, R.attr.colorPrimary));

    }

    @Override
    public CharSequence getTypeLabel() {
        return FileApp.instance.getString(R.string.apk_file);
    }
}

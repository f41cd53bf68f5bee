/*
 * Serves as the app-info library's host for URIs and screen styling. toUri builds a content URI
 * through the app's FileProvider when FeatureFlags.useContentUri is set, and a plain file URI
 * otherwise. configureSettings styles an activity's status bar and toolbar.
 */
package app.ui2;

import android.net.Uri;

import app.files.FeatureFlags;
import app.ui.BaseActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.provider.ContentFileProvider;
import com.velvonor.lib.appinfo.AppInfoHolder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.util3.ViewUtils;

import java.io.File;

public class FileUriProvider implements AppInfoHolder.Host {

    public final AppExporter cache = new AppExporter();
    public final ViewUtils helper;

    public FileUriProvider() {
        this.helper = new ViewUtils();
    }

    @Override
    public Uri toUri(String pathname) {
        File file = new File(pathname);
        // reads the provider's static state before the URI is built
        int providerMode = ContentFileProvider.sMode;
        // On the content branch the file must lie under a path the provider is configured to
        // share, or getUriForFile throws IllegalArgumentException.
        if (FeatureFlags.useContentUri) {
            return FileProvider.getUriForFile(FileApp.instance, "com.velvonor.file.explorer.FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void configureSettings(AppCompatActivity activity) {
        // set status bar
        BaseActivity.applyStatusBar(activity, false);
        // set toolbar elevation
        BaseActivity.setupToolbarElevation(activity);

        BaseActivity.applyLightStatusIcons(activity);
    }
}

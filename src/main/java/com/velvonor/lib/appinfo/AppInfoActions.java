package com.velvonor.lib.appinfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.velvonor.file.explorer.R;

/** Actions of the app-details screens on an app's files. */
public final class AppInfoActions {
    private AppInfoActions() {
    }

    /** Receives the progress of an action; the screens use ProgressListener. */
    public interface Listener {
    }

    /** Hands the APK at path to another app through the share chooser (a content uri of the host). */
    public static void open(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, AppInfoHolder.host.toUri(path));
        intent.setType("application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.appi_share_to)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.appi_failed, Toast.LENGTH_SHORT).show();
        }
    }
}

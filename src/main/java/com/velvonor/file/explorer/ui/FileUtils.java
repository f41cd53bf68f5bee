package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velvonor.file.explorer.R;

import java.io.File;

import app.util2.AppUtils;

/** Copy and share of the text an address view shows. */
public final class FileUtils {
    private FileUtils() {
    }

    public static void copyText(Context context, String text, String label) {
        AppUtils.copyToClipboard(context, label, text, true);
    }

    public static void shareText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, send);
    }

    /** Shares the file at path through the app's file provider. */
    public static void shareLocalFile(Context context, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, "com.velvonor.file.explorer.FileProvider", file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(util.FileUtils.getFileMimeType(file))
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, send);
    }

    private static void startChooser(Context context, Intent send) {
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_via));
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

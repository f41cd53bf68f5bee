/*
 * Shows details for a local file. If a detail handler is configured and the path resolves to a
 * provider URI and a DocumentInfo inside a DocumentsActivity, the richer DocumentDetailDialog is
 * used. Otherwise a plain AlertDialog lists name, parent path, size and modification time as HTML,
 * with a button that copies the path.
 */
package app.fileops;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.folder.DocumentDetailDialog;

import app.analyze.AnalyzeHost;

import app.files.FileUtils;

import app.info.AppInfoUtils;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import model.DocumentInfo;

import java.io.File;

public class FileDetailDialog {
    public static void showFileDetails(File file, Context context) {
        if (AnalyzeHost.state.detailHandler != null) {
                String path = file.getAbsolutePath();
                FragmentActivity activity = DocumentsActivity.fromContext(context);
                Uri uri = ExternalStorageProvider.getUriForPath(path);
                DocumentInfo doc = DocumentInfo.fromUri(uri);
                // If any piece is missing, such as a path the storage provider cannot map, control
                // drops through to the plain dialog below.
                if (activity != null && uri != null && doc != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    DocumentDetailDialog.show(fragmentManager, doc, true);
                    return;
                }
        }
        // Directories show a placeholder instead of a size. Files show the formatted size plus the
        // raw byte count, e.g. a 2048-byte file gives the formatted value followed by " (2048
        // Byte)".
        String size = file.isDirectory() ? context.getString(R.string.fa_calculating) : (FileUtils.formatSize(file.length()) + " (" + file.length() + "  Byte)");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.fa_string_detail);
        // Label strings come from the shared app context, while the dialog itself uses the
        // caller's context.
        Context context1 = AnalyzeHost.state.context;
        // file name and parent are escaped so they are shown as text, not markup
        String parent = file.getParent();
        String content = AppInfoUtils.newBuilderWith("<br>")
                .append(context1.getString(R.string.fa_file_name)).append(": ").append("<font color='#B1B1B1'>").append(TextUtils.htmlEncode(file.getName())).append("</font>")
                .append("<br><br>")
                .append(context1.getString(R.string.fa_string_path)).append(": ").append("<font color='#B1B1B1'>").append(parent == null ? null : TextUtils.htmlEncode(parent)).append("</font>")
                .append("<br><br>")
                .append(context1.getString(R.string.fa_string_size)).append(": ").append("<font color='#B1B1B1'>").append(size).append("</font>")
                .append("<br><br>")
                .append(context1.getString(R.string.fa_string_modify_time)).append(": ").append("<font color='#B1B1B1'>").append(FileUtils.formatModifiedTime(file.lastModified())).append("</font>")
                .append("<br>")
                .toString();
        // Flag 0 is HtmlCompat's legacy mode, which renders the font colour tags.
        builder.setMessage(HtmlCompat.fromHtml(content, 0));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.fa_copy_path, new CopyPathListener(context, file));
        final Dialog alertDialog = builder.create();
        // Any exception from show is swallowed, so a failure leaves no dialog on screen instead of
        // crashing.
        try{
            alertDialog.show();
        }catch(Exception ignored) {}
    }
}

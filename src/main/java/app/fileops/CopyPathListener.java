/*
 * Dialog button handler: when clicked, copies the absolute path of the file it was built with to
 * the clipboard through AppUtils, then shows a short confirmation toast in the same context.
 */
package app.fileops;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.util2.AppUtils;

import com.velvonor.file.explorer.R;

import java.io.File;

public class CopyPathListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final File file;

    public CopyPathListener(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.copyTextToClipboard(context, file.getAbsolutePath(), true);
        Toast.makeText(context, R.string.fa_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Dialog click listener whose kind chooses one of three unrelated actions, casting target and
 * payload to match. Kind 0 opens the file in the chooser with a given component. Kind 1 reopens
 * the chooser for a list document, with a MIME type picked by the clicked item's index. Other
 * kinds launch a folder picker that starts at the storage root, and show a toast when no app can
 * handle it.
 */
package chooser;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.folder.FileListFragment;

import app.util.AppPaths;

import app.util3.ViewUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;

import kotlin.jvm.internal.Intrinsics;

import model.DocumentInfo;

import kotlin.text.StringsKt;

public final class MultiClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    /**
     * Types depend on kind: activity and ComponentName for 0, fragment and DocumentInfo for 1,
     * launcher and Context otherwise. A mismatch throws ClassCastException.
     */
    public final Object target;
    public final Object payload;

    public MultiClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FileRunnerChooserActivity activity = (FileRunnerChooserActivity) target;
                ComponentName component = (ComponentName) payload;
                int i = FileRunnerChooserActivity.NO_FLAGS;
                activity.openWithRunner(component);
                return;
            case 1:
                FileListFragment fragment2 = (FileListFragment) target;
                DocumentInfo info2 = (DocumentInfo) payload;
                int i2 = FileListFragment.ZERO_FLAG;
                ViewUtils viewUtils = ViewUtils.instance;
                FragmentActivity requireActivity = fragment2.requireActivity();
                // which is the clicked item's index, mapped to a MIME type for the new view
                // intent.
                viewUtils.startFileRunnerChooser(requireActivity,
                        info2, viewUtils.createViewIntent(requireActivity, info2, null, viewUtils.mimeTypeForCategory(which)), true);
                return;
            default:
                ActivityResultLauncher launcher = (ActivityResultLauncher) target;
                Context context2 = (Context) payload;
                // These checks throw if the captured launcher or context is null.
                Intrinsics.checkNotNullParameter(launcher, "$launcher");
                Intrinsics.checkNotNullParameter(context2, "$context");
                try {
                    String documentRootUri = AppPaths.STORAGE_ROOT;
                    Intrinsics.checkNotNullExpressionValue(documentRootUri, "STORAGE_ROOT");
                    String absolutePath = Environment.getExternalStorageDirectory().getPath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getExternalStorageDirectory().path");
                    // Example: a STORAGE_ROOT of /storage/emulated/0/Download with that external
                    // root becomes /Download, then Download after the slash is dropped, giving the
                    // id primary:Download.
                    String relativeDocId = StringsKt.replace(documentRootUri, absolutePath, "", false);
                    if (StringsKt.startsWith(relativeDocId, "/", false)) {
                        relativeDocId = relativeDocId.substring(1);
                        Intrinsics.checkNotNullExpressionValue(relativeDocId, "this as java.lang.String).substring(startIndex)");
                    }
                    String str3 = Intrinsics.stringPlus("primary:", relativeDocId);
                    // Tree and document URIs are built from the same id, so the picker opens at
                    // that folder in the external storage provider.
                    Uri startUri = DocumentsContract.buildDocumentUriUsingTree(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", str3), str3);
                    launcher.launch(startUri, null);
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context2, R.string.sys_documents_not_found, Toast.LENGTH_LONG).show();
                }
        }
    }
}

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

import intrinsics.Checks;

import model.DocumentInfo;

import text.Strings;

public final class MultiClickListener implements DialogInterface.OnClickListener {

    public final int kind;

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
                int i2 = FileListFragment.NO_FLAGS;
                ViewUtils viewUtils = ViewUtils.instance;
                FragmentActivity requireActivity = fragment2.z0();
                viewUtils.startFileRunnerChooser(requireActivity,
                        info2, viewUtils.createViewIntent(requireActivity, info2, null, viewUtils.mimeTypeForCategory(which)), true);
                return;
            default:
                ActivityResultLauncher launcher = (ActivityResultLauncher) target;
                Context context2 = (Context) payload;
                Checks.checkNotNullParameter(launcher, "$launcher");
                Checks.checkNotNullParameter(context2, "$context");
                try {
                    String documentRootUri = AppPaths.EXTERNAL_STORAGE_ROOT;
                    Checks.checkNotNullExpressionValue(documentRootUri, "EXTERNAL_STORAGE_ROOT");
                    String absolutePath = Environment.getExternalStorageDirectory().getPath();
                    Checks.checkNotNullExpressionValue(absolutePath, "getExternalStorageDirectory().path");
                    String relativeDocId = Strings.replace(documentRootUri, absolutePath, "", false, 4);
                    if (Strings.startsWith(relativeDocId, "/", false, 2)) {
                        relativeDocId = relativeDocId.substring(1);
                        Checks.checkNotNullExpressionValue(relativeDocId, "this as java.lang.String).substring(startIndex)");
                    }
                    String str3 = Checks.stringPlus("primary:", relativeDocId);
                    Uri startUri = DocumentsContract.buildDocumentUriUsingTree(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", str3), str3);
                    launcher.launch(startUri, null);
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context2, R.string.sys_documents_not_found, Toast.LENGTH_LONG).show();
                }
        }
    }
}

package unnamed;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;
import com.velvonor.module.texteditor.view.EditorsContainer;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Opens a VIEW or EDIT uri in a tab, off the main thread. A file, or a document whose provider
 * names its file (the app's own storage documents: the path column), opens as that file; any
 * other uri is read and written through the content resolver.
 */
public final class OpenUriTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Uri uri;
    public final TextEditorActivity activity;
    public final int kind;

    public OpenUriTask(Uri uri, TextEditorActivity activity, Continuation<? super Unit> completion, int kind) {
        this.uri = uri;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        String path = null;
        String title = uri.getLastPathSegment();
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int pathColumn = cursor.getColumnIndex("path");
                    ProviderInfo provider = activity.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
                    if (pathColumn >= 0 && provider != null && activity.getPackageName().equals(provider.packageName)) {
                        path = cursor.getString(pathColumn);
                    }
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                        title = cursor.getString(nameColumn);
                    }
                }
            } catch (RuntimeException e) {
                // A provider that cannot answer: the uri is still read as it is.
            }
        }
        String file = path != null && new File(path).isFile() ? path : null;
        String name = title;
        activity.runOnUiThread(() -> {
            if (activity.isDestroyed()) {
                return;
            }
            if (file != null) {
                activity.openFile(file, 0, 0);
            } else {
                EditorsContainer container = (EditorsContainer) activity.tabManager.container;
                EditorTab tab = new EditorTab(container.editors.size(), name == null ? activity.getString(R.string.te_app_name) : name);
                tab.fileInfo.uri = uri;
                container.addEditor(tab, true);
            }
        });
        return Unit.INSTANCE;
    }
}

/*
 * Runnable whose mode picks one of two jobs, with the same five Object fields cast to different
 * types for each. Mode 0 uploads a piped request body to a Dropbox path in one request,
 * overwriting any file there. On success it sets the pipe status to 2 and stores the returned file
 * metadata in the cloud file cache under the parent folder; otherwise the status becomes 1. Any
 * other mode writes an app icon as PNG to a content URI, reports success or failure through a
 * listener posted on a handler, and deletes the document when saving fails.
 */
package cloud.weldelia;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;

import app.files.FileUtils;
import jaltetia.CloudFileCache;
import jaltetia.CloudFileObject;
import jaltetia.JalteTiaUser;
import com.velvonor.lib.appinfo.AppInfoExporter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.files.DrawableUtils;
import net.jalvovia.HttpDefaults;
import net.jalvovia.PipedRequestBody;
import pipe.PipeOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadTask implements Runnable {
    /**
     * Selects the task that {@link UploadTask#run()} performs.
     */
    public final int mode;
    /**
     * What owner, payload, target, extra and result hold depends on mode; a wrong type for the
     * chosen mode throws ClassCastException in run.
     */
    public final Object owner;
    public final Object payload;
    public final Object target;
    public final Object extra;
    public final Object result;

    /**
     * mode comes last here, although it selects how the other five arguments are read.
     */
    public UploadTask(Object owner, Object payload, Object target, Object extra, Object result, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DropboxStorage saver = (DropboxStorage) this.owner;
                PipedRequestBody localObject = (PipedRequestBody) this.payload;
                JalteTiaUser localJalteTiaUser = (JalteTiaUser) this.target;
                String localPath = (String) this.extra;
                PipeOutputStream localStreamPiped = (PipeOutputStream) this.result;
                // A null saver throws before any request is sent.
                Objects.requireNonNull(saver);

                try {
                    OkHttpClient client = HttpDefaults.client;
                    Request.Builder builder = new Request.Builder();
                    builder.url("https://content.dropboxapi.com/2/files/upload");
                    builder.post(localObject);
                    builder.addHeader("Authorization", "Bearer " + localJalteTiaUser.accessToken);
                    builder.addHeader("Content-Type", "application/octet-stream");
                    // The path goes through escapeUnicode before entering the header JSON. Mode
                    // overwrite replaces an existing file, and autorename false keeps the given
                    // name.
                    builder.addHeader("Dropbox-API-Arg", "{\"" + "path" + "\": \"" + DropboxStorage.escapeUnicode(localPath) + "\",\"" + "mode" + "\": \"" + "overwrite" + "\",\"" + "autorename" + "\": false,\"" + "mute" + "\": false,\"" + "strict_conflict" + "\": false}");
                    Request request = builder.build();
                    // try-with-resources closes the response on every path, including the early
                    // return.
                    try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        ResponseBody entity = response.body();
                        if (entity != null) {
                            String body = entity.string();
                            JSONObject rootObj = new JSONObject(body);
                            // A 2xx reply whose JSON contains an error key still falls through to
                            // status 1.
                            if (!rootObj.has("error")) {
                                localStreamPiped.status = 2;
                                // Status is set to 2 before the cache is touched; both the parent
                                // id lookup and the metadata parse use the parent of localPath.
                                String parentPath = app.util.FileUtils.getParentPath(localPath);
                                String parentId = CloudFileCache.getFileIdByPath("Dropbox", localJalteTiaUser.userId, parentPath);
                                CloudFileObject obj = saver.parseFileInfo(localJalteTiaUser, app.util.FileUtils.getParentPath(localPath), rootObj, false);
                                CloudFileCache.updateFile("Dropbox", localJalteTiaUser.userId, parentId, obj, null);
                                return;
                            }
                        }
                    }
                    }
                } catch (IOException | JSONException ignore) {
                }

                // Reached after a non-2xx reply, a missing body, an error key, or an IO or JSON
                // failure.
                localStreamPiped.status = 1;
                break;
            default:
                // Any mode other than 0 runs the icon export.
                AppInfoExporter exporter = (AppInfoExporter) this.owner;
                Drawable icon = (Drawable) this.payload;
                Uri uri = (Uri) this.target;
                Handler handler = (Handler) this.extra;
                FileUtils.ResultListener listener = (FileUtils.ResultListener) this.result;
                Objects.requireNonNull(exporter);

                // The icon is converted even if a null resolver later skips the save.
                Bitmap bitmap = DrawableUtils.toBitmap(icon);

                Context context = exporter.context;
                ContentResolver cr = context.getContentResolver();
                // A null resolver skips both saving and deleting and goes straight to failure.
                if (cr != null) {
                    try (OutputStream ot = cr.openOutputStream(uri)) {
                        // Success needs an opened stream and saveBitmapAsPng returning true. A
                        // null stream or a false result falls through to the delete.
                        if (ot != null && FileUtils.saveBitmapAsPng(bitmap, ot)) {
                            Objects.requireNonNull(listener);
                            // Callbacks are posted so they run on the handler's thread, not on
                            // this worker.
                            handler.post(listener::onSuccess);
                            return;
                        }
                    } catch (IOException ignore) {
                    }
                    // remove the partly written document after a failed save
                    try {
                        // A failed delete is ignored; failure is still reported below.
                        DocumentsContract.deleteDocument(cr, uri);
                    } catch (Exception ignore) {
                    }
                }
                // A null listener throws here on the worker rather than later on the handler
                // thread.
                Objects.requireNonNull(listener);
                handler.post(listener::onFailure);
        }
    }
}

/*
 * Implements a token-based cloud file system over the Graph REST API. The sign-in forms and
 * account reading are overrides for the base class. Every Graph call that returns JSON goes
 * through send, which refreshes the token, adds the bearer header and turns a failed answer into
 * GraphException. itemUrl turns paths into item URLs and parseFile turns answers into
 * CloudFileObject. Item details and listings come from the per-user cache unless a reload is asked
 * for, and deletes, new folders and moves change the cache only after the server has accepted
 * them. Uploads hand back a pipe that the caller writes into while a background task sends the
 * bytes.
 */
package onedrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.List;

import app.concurrent.BackgroundExecutor;
import app.util.FileUtils;
import jaltetia.CachedFileInfo;
import jaltetia.CloudFileCache;
import jaltetia.CloudFileObject;
import jaltetia.FileSystemOptions;
import jaltetia.JalteTiaUser;
import jaltetia.TokenCloudFileSystem;
import net.jalvovia.CloudServer;
import net.jalvovia.HttpDefaults;
import net.jalvovia.PipedRequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import pipe.PipeOutputStream;
import thumbnail.ThumbnailResult;

/**
 * OneDrive through Microsoft Graph: the signed-in user's drive, its items addressed by path
 * ("root:/a/b:"). Small files go up in one PUT (OneDriveRequestTask), larger ones through an
 * upload session (OneDriveStreamTask). Listings and item details are kept per user in
 * CloudFileCache under "OneDrive".
 */
public class OneDriveClient extends TokenCloudFileSystem {
    /**
     * Both the file-system name given to the base class and the namespace of every CloudFileCache
     * call, so renaming it orphans cached entries.
     */
    public static final String NAME = "OneDrive";
    private static final String TAG = "OneDriveClient";
    /**
     * The signed-in user's own resource; readAccount reads the account from it and DRIVE builds on
     * it.
     */
    private static final String GRAPH = "https://graph.microsoft.com/v1.0/me";
    private static final String DRIVE = GRAPH + "/drive";
    private static final String AUTHORIZE = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
    /**
     * The endpoint to which the code exchange and the refresh are posted.
     */
    private static final String TOKEN = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
    /**
     * Sent with both the sign-in and the refresh; offline_access is the scope that makes the token
     * answer carry a refresh token, which refreshForm needs later.
     */
    private static final String SCOPES = "Files.ReadWrite User.Read offline_access";
    /** Where the sign-in page sends its answer; the sign-in screen catches it before it loads. */
    public static final String REDIRECT_URI = "com.velvonor.file.explorer://cloud/onedrive";
    /** The app's id at Microsoft (the id itself is not part of this source). */
    public static final String CLIENT_ID = "file-explorer";
    /** Files up to this size go up in one PUT; larger ones in an upload session. */
    public static final long SINGLE_UPLOAD_LIMIT = 4L * 1024 * 1024;
    /** The bytes of one request of an upload session: a multiple of 320 KiB, as the session asks. */
    public static final int FRAGMENT_SIZE = 10 * 320 * 1024;

    /**
     * Body type for the JSON sent by createFolder, moveFile and openOutputStream.
     */
    private static final MediaType JSON = MediaType.get("application/json");

    public OneDriveClient() {
        super(NAME, TOKEN, REDIRECT_URI, 3600);
    }

    @Override
    protected RequestBody loginForm(String code) {
        // Exchanges the authorization code from the redirect; redirect_uri and scope must match
        // those in getSignInUrl or the token endpoint refuses the code.
        return new FormBody.Builder()
                .add("client_id", CLIENT_ID)
                .add("code", code)
                .add("grant_type", "authorization_code")
                .add("redirect_uri", REDIRECT_URI)
                .add("scope", SCOPES)
                .build();
    }

    @Override
    protected RequestBody refreshForm(JalteTiaUser user) {
        // Gets a new access token from the stored refresh token; no client secret is sent, only
        // the client id.
        return new FormBody.Builder()
                .add("client_id", CLIENT_ID)
                .add("grant_type", "refresh_token")
                .add("refresh_token", user.refreshToken)
                .add("scope", SCOPES)
                .build();
    }

    @Override
    protected void readAccount(JalteTiaUser user) throws IOException, JSONException {
        // getString("id") throws JSONException when the answer has no id; when displayName is
        // missing the principal name is used, and an empty string when both are missing.
        JSONObject me = new JSONObject(send(user, new Request.Builder().url(GRAPH).get()));
        user.userId = me.getString("id");
        user.userName = me.optString("displayName", me.optString("userPrincipalName"));
    }

    @Override
    public String getSignInUrl() {
        // Scopes and redirect are encoded, so the spaces between scopes go out as %20; the client
        // id is appended as it is.
        return CloudServer.url(AUTHORIZE) + "?client_id=" + CLIENT_ID + "&response_type=code"
                + "&scope=" + Uri.encode(SCOPES) + "&redirect_uri=" + Uri.encode(REDIRECT_URI);
    }

    /** The error Graph answered, with its HTTP status. */
    public static class GraphException extends IOException {
        /**
         * The HTTP status kept apart from the message, so callers can tell, for example, a 404
         * from a 409.
         */
        public final int status;

        public GraphException(int status, String body) {
            super(status + " " + body);
            this.status = status;
        }
    }

    /** Sends the request with the user's token; the body of a successful answer. */
    private String send(JalteTiaUser user, Request.Builder builder) throws IOException {
        // Refreshes before the header is built, so the bearer token sent is the current one.
        refreshIfExpired(user);
        Request request = builder.header("Authorization", "Bearer " + user.accessToken).build();
        try (Response response = HttpDefaults.client.newCall(request).execute()) {
            // Reads the body before the status check, so a failure carries Graph's error text;
            // try-with-resources closes the response on both paths.
            String body = response.body().string();
            // GraphException is an IOException, so each caller's IOException catch handles error
            // answers as well as network failures.
            if (!response.isSuccessful()) throw new GraphException(response.code(), body);
            return body;
        }
    }

    /** The item at path: "root" for the top, else "root:/a/b:" with each name encoded. */
    static String itemUrl(String path) {
        // When normalizing leaves nothing, the item is the drive root, which Graph addresses as
        // "/root" instead of the "root:" path form.
        String normalized = FileUtils.normalizePath(FileUtils.withLeadingSlash(path));
        if (TextUtils.isEmpty(normalized)) return DRIVE + "/root";
        StringBuilder url = new StringBuilder(DRIVE).append("/root:");
        // Each name is encoded on its own, so a space in a name goes out as %20 while the
        // separators between names stay.
        for (String name : normalized.split("/")) url.append('/').append(Uri.encode(name));
        // The closing colon ends the path so that segments such as "/children" or "/content" can
        // follow it.
        return url.append(':').toString();
    }

    /** The item Graph answered, which lies at path ("/" for the top). */
    public CloudFileObject parseFile(JalteTiaUser user, String path, JSONObject item) {
        // The top is given parent "/" and an empty name. A folder gets size 0 and the child count
        // from its folder facet; a file gets its size and a child count of 0. The download URL
        // stays null when the answer lacks one.
        String fullPath = FileUtils.withLeadingSlash(path);
        boolean top = "/".equals(fullPath);
        JSONObject folder = item.optJSONObject("folder");
        return new CloudFileObject(user, top ? "/" : FileUtils.getParentPath(fullPath),
                top ? "" : item.optString("name"), folder != null ? 0 : item.optLong("size"), folder != null,
                folder != null ? folder.optInt("childCount") : 0, item.optString("id"),
                parseTime(item.optString("lastModifiedDateTime")), item.optString("@microsoft.graph.downloadUrl", null));
    }

    /** Caches the item under its folder when the folder is cached (the top under nothing). */
    private static void cache(JalteTiaUser user, CloudFileObject file) {
        // The root has no folder above it, so it is stored under the empty parent id.
        if ("/".equals(file.fullPath)) {
            CloudFileCache.insertFile(NAME, user.userId, "", file);
            return;
        }
        // The parent id comes from the cache by path; when the parent isn't cached, the item is
        // not inserted.
        String parentId = CloudFileCache.getFileIdByPath(NAME, user.userId, FileUtils.getParentPath(file.fullPath));
        if (parentId != null) CloudFileCache.insertFile(NAME, user.userId, parentId, file);
    }

    @Nullable
    @Override
    public CloudFileObject getFileInfo(@NonNull JalteTiaUser user, String fullPath, @Nullable FileSystemOptions options) {
        // Only a reload skips the cache; a cached entry is answered without asking the server.
        if (options == null || !options.reload) {
            CachedFileInfo cached = CloudFileCache.getCachedFileByPath(NAME, user.userId, fullPath);
            if (cached != null) return cached.toFileObject(user);
        }
        try {
            CloudFileObject file = parseFile(user, fullPath,
                    new JSONObject(send(user, new Request.Builder().url(itemUrl(fullPath)).get())));
            // Caches the fresh details under their folder so that later calls without reload find
            // them.
            cache(user, file);
            return file;
        } catch (IOException | JSONException e) {
            // Any failure, including a missing item (GraphException), gives null, so callers can't
            // tell "not there" from "unreachable".
            Log.w(TAG, "No details of " + fullPath, e);
            return null;
        }
    }

    /**
     * The folder's items. Without a reload a cached listing is answered as it is; else the
     * server's, which then replaces the cached one; when the server can't be reached, the cached
     * one, if the folder was listed before.
     */
    @Nullable
    @Override
    public List<CloudFileObject> listFiles(@NonNull JalteTiaUser user, String fullPath, @Nullable FileSystemOptions options) {
        boolean reload = options != null && options.reload;
        CachedFileInfo folder = CloudFileCache.getCachedFileByPath(NAME, user.userId, fullPath);
        // A folder whose children were listed before is answered from the cache without a request.
        if (!reload && folder != null && folder.cachedChildren) return cachedChildren(user, fullPath);
        try {
            String folderPath = FileUtils.withLeadingSlash(fullPath);
            List<CloudFileObject> files = new ArrayList<>();
            String url = itemUrl(fullPath) + "/children";
            // Graph returns children in pages; each page's @odata.nextLink is the full URL of the
            // next one, and the loop ends when a page has none.
            while (url != null) {
                JSONObject page = new JSONObject(send(user, new Request.Builder().url(url).get()));
                JSONArray items = page.getJSONArray("value");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    files.add(parseFile(user, FileUtils.join(folderPath, item.optString("name")), item));
                }
                url = page.optString("@odata.nextLink", null);
            }
            // The cache keys children by the folder's id. A folder not yet cached has its details
            // fetched by getFileInfo, which also caches the folder itself.
            String folderId = folder != null ? folder.fid : null;
            if (folderId == null) {
                CloudFileObject info = getFileInfo(user, fullPath, reload());
                folderId = info != null ? info.fileId : null;
            }
            // Without a folder id the listing is still returned but is not cached.
            if (folderId != null) CloudFileCache.replaceChildren(NAME, user.userId, folderId, files);
            return files;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Listing " + fullPath + " from the cache", e);
            // Re-reads the cache because a reload skipped it at the start; the cached listing is
            // returned only if the folder's children were cached.
            CachedFileInfo cached = CloudFileCache.getCachedFileByPath(NAME, user.userId, fullPath);
            return cached != null && cached.cachedChildren ? cachedChildren(user, fullPath) : null;
        }
    }

    @Override
    public boolean deleteFile(JalteTiaUser user, String fullPath) {
        try {
            // The server is asked first; if it fails, the cache is left untouched and false is
            // returned.
            send(user, new Request.Builder().url(itemUrl(fullPath)).delete());
            String id = CloudFileCache.getFileIdByPath(NAME, user.userId, fullPath);
            // Drops the item and, through deleteTree by id, all that was cached beneath it.
            if (id != null) CloudFileCache.deleteTree(NAME, user.userId, id);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "Failed to delete " + fullPath, e);
            return false;
        }
    }

    @Override
    public boolean createFolder(JalteTiaUser user, String parentPath, String name) {
        try {
            // conflictBehavior "fail" makes Graph refuse an existing name instead of renaming the
            // new folder, so that case returns false.
            JSONObject folder = new JSONObject().put("name", name).put("folder", new JSONObject())
                    .put("@microsoft.graph.conflictBehavior", "fail");
            String answer = send(user, new Request.Builder().url(itemUrl(parentPath) + "/children")
                    .post(RequestBody.create(folder.toString(), JSON)));
            // The answer is the new folder item, cached under its parent when the parent is
            // cached.
            cache(user, parseFile(user, FileUtils.join(FileUtils.withLeadingSlash(parentPath), name), new JSONObject(answer)));
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Failed to create " + name, e);
            return false;
        }
    }

    /** Moves (or renames) the item to the path dstPath, which names it too. */
    @Override
    public boolean moveFile(JalteTiaUser user, String srcPath, String dstPath) {
        String to = FileUtils.withLeadingSlash(dstPath);
        String from = FileUtils.withLeadingSlash(srcPath);
        String parent = FileUtils.getParentPath(to);
        try {
            // The new name is always sent; for a plain rename it is the only change.
            JSONObject change = new JSONObject().put("name", FileUtils.getFileName(to));
            // parentReference is added only when the folder changes. Moving "/a/x.txt" to
            // "/b/y.txt" sends name "y.txt" with path "/drive/root:/b", and a move to the top
            // sends "/drive/root:".
            if (!TextUtils.equals(parent, FileUtils.getParentPath(from))) {
                change.put("parentReference", new JSONObject().put("path",
                        "/drive/root:" + ("/".equals(parent) ? "" : parent)));
            }
            // The PATCH goes to the source item; Graph answers with the item where it now lies.
            JSONObject moved = new JSONObject(send(user, new Request.Builder().url(itemUrl(srcPath))
                    .patch(RequestBody.create(change.toString(), JSON))));
            try {
                // Moves the cached entries from the old path to the new one, with the id and
                // folder flag from the answer.
                CloudFileCache.renameCached(NAME, user.userId, from, to, moved.optString("id"), moved.has("folder"));
            } catch (RuntimeException e) {
                // The new folder isn't cached: the item is asked for again where it is needed.
                String id = CloudFileCache.getFileIdByPath(NAME, user.userId, from);
                if (id != null) CloudFileCache.deleteTree(NAME, user.userId, id);
            }
            // True once the server has moved the item, even if only the fallback cache cleanup
            // ran.
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Failed to move " + srcPath, e);
            return false;
        }
    }

    @Override
    public boolean rename(JalteTiaUser user, String newName, String fullPath) {
        // Builds a sibling path, so "/a/x.txt" with "y.txt" becomes "/a/y.txt"; the parent stays
        // the same and moveFile sends only the name.
        return moveFile(user, fullPath, FileUtils.join(FileUtils.getParentPath(FileUtils.withLeadingSlash(fullPath)), newName));
    }

    /** The item's content from offset on. */
    @Override
    public InputStream openInputStream(JalteTiaUser user, String fileId, long offset) throws IOException {
        // Addresses the item by id, not path, so it needs the id from an earlier listing or
        // lookup.
        refreshIfExpired(user);
        Request.Builder builder = new Request.Builder().url(DRIVE + "/items/" + Uri.encode(fileId) + "/content")
                .header("Authorization", "Bearer " + user.accessToken);
        // Range is sent only for a positive offset; "bytes=offset-" asks for everything from
        // offset to the end.
        if (offset > 0) builder.header("Range", "bytes=" + offset + "-");
        // On success the response stays open; the returned stream holds it until the caller closes
        // that stream.
        Response response = HttpDefaults.client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            String body = response.body().string();
            response.close();
            // The status was read into the response before close, so code() still works here.
            throw new GraphException(response.code(), body);
        }
        return response.body().byteStream();
    }

    /**
     * A stream whose size bytes go up to fullPath, replacing what is there. Its status turns 2
     * when the upload is done and 1 when it failed; null when no upload could start (an upload
     * session needs the size).
     */
    @Override
    public OutputStream openOutputStream(JalteTiaUser user, String fullPath, long size) {
        String path = FileUtils.withLeadingSlash(fullPath);
        try {
            refreshIfExpired(user);
            // Sizes from 0 to SINGLE_UPLOAD_LIMIT go in one request whose body is fed from the
            // pipe handed back; the task runs on the background executor while the caller writes.
            if (size >= 0 && size <= SINGLE_UPLOAD_LIMIT) {
                PipedRequestBody body = new PipedRequestBody(size);
                PipeOutputStream output = body.openPipe();
                BackgroundExecutor.executor.execute(new OneDriveRequestTask(this, itemUrl(path) + "/content", body,
                        user, output, path));
                return output;
            }
            // A negative size (unknown) can't use the single PUT or a session.
            if (size < 0) return null;
            // conflictBehavior "replace" lets the session overwrite an existing file at the path.
            JSONObject item = new JSONObject().put("item",
                    new JSONObject().put("@microsoft.graph.conflictBehavior", "replace"));
            String session = send(user, new Request.Builder().url(itemUrl(path) + "/createUploadSession")
                    .post(RequestBody.create(item.toString(), JSON)));
            // The session answer holds the URL to which all fragments are sent.
            String uploadUrl = new JSONObject(session).getString("uploadUrl");
            PipeOutputStream output = new PipeOutputStream();
            // Connects the pipe with a 64 KiB buffer; the caller's writes block while it is full,
            // until the task reads.
            PipedInputStream input = new PipedInputStream(output, 64 * 1024);
            // An item built from the path and size only, with an empty id and time 0, handed to
            // the task for the upload.
            CloudFileObject target = new CloudFileObject(user, FileUtils.getParentPath(path), FileUtils.getFileName(path),
                    size, false, 0, "", 0, null);
            BackgroundExecutor.executor.execute(new OneDriveStreamTask(this, user, target, uploadUrl, size, input, output));
            return output;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Can't upload " + fullPath, e);
            return null;
        }
    }

    /**
     * Sends size bytes of input to the upload session at url, a fragment a request, and caches the
     * item the last one answers. False when a request failed or input ended early.
     */
    public boolean upload(JalteTiaUser user, String fullPath, String url, long size, InputStream input) {
        try {
            // One buffer of 3,276,800 bytes is reused for every fragment.
            byte[] fragment = new byte[FRAGMENT_SIZE];
            long offset = 0;
            do {
                int length = 0;
                int n;
                // Never more than what is left, so a 5,000,000-byte file goes as 3,276,800 bytes
                // (range 0-3276799/5000000) and then 1,723,200 bytes (range
                // 3276800-4999999/5000000).
                int wanted = (int) Math.min(fragment.length, size - offset);
                // Keeps reading until the fragment is full, since one read may return fewer bytes;
                // the loop stops at end of stream.
                while (length < wanted && (n = input.read(fragment, length, wanted - length)) > 0) {
                    length += n;
                }
                // Input ended before size bytes, so the session can't be completed.
                if (length < wanted) return false;
                // The session's url is its authorization: no token goes with it.
                Request request = new Request.Builder().url(url)
                        .header("Content-Range", "bytes " + offset + "-" + (offset + length - 1) + "/" + size)
                        .put(RequestBody.create(fragment, null, 0, length))
                        .build();
                try (Response response = HttpDefaults.client.newCall(request).execute()) {
                    String body = response.body().string();
                    if (!response.isSuccessful()) return false;
                    offset += length;
                    // 202 means the session expects more fragments. Any other success answers the
                    // finished item, which is cached, and the result is true only if all bytes
                    // were counted.
                    if (response.code() != 202) {
                        cache(user, parseFile(user, fullPath, new JSONObject(body)));
                        return offset == size;
                    }
                }
            } while (offset < size);
            // Reached when every fragment got 202 and none answered the item, so the upload isn't
            // confirmed.
            return false;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Upload session failed: " + fullPath, e);
            return false;
        }
    }

    @Nullable
    @Override
    public ThumbnailResult getThumbnail(JalteTiaUser user, String fullPath, Point point) {
        // Uses the larger side of point for a square request, or 96 when no size is given.
        int side = point != null ? Math.max(point.x, point.y) : 96;
        try {
            refreshIfExpired(user);
            // Asks for a custom square size from the item's first thumbnail set (index 0).
            Request request = new Request.Builder()
                    .url(itemUrl(fullPath) + "/thumbnails/0/c" + side + "x" + side + "/content")
                    .header("Authorization", "Bearer " + user.accessToken).build();
            try (Response response = HttpDefaults.client.newCall(request).execute()) {
                // A missing thumbnail is a null result, not an exception.
                if (!response.isSuccessful()) return null;
                byte[] bytes = response.body().bytes();
                // decodeByteArray gives null when the bytes aren't an image, and the result is
                // then null too.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return bitmap != null ? new ThumbnailResult(bitmap) : null;
            }
        } catch (IOException e) {
            Log.w(TAG, "No thumbnail of " + fullPath, e);
            return null;
        }
    }

    @Nullable
    @Override
    public long[] getSpaceUsage(JalteTiaUser user) {
        try {
            // The quota comes from the drive resource; the result is {used, total} in bytes, or
            // null on any failure, which is not logged.
            JSONObject quota = new JSONObject(send(user, new Request.Builder().url(DRIVE).get())).getJSONObject("quota");
            return new long[]{quota.getLong("used"), quota.getLong("total")};
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}

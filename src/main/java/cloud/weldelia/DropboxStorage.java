package cloud.weldelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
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
import java.util.Locale;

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
import okhttp3.ResponseBody;
import pipe.PipeOutputStream;
import thumbnail.ThumbnailResult;

/**
 * Dropbox through its HTTP API (version 2): calls with JSON bodies on the API host, and uploads,
 * downloads and thumbnails on the content host with their arguments in the Dropbox-API-Arg header.
 * Listings and file details are kept per user in CloudFileCache under "Dropbox".
 */
public class DropboxStorage extends TokenCloudFileSystem {
    public static final String NAME = "Dropbox";
    private static final String TAG = "DropboxStorage";
    private static final String API = "https://api.dropboxapi.com/2/";
    private static final String CONTENT = "https://content.dropboxapi.com/2/";
    private static final String AUTHORIZE = "https://www.dropbox.com/oauth2/authorize";
    private static final String TOKEN = "https://api.dropboxapi.com/oauth2/token";
    /** Where the sign-in page sends its answer; the sign-in screen catches it before it loads. */
    public static final String REDIRECT_URI = "com.velvonor.file.explorer://cloud/dropbox";
    /** The app's key at Dropbox (the key itself is not part of this source). */
    public static final String CLIENT_ID = "file-explorer";
    /** Files up to this size go up in one request; larger ones, or of unknown size, in a session. */
    public static final long SINGLE_UPLOAD_LIMIT = 150L * 1024 * 1024;
    /** The bytes sent in one request of an upload session. */
    public static final int CHUNK_SIZE = 4 * 1024 * 1024;

    private static final MediaType JSON = MediaType.get("application/json");
    private static final MediaType OCTETS = MediaType.get("application/octet-stream");

    public DropboxStorage() {
        super(NAME, TOKEN, REDIRECT_URI, 14400);
    }

    @Override
    protected RequestBody loginForm(String code) {
        return new FormBody.Builder()
                .add("code", code)
                .add("grant_type", "authorization_code")
                .add("client_id", CLIENT_ID)
                .add("redirect_uri", REDIRECT_URI)
                .build();
    }

    @Override
    protected RequestBody refreshForm(JalteTiaUser user) {
        return new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", user.refreshToken)
                .add("client_id", CLIENT_ID)
                .build();
    }

    @Override
    protected void readAccount(JalteTiaUser user) throws IOException, JSONException {
        JSONObject account = call(user, "users/get_current_account", null);
        user.userId = account.getString("account_id");
        JSONObject name = account.optJSONObject("name");
        user.userName = name != null ? name.optString("display_name") : account.optString("email");
    }

    @Override
    public String getSignInUrl() {
        return CloudServer.url(AUTHORIZE) + "?client_id=" + CLIENT_ID + "&response_type=code"
                + "&token_access_type=offline&redirect_uri=" + Uri.encode(REDIRECT_URI);
    }

    /** The error a call answered, with its HTTP status (409 for errors of the call itself). */
    public static class DropboxException extends IOException {
        public final int status;

        public DropboxException(int status, String summary) {
            super(status + " " + summary);
            this.status = status;
        }
    }

    /** One call on the API host; arg is its JSON body (none when null). */
    JSONObject call(JalteTiaUser user, String endpoint, @Nullable JSONObject arg) throws IOException, JSONException {
        refreshIfExpired(user);
        Request request = new Request.Builder()
                .url(API + endpoint)
                .header("Authorization", "Bearer " + user.accessToken)
                .post(arg != null ? RequestBody.create(arg.toString(), JSON) : RequestBody.create(new byte[0], null))
                .build();
        try (Response response = HttpDefaults.client.newCall(request).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) throw new DropboxException(response.code(), body);
            return body.isEmpty() || "null".equals(body) ? new JSONObject() : new JSONObject(body);
        }
    }

    /** One call on the content host, its argument in the Dropbox-API-Arg header; the caller closes the response. */
    private Response content(JalteTiaUser user, String endpoint, String arg, RequestBody body, @Nullable String range)
            throws IOException {
        refreshIfExpired(user);
        Request.Builder builder = new Request.Builder()
                .url(CONTENT + endpoint)
                .header("Authorization", "Bearer " + user.accessToken)
                .header("Dropbox-API-Arg", arg)
                .post(body);
        if (range != null) builder.header("Range", range);
        Response response = HttpDefaults.client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            String error = response.body().string();
            response.close();
            throw new DropboxException(response.code(), error);
        }
        return response;
    }

    /** The path as the API writes it: "" for the top, else starting with a slash. */
    private static String apiPath(String path) {
        String normalized = FileUtils.withLeadingSlash(FileUtils.removeTrailingSlash(path));
        return "/".equals(normalized) ? "" : normalized;
    }

    /** A JSON string's content for the Dropbox-API-Arg header, which takes ASCII only. */
    public static String escapeUnicode(String text) {
        String quoted = JSONObject.quote(text);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * One entry the API answered, under the folder parent. Its ".tag" tells a folder from a file;
     * without one (the answer of an upload) isDir does.
     */
    public CloudFileObject parseFileInfo(JalteTiaUser user, String parent, JSONObject entry, boolean isDir) {
        boolean dir = entry.has(".tag") ? "folder".equals(entry.optString(".tag")) : isDir;
        return new CloudFileObject(user, FileUtils.withLeadingSlash(parent), entry.optString("name"),
                dir ? 0 : entry.optLong("size"), dir, 0, entry.optString("id"),
                parseTime(entry.optString("server_modified")), null);
    }

    /** The drive's top folder, which the API has no entry for. */
    private static CloudFileObject top(JalteTiaUser user) {
        return new CloudFileObject(user, "/", "", 0, true, 0, "root@" + user.userId, 0, null);
    }

    private static boolean isTop(String path) {
        return apiPath(path).isEmpty();
    }

    /** The cached entry's id, asking the server (and caching the answer) when it isn't cached. */
    @Nullable
    private String folderId(JalteTiaUser user, String path) {
        String id = CloudFileCache.getFileIdByPath(NAME, user.userId, path);
        if (id != null) return id;
        CloudFileObject folder = getFileInfo(user, path, reload());
        return folder != null ? folder.fileId : null;
    }

    /** Caches the entry under its folder when the folder is cached. */
    private static void cache(JalteTiaUser user, CloudFileObject file) {
        String parentId = CloudFileCache.getFileIdByPath(NAME, user.userId,
                FileUtils.getParentPath(file.fullPath));
        if (parentId != null) CloudFileCache.insertFile(NAME, user.userId, parentId, file);
    }

    @Nullable
    @Override
    public CloudFileObject getFileInfo(@NonNull JalteTiaUser user, String fullPath, @Nullable FileSystemOptions options) {
        if (options == null || !options.reload) {
            CachedFileInfo cached = CloudFileCache.getCachedFileByPath(NAME, user.userId, fullPath);
            if (cached != null) return cached.toFileObject(user);
        }
        if (isTop(fullPath)) {
            CloudFileObject top = top(user);
            if (CloudFileCache.getCachedFileByPath(NAME, user.userId, "/") == null) {
                CloudFileCache.insertFile(NAME, user.userId, "", top);
            }
            return top;
        }
        try {
            JSONObject arg = new JSONObject().put("path", apiPath(fullPath));
            CloudFileObject file = parseFileInfo(user, FileUtils.getParentPath(apiPath(fullPath)),
                    call(user, "files/get_metadata", arg), false);
            cache(user, file);
            return file;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "No details of " + fullPath, e);
            return null;
        }
    }

    /**
     * The folder's entries. Without a reload a cached listing is answered as it is; else the
     * server's, which then replaces the cached one; when the server can't be reached, the cached
     * one, if the folder was listed before.
     */
    @Nullable
    @Override
    public List<CloudFileObject> listFiles(@NonNull JalteTiaUser user, String fullPath, @Nullable FileSystemOptions options) {
        boolean reload = options != null && options.reload;
        CachedFileInfo folder = CloudFileCache.getCachedFileByPath(NAME, user.userId, fullPath);
        if (!reload && folder != null && folder.cachedChildren) return cachedChildren(user, fullPath);
        try {
            String path = apiPath(fullPath);
            List<CloudFileObject> files = new ArrayList<>();
            JSONObject page = call(user, "files/list_folder", new JSONObject().put("path", path));
            while (true) {
                JSONArray entries = page.getJSONArray("entries");
                for (int i = 0; i < entries.length(); i++) {
                    files.add(parseFileInfo(user, path.isEmpty() ? "/" : path, entries.getJSONObject(i), false));
                }
                if (!page.optBoolean("has_more")) break;
                page = call(user, "files/list_folder/continue", new JSONObject().put("cursor", page.getString("cursor")));
            }
            String folderId = folderId(user, fullPath);
            if (folderId != null) CloudFileCache.replaceChildren(NAME, user.userId, folderId, files);
            return files;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Listing " + fullPath + " from the cache", e);
            CachedFileInfo cached = CloudFileCache.getCachedFileByPath(NAME, user.userId, fullPath);
            return cached != null && cached.cachedChildren ? cachedChildren(user, fullPath) : null;
        }
    }

    @Override
    public boolean deleteFile(JalteTiaUser user, String fullPath) {
        try {
            call(user, "files/delete_v2", new JSONObject().put("path", apiPath(fullPath)));
            String id = CloudFileCache.getFileIdByPath(NAME, user.userId, fullPath);
            if (id != null) CloudFileCache.deleteTree(NAME, user.userId, id);
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Failed to delete " + fullPath, e);
            return false;
        }
    }

    @Override
    public boolean createFolder(JalteTiaUser user, String parentPath, String name) {
        try {
            String path = apiPath(parentPath) + "/" + name;
            JSONObject answer = call(user, "files/create_folder_v2",
                    new JSONObject().put("path", path).put("autorename", false));
            cache(user, parseFileInfo(user, FileUtils.withLeadingSlash(apiPath(parentPath)), answer.getJSONObject("metadata"), true));
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Failed to create " + name, e);
            return false;
        }
    }

    /** Moves (or renames) the entry to the path dstPath, which names it too. */
    @Override
    public boolean moveFile(JalteTiaUser user, String srcPath, String dstPath) {
        try {
            JSONObject answer = call(user, "files/move_v2", new JSONObject()
                    .put("from_path", apiPath(srcPath)).put("to_path", apiPath(dstPath)).put("autorename", false));
            JSONObject moved = answer.getJSONObject("metadata");
            String from = FileUtils.withLeadingSlash(apiPath(srcPath));
            String to = FileUtils.withLeadingSlash(apiPath(dstPath));
            try {
                CloudFileCache.renameCached(NAME, user.userId, from, to, moved.optString("id"),
                        "folder".equals(moved.optString(".tag")));
            } catch (RuntimeException e) {
                // The new folder isn't cached: the entry is asked for again where it is needed.
                String id = CloudFileCache.getFileIdByPath(NAME, user.userId, from);
                if (id != null) CloudFileCache.deleteTree(NAME, user.userId, id);
            }
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Failed to move " + srcPath, e);
            return false;
        }
    }

    @Override
    public boolean rename(JalteTiaUser user, String newName, String fullPath) {
        String parent = FileUtils.getParentPath(FileUtils.withLeadingSlash(apiPath(fullPath)));
        return moveFile(user, fullPath, (parent == null || "/".equals(parent) ? "" : parent) + "/" + newName);
    }

    /** The file's content from offset on; fileId may also be the file's path. */
    @Override
    public InputStream openInputStream(JalteTiaUser user, String fileId, long offset) throws IOException {
        Response response = content(user, "files/download", "{\"path\": \"" + escapeUnicode(fileId) + "\"}",
                RequestBody.create(new byte[0], null), offset > 0 ? "bytes=" + offset + "-" : null);
        return response.body().byteStream();
    }

    /**
     * A stream whose bytes go up to fullPath, replacing what is there: in one request when size is
     * known and small enough (UploadTask), else in an upload session (SessionChunkTask). Its status
     * turns 2 when the upload is done and 1 when it failed; null when no upload could start.
     */
    @Override
    public OutputStream openOutputStream(JalteTiaUser user, String fullPath, long size) {
        String path = apiPath(fullPath);
        try {
            refreshIfExpired(user);
            if (size >= 0 && size <= SINGLE_UPLOAD_LIMIT) {
                PipedRequestBody body = new PipedRequestBody(size);
                PipeOutputStream output = body.openPipe();
                BackgroundExecutor.executor.execute(new UploadTask(this, body, user, path, output, 0));
                return output;
            }
            Response response = content(user, "files/upload_session/start", "{\"close\": false}",
                    RequestBody.create(new byte[0], OCTETS), null);
            ResponseBody responseBody = response.body();
            String sessionId = new JSONObject(responseBody.string()).getString("session_id");
            PipeOutputStream output = new PipeOutputStream();
            PipedInputStream input = new PipedInputStream(output, 64 * 1024);
            BackgroundExecutor.executor.execute(new SessionChunkTask(this, user, path, sessionId, size, input, output,
                    responseBody));
            return output;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Can't upload " + fullPath, e);
            return null;
        }
    }

    /**
     * Sends what input holds in chunks of the session, then commits it to path. False when a
     * request failed, or when size is known and the stream held another number of bytes.
     */
    public boolean uploadChunked(JalteTiaUser user, String path, String sessionId, long size, InputStream input) {
        try {
            byte[] chunk = new byte[CHUNK_SIZE];
            long offset = 0;
            while (true) {
                int length = 0;
                int n;
                while (length < chunk.length && (n = input.read(chunk, length, chunk.length - length)) > 0) {
                    length += n;
                }
                RequestBody body = RequestBody.create(chunk, OCTETS, 0, length);
                String cursor = "{\"session_id\": \"" + sessionId + "\", \"offset\": " + offset + "}";
                if (length < chunk.length) {
                    if (size >= 0 && offset + length != size) return false;
                    String arg = "{\"cursor\": " + cursor + ", \"commit\": {\"path\": \"" + escapeUnicode(path)
                            + "\", \"mode\": \"overwrite\", \"autorename\": false, \"mute\": false}}";
                    try (Response response = content(user, "files/upload_session/finish", arg, body, null)) {
                        cache(user, parseFileInfo(user, FileUtils.getParentPath(FileUtils.withLeadingSlash(path)),
                                new JSONObject(response.body().string()), false));
                    }
                    return true;
                }
                content(user, "files/upload_session/append_v2", "{\"cursor\": " + cursor + ", \"close\": false}",
                        body, null).close();
                offset += length;
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Upload session failed: " + path, e);
            return false;
        }
    }

    @Nullable
    @Override
    public ThumbnailResult getThumbnail(JalteTiaUser user, String fullPath, Point point) {
        int side = point != null ? Math.max(point.x, point.y) : 64;
        String size = side <= 32 ? "w32h32" : side <= 64 ? "w64h64" : side <= 128 ? "w128h128"
                : side <= 256 ? "w256h256" : side <= 480 ? "w480h320" : side <= 640 ? "w640h480" : "w1024h768";
        String arg = "{\"resource\": {\".tag\": \"path\", \"path\": \"" + escapeUnicode(apiPath(fullPath))
                + "\"}, \"format\": \"png\", \"size\": \"" + size + "\", \"mode\": \"bestfit\"}";
        try (Response response = content(user, "files/get_thumbnail_v2", arg, RequestBody.create(new byte[0], null), null)) {
            byte[] bytes = response.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap != null ? new ThumbnailResult(bitmap) : null;
        } catch (IOException e) {
            Log.w(TAG, "No thumbnail of " + fullPath, e);
            return null;
        }
    }

    @Nullable
    @Override
    public long[] getSpaceUsage(JalteTiaUser user) {
        try {
            JSONObject usage = call(user, "users/get_space_usage", null);
            JSONObject allocation = usage.optJSONObject("allocation");
            return new long[]{usage.getLong("used"), allocation != null ? allocation.optLong("allocated") : 0};
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}

package clouddrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the cloud drives' servers (Dropbox's HTTP API and Microsoft Graph's OneDrive, with
 * their OAuth sign-in), which can't be had here. It serves on 127.0.0.1, from one folder, the
 * calls the app's clients make, for one account: the sign-in page is a plain page that redirects
 * at once with a new code; codes buy tokens, tokens are checked on every call; listings, details,
 * folders, moves, deletes, downloads (with ranges), uploads (whole and in sessions, refused past
 * the capacity), thumbnails of images and the space used are read from and written to the folder.
 * The setting "cloud_server" (net.jalvovia.CloudServer) points the clients at it.
 */
public class CloudDriveServer extends NanoHTTPD {
    public final File folder;
    public final String accountId;
    public final String userName;
    /** The bytes the drive may hold; an upload past it is refused. */
    public long capacity;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Boolean> refreshTokens = new HashMap<>();
    private final Map<String, String> idsByPath = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> dropboxSessions = new HashMap<>();
    private final Map<String, GraphSession> graphSessions = new HashMap<>();
    private int nextId = 1;

    private static final class GraphSession {
        final String path;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        GraphSession(String path) {
            this.path = path;
        }
    }

    public CloudDriveServer(File folder, String userName, long capacity) {
        super("127.0.0.1", 0);
        this.folder = folder;
        this.userName = userName;
        this.capacity = capacity;
        this.accountId = "acct-" + UUID.randomUUID();
        folder.mkdirs();
    }

    /** The address to put in the setting. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            byte[] body = readBody(session);
            String uri = session.getUri();
            Map<String, String> headers = session.getHeaders();
            if (uri.endsWith("/authorize") && session.getMethod() == Method.GET) return authorize(session);
            if (uri.endsWith("/token") && session.getMethod() == Method.POST) return token(form(body));
            if (uri.startsWith("/upload/")) return graphSession(session, uri.substring("/upload/".length()), body);
            String authorization = headers.get("authorization");
            Long expiry = authorization != null && authorization.startsWith("Bearer ")
                    ? accessTokens.get(authorization.substring(7)) : null;
            if (expiry == null || expiry < System.currentTimeMillis()) {
                return json(Response.Status.UNAUTHORIZED, new JSONObject()
                        .put("error_summary", "invalid_access_token/").put("error", new JSONObject().put("code", "InvalidAuthenticationToken")));
            }
            if (uri.startsWith("/2/")) {
                String arg = headers.get("dropbox-api-arg");
                JSONObject argument = new JSONObject(arg != null ? arg
                        : body.length == 0 || "null".equals(new String(body, StandardCharsets.UTF_8)) ? "{}"
                        : new String(body, StandardCharsets.UTF_8));
                return dropbox(uri.substring(3), argument, arg != null ? body : new byte[0], headers.get("range"));
            }
            if (uri.startsWith("/v1.0/me")) return graph(session, uri.substring("/v1.0/me".length()), body);
            return text(Response.Status.NOT_FOUND, "Not found: " + uri);
        } catch (IOException | JSONException e) {
            return text(Response.Status.BAD_REQUEST, String.valueOf(e.getMessage()));
        }
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int size = length != null ? Integer.parseInt(length) : 0;
        byte[] body = new byte[size];
        InputStream in = session.getInputStream();
        int read = 0;
        while (read < size) {
            int n = in.read(body, read, size - read);
            if (n < 0) break;
            read += n;
        }
        return read == size ? body : Arrays.copyOf(body, read);
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static Response text(Response.IStatus status, String text) {
        return newFixedLengthResponse(status, "text/plain", text);
    }

    private static Response json(Response.IStatus status, Object json) {
        return newFixedLengthResponse(status, "application/json", json.toString());
    }

    private static Response bytes(Response.IStatus status, String type, byte[] content) {
        return newFixedLengthResponse(status, type, new ByteArrayInputStream(content), content.length);
    }

    private static Response.IStatus status(int code, String description) {
        return new Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " " + description;
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }

    // Sign-in.

    /** The plain sign-in page: it grants at once and sends the browser back with a new code. */
    private Response authorize(IHTTPSession session) {
        Map<String, String> parms = session.getParms();
        String redirect = parms.get("redirect_uri");
        if (redirect == null || !"code".equals(parms.get("response_type")) || parms.get("client_id") == null) {
            return text(Response.Status.BAD_REQUEST, "redirect_uri, response_type=code and client_id are needed");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, redirect);
        String state = parms.get("state");
        Response response = newFixedLengthResponse(status(302, "Found"), "text/html",
                "<html><body>Signed in as " + userName + ".</body></html>");
        response.addHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state != null ? "&state=" + state : ""));
        return response;
    }

    private Response token(Map<String, String> form) throws JSONException {
        String grant = form.get("grant_type");
        boolean granted;
        if ("authorization_code".equals(grant)) {
            String redirect = codes.remove(String.valueOf(form.get("code")));
            granted = redirect != null && redirect.equals(form.get("redirect_uri"));
        } else {
            granted = "refresh_token".equals(grant) && refreshTokens.containsKey(String.valueOf(form.get("refresh_token")));
        }
        if (!granted) {
            return json(Response.Status.BAD_REQUEST, new JSONObject().put("error", "invalid_grant"));
        }
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + 14400 * 1000L);
        JSONObject answer = new JSONObject().put("access_token", access).put("token_type", "bearer")
                .put("expires_in", 14400).put("account_id", accountId);
        if ("authorization_code".equals(grant)) {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, true);
            answer.put("refresh_token", refresh);
        }
        return json(Response.Status.OK, answer);
    }

    // The folder.

    /** The file at a drive path ("" or "/" for the top), or of an id; null outside the folder. */
    private File resolve(String path) throws IOException {
        if (path.startsWith("id:")) {
            for (Map.Entry<String, String> entry : idsByPath.entrySet()) {
                if (entry.getValue().equals(path)) return new File(folder, entry.getKey());
            }
            return new File(folder, "\u0000missing");
        }
        File file = new File(folder, path);
        String top = folder.getCanonicalPath();
        String canonical = file.getCanonicalPath();
        return canonical.equals(top) || canonical.startsWith(top + File.separator) ? file : null;
    }

    private String drivePath(File file) throws IOException {
        String top = folder.getCanonicalPath();
        String path = file.getCanonicalPath().substring(top.length()).replace(File.separatorChar, '/');
        return path.isEmpty() ? "/" : path;
    }

    private String id(File file) throws IOException {
        String path = drivePath(file);
        String id = idsByPath.get(path);
        if (id == null) {
            id = "id:" + (nextId++);
            idsByPath.put(path, id);
        }
        return id;
    }

    /** The ids of a moved tree follow it; those of a deleted one go. */
    private void moveIds(String from, String to) {
        Map<String, String> moved = new HashMap<>();
        for (Iterator<Map.Entry<String, String>> it = idsByPath.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals(from) || entry.getKey().startsWith(from + "/")) {
                if (to != null) moved.put(to + entry.getKey().substring(from.length()), entry.getValue());
                it.remove();
            }
        }
        idsByPath.putAll(moved);
    }

    private static long size(File file) {
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) total += size(child);
        return total;
    }

    /** Whether content of this size may take the place of what is at target. */
    private boolean fits(File target, long length) {
        return size(folder) - (target.isFile() ? target.length() : 0) + length <= capacity;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Part of the content as a Range header ("bytes=N-" or "bytes=N-M") asks, or all of it. */
    private static Response content(File file, String range, String type) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        if (range == null || !range.startsWith("bytes=")) return bytes(Response.Status.OK, type, content);
        String[] bounds = range.substring(6).split("-", -1);
        int start = Integer.parseInt(bounds[0]);
        int end = bounds[1].isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(bounds[1]), content.length - 1);
        Response response = bytes(Response.Status.PARTIAL_CONTENT, type, Arrays.copyOfRange(content, start, end + 1));
        response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        return response;
    }

    /** A small PNG of an image, within side x side; null for what is no image. */
    private static byte[] thumbnail(File file, int side) {
        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (image == null) return null;
        float scale = Math.min(1f, (float) side / Math.max(image.getWidth(), image.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // Dropbox.

    private static Response dropboxError(String summary) throws JSONException {
        return json(Response.Status.CONFLICT, new JSONObject().put("error_summary", summary)
                .put("error", new JSONObject().put(".tag", summary.substring(0, summary.indexOf('/')))));
    }

    private JSONObject metadata(File file) throws IOException, JSONException {
        String path = drivePath(file);
        JSONObject entry = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file")
                .put("name", file.getName()).put("path_lower", path.toLowerCase(Locale.ROOT))
                .put("path_display", path).put("id", id(file));
        if (file.isFile()) {
            entry.put("size", file.length()).put("server_modified", time(file.lastModified()))
                    .put("client_modified", time(file.lastModified())).put("rev", Long.toHexString(file.lastModified()));
        }
        return entry;
    }

    private Response dropbox(String endpoint, JSONObject arg, byte[] body, String range) throws IOException, JSONException {
        switch (endpoint) {
            case "users/get_current_account":
                return json(Response.Status.OK, new JSONObject().put("account_id", accountId)
                        .put("name", new JSONObject().put("display_name", userName)).put("email", userName + "@127.0.0.1"));
            case "users/get_space_usage":
                return json(Response.Status.OK, new JSONObject().put("used", size(folder)).put("allocation",
                        new JSONObject().put(".tag", "individual").put("allocated", capacity)));
            case "files/list_folder": {
                File dir = resolve(arg.optString("path"));
                if (dir == null || !dir.exists()) return dropboxError("path/not_found/");
                if (!dir.isDirectory()) return dropboxError("path/not_folder/");
                JSONArray entries = new JSONArray();
                File[] children = dir.listFiles();
                if (children != null) {
                    Arrays.sort(children);
                    for (File child : children) entries.put(metadata(child));
                }
                return json(Response.Status.OK, new JSONObject().put("entries", entries)
                        .put("cursor", drivePath(dir)).put("has_more", false));
            }
            case "files/get_metadata": {
                File file = resolve(arg.optString("path"));
                if (file == null || !file.exists() || file.equals(folder)) return dropboxError("path/not_found/");
                return json(Response.Status.OK, metadata(file));
            }
            case "files/create_folder_v2": {
                File dir = resolve(arg.optString("path"));
                if (dir == null || dir.equals(folder)) return dropboxError("path/malformed_path/");
                if (dir.exists()) return dropboxError("path/conflict/folder/");
                dir.mkdirs();
                return json(Response.Status.OK, new JSONObject().put("metadata", metadata(dir)));
            }
            case "files/delete_v2": {
                File file = resolve(arg.optString("path"));
                if (file == null || !file.exists() || file.equals(folder)) return dropboxError("path_lookup/not_found/");
                JSONObject entry = metadata(file);
                moveIds(drivePath(file), null);
                delete(file);
                return json(Response.Status.OK, new JSONObject().put("metadata", entry));
            }
            case "files/move_v2": {
                File from = resolve(arg.optString("from_path"));
                File to = resolve(arg.optString("to_path"));
                if (from == null || !from.exists() || from.equals(folder)) return dropboxError("from_lookup/not_found/");
                if (to == null || to.exists()) return dropboxError("to/conflict/");
                to.getParentFile().mkdirs();
                String fromPath = drivePath(from);
                if (!from.renameTo(to)) return dropboxError("too_many_write_operations/");
                moveIds(fromPath, drivePath(to));
                return json(Response.Status.OK, new JSONObject().put("metadata", metadata(to)));
            }
            case "files/download": {
                File file = resolve(arg.optString("path"));
                if (file == null || !file.isFile()) return dropboxError("path/not_found/");
                Response response = content(file, range, "application/octet-stream");
                response.addHeader("Dropbox-API-Result", metadata(file).toString());
                return response;
            }
            case "files/upload": {
                File file = resolve(arg.optString("path"));
                if (file == null || file.isDirectory()) return dropboxError("path/conflict/folder/");
                if (!fits(file, body.length)) return dropboxError("path/insufficient_space/");
                write(file, body);
                return json(Response.Status.OK, metadata(file));
            }
            case "files/upload_session/start": {
                String id = UUID.randomUUID().toString();
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                received.write(body);
                dropboxSessions.put(id, received);
                return json(Response.Status.OK, new JSONObject().put("session_id", id));
            }
            case "files/upload_session/append_v2":
            case "files/upload_session/finish": {
                JSONObject cursor = arg.getJSONObject("cursor");
                ByteArrayOutputStream received = dropboxSessions.get(cursor.optString("session_id"));
                if (received == null) return dropboxError("lookup_failed/not_found/");
                if (cursor.optLong("offset") != received.size()) return dropboxError("lookup_failed/incorrect_offset/");
                received.write(body);
                if (endpoint.endsWith("append_v2")) {
                    if (arg.optBoolean("close")) dropboxSessions.remove(cursor.optString("session_id"));
                    return json(Response.Status.OK, JSONObject.NULL);
                }
                dropboxSessions.remove(cursor.optString("session_id"));
                File file = resolve(arg.getJSONObject("commit").optString("path"));
                if (file == null || file.isDirectory()) return dropboxError("path/conflict/folder/");
                if (!fits(file, received.size())) return dropboxError("path/insufficient_space/");
                write(file, received.toByteArray());
                return json(Response.Status.OK, metadata(file));
            }
            case "files/get_thumbnail_v2": {
                File file = resolve(arg.getJSONObject("resource").optString("path"));
                if (file == null || !file.isFile()) return dropboxError("path/not_found/");
                String size = arg.optString("size", "w64h64");
                byte[] thumbnail = thumbnail(file, Integer.parseInt(size.substring(1, size.indexOf('h'))));
                if (thumbnail == null) return dropboxError("unsupported_image/");
                return bytes(Response.Status.OK, "image/png", thumbnail);
            }
            default:
                return text(Response.Status.NOT_FOUND, "Unknown endpoint " + endpoint);
        }
    }

    // Microsoft Graph (OneDrive).

    private static Response graphError(Response.IStatus status, String code) throws JSONException {
        return json(status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", code)));
    }

    private JSONObject item(File file) throws IOException, JSONException {
        String path = drivePath(file);
        JSONObject item = new JSONObject().put("id", "/".equals(path) ? "root" : id(file))
                .put("name", "/".equals(path) ? "root" : file.getName())
                .put("size", size(file)).put("lastModifiedDateTime", time(file.lastModified()));
        if (file.isDirectory()) {
            String[] children = file.list();
            item.put("folder", new JSONObject().put("childCount", children != null ? children.length : 0));
        } else {
            item.put("file", new JSONObject().put("mimeType", "application/octet-stream"));
        }
        if (!"/".equals(path)) {
            String parent = path.substring(0, path.lastIndexOf('/'));
            item.put("parentReference", new JSONObject().put("path", "/drive/root:" + parent));
        }
        return item;
    }

    private Response graph(IHTTPSession session, String rest, byte[] body) throws IOException, JSONException {
        Method method = session.getMethod();
        if (rest.isEmpty() && method == Method.GET) {
            return json(Response.Status.OK, new JSONObject().put("id", accountId).put("displayName", userName)
                    .put("userPrincipalName", userName + "@127.0.0.1"));
        }
        if ("/drive".equals(rest) && method == Method.GET) {
            long used = size(folder);
            return json(Response.Status.OK, new JSONObject().put("id", "drive").put("quota", new JSONObject()
                    .put("total", capacity).put("used", used).put("remaining", capacity - used)));
        }
        // The item: /drive/root, /drive/root:/a/b: or /drive/items/{id}, then what is asked of it.
        File file;
        String action;
        if (rest.startsWith("/drive/root:")) {
            int end = rest.indexOf(':', "/drive/root:".length());
            file = resolve(end < 0 ? rest.substring(12) : rest.substring(12, end));
            action = end < 0 ? "" : rest.substring(end + 1);
        } else if (rest.startsWith("/drive/root")) {
            file = folder;
            action = rest.substring("/drive/root".length());
        } else if (rest.startsWith("/drive/items/")) {
            String tail = rest.substring("/drive/items/".length());
            int slash = tail.indexOf('/');
            String id = slash < 0 ? tail : tail.substring(0, slash);
            file = "root".equals(id) ? folder : resolve(id);
            action = slash < 0 ? "" : tail.substring(slash);
        } else {
            return graphError(Response.Status.BAD_REQUEST, "invalidRequest");
        }
        if (file == null) return graphError(Response.Status.BAD_REQUEST, "invalidRequest");
        switch (action) {
            case "":
                if (!file.exists()) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
                if (method == Method.GET) return json(Response.Status.OK, item(file));
                if (method == Method.DELETE) {
                    if (file.equals(folder)) return graphError(Response.Status.FORBIDDEN, "accessDenied");
                    moveIds(drivePath(file), null);
                    delete(file);
                    return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", "");
                }
                if (method == Method.PATCH) {
                    JSONObject change = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    File parent = file.getParentFile();
                    JSONObject reference = change.optJSONObject("parentReference");
                    if (reference != null) {
                        String to = reference.optString("path");
                        parent = resolve(to.startsWith("/drive/root:") ? to.substring(12) : to);
                    }
                    if (parent == null || !parent.isDirectory()) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
                    File target = new File(parent, change.optString("name", file.getName()));
                    if (target.exists()) return graphError(Response.Status.CONFLICT, "nameAlreadyExists");
                    String fromPath = drivePath(file);
                    if (!file.renameTo(target)) return graphError(Response.Status.CONFLICT, "resourceModified");
                    moveIds(fromPath, drivePath(target));
                    return json(Response.Status.OK, item(target));
                }
                break;
            case "/children":
                if (!file.isDirectory()) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
                if (method == Method.GET) {
                    JSONArray items = new JSONArray();
                    File[] children = file.listFiles();
                    if (children != null) {
                        Arrays.sort(children);
                        for (File child : children) items.put(item(child));
                    }
                    return json(Response.Status.OK, new JSONObject().put("value", items));
                }
                if (method == Method.POST) {
                    JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    File dir = new File(file, request.optString("name"));
                    if (dir.exists()) return graphError(Response.Status.CONFLICT, "nameAlreadyExists");
                    dir.mkdirs();
                    return json(Response.Status.CREATED, item(dir));
                }
                break;
            case "/content":
                if (method == Method.GET) {
                    if (!file.isFile()) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
                    return content(file, session.getHeaders().get("range"), "application/octet-stream");
                }
                if (method == Method.PUT) {
                    if (file.isDirectory()) return graphError(Response.Status.CONFLICT, "nameAlreadyExists");
                    if (!fits(file, body.length)) return graphError(status(507, "Insufficient Storage"), "quotaLimitReached");
                    boolean existed = file.exists();
                    write(file, body);
                    return json(existed ? Response.Status.OK : Response.Status.CREATED, item(file));
                }
                break;
            case "/createUploadSession":
                if (method == Method.POST) {
                    String id = UUID.randomUUID().toString();
                    graphSessions.put(id, new GraphSession(drivePath(file)));
                    return json(Response.Status.OK, new JSONObject().put("uploadUrl", url() + "/upload/" + id)
                            .put("expirationDateTime", time(System.currentTimeMillis() + 3600_000)));
                }
                break;
            default:
                if (action.startsWith("/thumbnails/0/") && action.endsWith("/content") && method == Method.GET) {
                    if (!file.isFile()) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
                    String size = action.substring("/thumbnails/0/".length(), action.length() - "/content".length());
                    int side = size.startsWith("c") ? Integer.parseInt(size.substring(1, size.indexOf('x')))
                            : "small".equals(size) ? 96 : "medium".equals(size) ? 176 : 800;
                    byte[] thumbnail = thumbnail(file, side);
                    if (thumbnail == null) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
                    return bytes(Response.Status.OK, "image/png", thumbnail);
                }
        }
        return graphError(Response.Status.METHOD_NOT_ALLOWED, "invalidRequest");
    }

    /** A fragment of an upload session (PUT with Content-Range), or its cancel (DELETE). */
    private Response graphSession(IHTTPSession session, String id, byte[] body) throws IOException, JSONException {
        GraphSession upload = graphSessions.get(id);
        if (upload == null) return graphError(Response.Status.NOT_FOUND, "itemNotFound");
        if (session.getMethod() == Method.DELETE) {
            graphSessions.remove(id);
            return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", "");
        }
        String range = session.getHeaders().get("content-range");
        if (range == null || !range.startsWith("bytes ")) return graphError(Response.Status.BAD_REQUEST, "invalidRange");
        String[] parts = range.substring(6).split("[-/]");
        long start = Long.parseLong(parts[0]);
        long total = Long.parseLong(parts[2]);
        if (start != upload.received.size() || Long.parseLong(parts[1]) - start + 1 != body.length) {
            return graphError(Response.Status.RANGE_NOT_SATISFIABLE, "invalidRange");
        }
        upload.received.write(body);
        if (upload.received.size() < total) {
            return json(Response.Status.ACCEPTED, new JSONObject().put("nextExpectedRanges",
                    new JSONArray().put(upload.received.size() + "-")));
        }
        graphSessions.remove(id);
        File file = resolve(upload.path);
        if (file == null || file.isDirectory()) return graphError(Response.Status.CONFLICT, "nameAlreadyExists");
        if (!fits(file, total)) return graphError(status(507, "Insufficient Storage"), "quotaLimitReached");
        boolean existed = file.exists();
        write(file, upload.received.toByteArray());
        return json(existed ? Response.Status.OK : Response.Status.CREATED, item(file));
    }
}

/*
 * Answers the web page's JSON calls over the served folder and passes every other request to
 * StorageFileServer.serve. resolve turns a client id into a File confined to rootDir, and idOf
 * turns a File back into an id, so list and prepareDownload name things the same way.
 * prepareDownload stores a multi-item selection in downloads under a random token. A later GET on
 * that token's path streams the files as a zip that a separate thread builds.
 */
package com.velvonor.file.explorer.server.transfer;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.server.DirectoryOnlyFilter;
import app.server.FileOnlyFilter;
import app.server.StorageFileServer;
import fi.iki.elonen.NanoHTTPD;
import util.FileUtils;

/**
 * The file server a browser on a PC reaches ("transfer to PC"): the storage file server, plus a
 * JSON API for the web page. GET /api/list?id=&lt;folder&gt; lists a folder (ids are paths below
 * the served folder, "" the folder itself); POST /api/prepareDownload {"ids":[...]} answers where
 * to download them: a single file at its own path, anything else as one zip at
 * /api/download/&lt;token&gt;.
 */
public class TransferH5Server extends StorageFileServer {
    /**
     * One Gson instance is shared by every request; Gson instances are thread-safe.
     */
    public static final Gson gson = new Gson();

    public final File rootDir;
    /**
     * Maps each token to its resolved files. The map is concurrent because NanoHTTPD serves each
     * request on its own thread.
     */
    public final Map<String, List<File>> downloads = new ConcurrentHashMap<>();

    public TransferH5Server(File rootDir) {
        super(rootDir);
        this.rootDir = rootDir;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            // Any method may call list. A missing id parameter arrives as null and lists the root.
            if ("/api/list".equals(uri)) {
                return json(list(session.getParms().get("id")));
            } else if ("/api/prepareDownload".equals(uri) && session.getMethod() == NanoHTTPD.Method.POST) {
                Map<String, String> body = new HashMap<>();
                // For a non-form POST, parseBody puts the raw body into the map under "postData",
                // which is the JSON read next.
                session.parseBody(body);
                return json(prepareDownload(gson.fromJson(body.get("postData"),
                        TransferH5Models.PrepareDownloadRequestBody.class)));
            } else if (uri.startsWith("/api/download/")) {
                return download(uri.substring("/api/download/".length()));
            }
        } catch (FileNotFoundException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
        } catch (IOException | ResponseException | JsonSyntaxException | NullPointerException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
        // Every other path, and a prepareDownload call that is not a POST, is served by the parent
        // class.
        return super.serve(session);
    }

    private static Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(body));
    }

    /** The file an id names, which must exist and lie in the served folder. */
    public File resolve(String id) throws IOException {
        // A null or empty id names the root itself; any other id is taken relative to it.
        File file = id == null || id.isEmpty() ? rootDir : new File(rootDir, id);
        String root = rootDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths undo ".." and symlinks. Requiring root plus a separator stops a sibling
        // such as "/sdcard/Share2" from passing as inside "/sdcard/Share", and an id of "../x"
        // canonicalises outside the root and throws.
        if (!file.exists() || !(path.equals(root) || path.startsWith(root + File.separator))) {
            throw new FileNotFoundException("Not found: " + id);
        }
        return file;
    }

    private String idOf(File file) throws IOException {
        String root = rootDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Strips the root and its separator: root "/sdcard/Share" and file "/sdcard/Share/a/b.txt"
        // give "a/b.txt".
        return path.equals(root) ? "" : path.substring(root.length() + 1);
    }

    /** The folders, then the files, of a folder; hidden ones are left out. */
    public TransferH5Models.ListResp list(String id) throws IOException {
        File dir = resolve(id);
        if (!dir.isDirectory()) throw new FileNotFoundException("Not a folder: " + id);
        List<TransferH5Models.ListItem> items = new ArrayList<>();
        for (File child : sorted(dir.listFiles(new DirectoryOnlyFilter(this)))) {
            // Folders are reported with size 0.
            items.add(new TransferH5Models.ListItem(idOf(child), child.getName(), 0, true, true, null));
        }
        for (File child : sorted(dir.listFiles(new FileOnlyFilter(this)))) {
            items.add(new TransferH5Models.ListItem(idOf(child), child.getName(), child.length(), false, false, null));
        }
        return new TransferH5Models.ListResp(items);
    }

    private static List<File> sorted(File[] files) {
        List<File> list = new ArrayList<>();
        // listFiles returns null for a folder it cannot read, which then lists as empty.
        if (files != null) java.util.Collections.addAll(list, files);
        // Sorting ignores case, so "b.txt" comes before "C.txt".
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    public TransferH5Models.PrepareDownloadResp prepareDownload(TransferH5Models.PrepareDownloadRequestBody request)
            throws IOException {
        List<File> files = new ArrayList<>();
        for (String id : request.getIds()) {
            // Every id is resolved before anything else happens, so one bad id fails the whole
            // request with 404 before a token exists.
            files.add(resolve(id));
        }
        if (files.isEmpty()) throw new FileNotFoundException("Nothing to download");
        File first = files.get(0);
        // Only a lone regular file gets a direct link; a lone folder still goes through a zip.
        if (files.size() == 1 && first.isFile()) {
            StringBuilder url = new StringBuilder();
            for (String segment : idOf(first).split("/")) {
                // Each segment is encoded on its own so the slashes survive: "a b/c#.txt" becomes
                // "/a%20b/c%23.txt".
                url.append('/').append(Uri.encode(segment));
            }
            return new TransferH5Models.PrepareDownloadResp(url.toString(), first.getName());
        }
        String token = UUID.randomUUID().toString();
        downloads.put(token, files);
        String name = files.size() == 1 ? first.getName() : "files";
        return new TransferH5Models.PrepareDownloadResp("/api/download/" + token, name + ".zip");
    }

    /** The prepared files as one zip, written while it is sent. */
    public Response download(String token) throws IOException {
        List<File> files = downloads.get(token);
        if (files == null) throw new FileNotFoundException("No such download: " + token);
        // The 64 KiB pipe buffer limits how far the zip writer can run ahead of the client.
        PipedInputStream input = new PipedInputStream(64 * 1024);
        PipedOutputStream output = new PipedOutputStream(input);
        // The zip has to be written on its own thread, because a piped stream written and read on
        // the same thread can deadlock once the buffer fills.
        new Thread(() -> {
            ZipOutputStream zip = new ZipOutputStream(output);
            try {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // A folder goes in with its contents, under the folder's own name.
                        FileUtils.addToZip(file.getName(), zip, file.listFiles());
                    } else {
                        zip.putNextEntry(new ZipEntry(file.getName()));
                        try (InputStream in = new FileInputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) zip.write(buffer, 0, n);
                        }
                        zip.closeEntry();
                    }
                }
                // Closing writes the zip's central directory and closes the pipe, which ends the
                // chunked response.
                zip.close();
            } catch (Exception e) {
                // The browser stopped reading, or a file could not be added: the zip is left
                // unfinished, so the reading side sees a broken pipe rather than a complete file.
            }
        }, "h5-zip").start();
        // The response is chunked because the zip's length is unknown until it has been written.
        Response response = newChunkedResponse(Response.Status.OK, "application/zip", input);
        response.addHeader("Content-Disposition", "attachment; filename=\"download.zip\"");
        return response;
    }
}

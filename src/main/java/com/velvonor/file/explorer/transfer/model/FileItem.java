package com.velvonor.file.explorer.transfer.model;

import android.net.Uri;

import com.velvonor.file.explorer.FileApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A file sent (read from its uri) or received (written under the save folder). A received file
 * whose name is taken gets a free name ("a (1).txt"), or, when skipping existing files, is left as
 * it is and its data is dropped.
 */
public class FileItem extends Item {

    public final File file;
    public final Uri uri;
    public final boolean skip;
    public InputStream input;
    public OutputStream output;

    /** An item to receive into savePath, as the sender's attributes describe it. */
    public FileItem(String savePath, Map<String, ?> attrs, boolean skipExisting) throws java.io.IOException {
        super(attrs);
        this.uri = null;
        String name = String.valueOf(attrs.get("name"));
        File folder = new File(savePath);
        File target = new File(folder, name);
        if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            throw new IOException("invalid item name: " + name);
        }
        if (target.exists() && !skipExisting) {
            target = freeName(target.getParentFile(), target.getName());
            this.attrs.put("name", name.substring(0, name.lastIndexOf('/') + 1) + target.getName());
        }
        this.skip = skipExisting && target.exists();
        this.file = target;
    }

    /** An item to send: the document or file at uri, named name (a path below the shared folder). */
    public FileItem(Uri uri, String name, long size) {
        super(sendAttrs(name, size));
        this.uri = uri;
        this.file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        this.skip = false;
    }

    private static Map<String, Object> sendAttrs(String name, long size) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("type", "file");
        attrs.put("name", name);
        attrs.put("size", size);
        return attrs;
    }

    private static File freeName(File folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, base + " (" + n + ")" + ext);
        }
        return file;
    }

    @Override
    public void open(Mode mode) throws IOException {
        if (mode == Mode.Read) {
            input = file != null ? new FileInputStream(file)
                    : FileApp.instance.getContentResolver().openInputStream(uri);
            if (input == null) throw new IOException("cannot read " + uri);
        } else if (!skip) {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            output = new FileOutputStream(file);
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = input.read(buffer, total, buffer.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (output != null) output.write(data);
    }

    @Override
    public void close() throws IOException {
        if (input != null) input.close();
        if (output != null) output.close();
        input = null;
        output = null;
    }
}

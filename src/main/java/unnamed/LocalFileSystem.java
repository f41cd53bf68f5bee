package unnamed;

import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.FileUtils;

/**
 * The device's shared storage as a file system: root "primary" is the primary storage volume, and
 * a document's path is relative to it ("local://primary/Download/a.txt"). Images offer themselves
 * as their thumbnail.
 */
public final class LocalFileSystem extends BaseFileSystem implements ThumbnailFeature {
    public static final String ROOT_PRIMARY = "primary";

    public LocalFileSystem() {
        features.put(ThumbnailFeature.class, this);
    }

    /** The file of a document; DocumentNotFoundException when the root is unknown or nothing is there. */
    public File getFile(DocumentPath path) {
        // Wrapping the path in slashes lets one contains check catch a ".." segment anywhere:
        // "../x" becomes "/../x/" and "a/.." becomes "/a/../". A name like "a..b" still passes.
        if (!ROOT_PRIMARY.equals(path.root) || path.path == null || ("/" + path.path + "/").contains("/../")) {
            throw new DocumentNotFoundException(path.residualPath);
        }
        File file = new File(Environment.getExternalStorageDirectory(), path.path);
        if (!file.exists()) throw new DocumentNotFoundException(path.residualPath);
        return file;
    }

    @Override
    public FileDocument getDocument(DocumentPath path) {
        return toDocument(path.residualPath, getFile(path));
    }

    @Override
    public List<FileDocument> listChildren(DocumentPath path) {
        File dir = getFile(path);
        File[] files = dir.listFiles();
        List<FileDocument> children = new ArrayList<>();
        // listFiles gives null for a non-directory or an I/O error, and this yields an empty list
        // rather than an exception.
        if (files == null) return children;
        Arrays.sort(files);
        // A child's id joins the parent path with one slash: "Download" and "a.txt" give
        // "Download/a.txt", and "Download/" does not get a second slash.
        String prefix = path.path.endsWith("/") ? path.path : path.path + "/";
        for (File file : files) {
            children.add(toDocument(path.childId(prefix + file.getName()), file));
        }
        return children;
    }

    @Override
    public InputStream openInputStream(DocumentPath path, long startOffset) throws IOException {
        FileInputStream in = new FileInputStream(getFile(path));
        // Moving the channel also moves the stream, so reading starts at startOffset; zero or a
        // negative offset reads from the beginning.
        if (startOffset > 0) in.getChannel().position(startOffset);
        return in;
    }

    @Override
    public AssetFileDescriptor openThumbnail(DocumentPath path, Point sizeHint) {
        File file = getFile(path);
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new DocumentNotFoundException(path.residualPath);
        }
    }

    static FileDocument toDocument(String documentId, File file) {
        FileDocument doc = new FileDocument();
        doc.documentId = documentId;
        doc.displayName = file.getName();
        doc.size = file.isDirectory() ? 0 : file.length();
        doc.mimeType = FileUtils.getFileMimeType(file);
        doc.path = file.getAbsolutePath();
        doc.lastModified = file.lastModified();
        doc.location = new StorageLocation(ROOT_PRIMARY, file.getAbsolutePath());
        return doc;
    }
}

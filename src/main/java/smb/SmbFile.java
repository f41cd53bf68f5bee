package smb;

import android.text.TextUtils;

import java.util.EnumSet;
import java.util.regex.Pattern;

import rb.m_2;

import remote.RemoteFile;

import smb2.o;
import smb2.q_2;

import util.PathUtils;

/**
 * Attribute fields stay null until known. They are filled from a listing entry or from the first
 * stat and then cached.
 */
public class SmbFile extends RemoteFile {
    public final String shareName;
    public SmbFileSystem fileSystem;
    public rb.c_2 stat;
    public Boolean directory = null;
    public Boolean writable = null;
    public Long size = null;
    public Long lastModified = null;

    public SmbFile(String relativePath, String remoteRoot, int port, String userId, SmbFileSystem fs) {
        this(relativePath, remoteRoot, port, userId, fs, null);
        this.port = port;
        this.user = userId;
    }

    public SmbFile(String relativePath, String remoteRoot, int port, String userId, SmbFileSystem fs, m_2 fdi) {
        super(relativePath, remoteRoot, port, userId);
        fileSystem = fs;
        if (TextUtils.isEmpty(relativePath)) {
            isRoot = true;
        }
        // A root of exactly two segments names the share: "host/docs" gives "docs". Otherwise the
        // first segment of the relative path is used: "/docs/a" gives "docs".
        String[] ps = remoteRoot.split("/");
        if (ps.length == 2) {
            shareName = ps[1];
        } else {
            String path;
            if (relativePath.startsWith("/"))
                path = relativePath.replaceFirst("/", "");
            else
                path = relativePath;
            String[] parts = path.split("/");
            shareName = parts[0];
        }
        // Attributes that came with a directory listing are taken as they are, so no stat request
        // is needed later.
        if (fdi != null) {
            EnumSet<qb.a_2> attrSet = zb.b_2.a_2.c(fdi.e, qb.a_2.class);
            this.directory = (attrSet.contains(qb.a_2.FILE_ATTRIBUTE_DIRECTORY));
            this.writable = (!attrSet.contains(qb.a_2.FILE_ATTRIBUTE_READONLY));
            this.size = fdi.d;
            this.lastModified = fdi.c.a();
        }
    }

    @Override
    public boolean canWrite() {
        // Results are cached, including false, so write access is checked at most once per
        // instance.
        if (writable != null) {
            return writable;
        }
        if (TextUtils.isEmpty(shareName)) {
            writable = false;
            return false;
        }
        rc.c_2 tree = fileSystem.getTree(shareName);
        if (tree == null) {
            writable = false;
            return false;
        }
        rb.c_2 stat = getStat();
        if (stat == null) {
            writable = false;
            return false;
        }
        boolean isDir = stat.b.b;
        try {
            // Write access is tested by actually opening the entry with the needed right.
            // Directories ask for FILE_DELETE_CHILD and files for GENERIC_WRITE. The handle is
            // closed at once.
            if (isDir) {
                try (rc.b_2 entry = tree.j0(
                        getPath(),
                        EnumSet.of(ob.a_2.FILE_DELETE_CHILD),
                        EnumSet.of(qb.a_2.FILE_ATTRIBUTE_NORMAL), null,
                        4,
                        EnumSet.noneOf(ub.b_2.class)
                )) {
                    writable = true;
                    return true;
                }
            } else {
                try (rc.b_2 entry = tree.n0(
                        getPath(),
                        EnumSet.of(ob.a_2.GENERIC_WRITE),
                        null,
                        o.s,
                        2,
                        null
                )) {
                    writable = true;
                    return true;
                }
            }
        } catch (q_2 ex) {
            writable = false;
            return false;
        }
    }

    @Override
    public RemoteFile child(String name) {
        SmbFile f = new SmbFile(RemoteFile.join(path, name), remoteRoot, this.port, this.user, fileSystem);
        f.port = this.port;
        f.user = this.user;
        return f;
    }

    @Override
    public long length() {
        if (size == null) {
            // The root, or an entry whose stat cannot be read, reports 0.
            if (isRoot || getStat() == null) {
                size = 0L;
            } else {
                size = getStat().b.a;
            }
        }
        return size;
    }

    @Override
    public boolean isDirectory() {
        // the root that lists the shares always counts as a directory
        if (isRoot) {
            return true;
        }

        if (directory != null)
            return directory;
        rb.c_2 stat = getStat();
        if (stat == null) {
            directory = false;
        } else {
            directory = stat.b.b;
        }
        return directory;
    }

    @Override
    public long lastModified() {
        if (lastModified == null) {
            if (isRoot || getStat() == null) {
                lastModified = 0L;
            } else {
                lastModified = getStat().a.b.a();
            }
        }
        return lastModified;
    }

    @Override
    public String getScheme() {
        return "smb";
    }

    public String getPath() {
        String rPath = PathUtils.removeLeadingSlash(path);
        // The first occurrence of the share name is removed as literal text, so "/docs/a/b"
        // becomes "/a/b" before normalizing.
        rPath = rPath.replaceFirst(Pattern.quote(shareName), "");
        return PathUtils.normalizePath(rPath);
    }

    public rb.c_2 getStat() {
        // Only a non-null stat is cached. A null result is looked up again on the next call.
        if (stat == null) {
            if (fileSystem == null) return null;
            rc.c_2 tree = fileSystem.getTree(shareName);
            stat = tree != null ? tree.S(getPath()) : null;
        }
        return stat;
    }
}

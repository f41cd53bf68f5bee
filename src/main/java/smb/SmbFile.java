/*
 * Represents one path on an SMB server and answers metadata queries about it through the share
 * handle that its SmbFileSystem keeps for the share. The share name comes either from a two-part
 * remote root or from the first segment of the path. Directory, writable, size and timestamp
 * values are filled in from a listing entry when one is given, or looked up on first use, and then
 * cached for the object's lifetime. A successful lookup result is cached in stat and reused by
 * every accessor.
 */
package smb;

import android.text.TextUtils;

import java.util.EnumSet;
import java.util.regex.Pattern;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;

import remote.RemoteFile;

import util.PathUtils;

public class SmbFile extends RemoteFile {
    public final String shareName;
    public SmbFileSystem fileSystem;
    public FileAllInformation stat;
    public Boolean directory = null;
    public Boolean writable = null;
    public Long size = null;
    public Long lastModified = null;

    /**
     * Passes no listing entry, so every metadata value is fetched lazily on first use.
     */
    public SmbFile(String relativePath, String remoteRoot, int port, String userId, SmbFileSystem fs) {
        this(relativePath, remoteRoot, port, userId, fs, null);
        this.port = port;
        this.user = userId;
    }

    public SmbFile(String relativePath, String remoteRoot, int port, String userId, SmbFileSystem fs, FileIdBothDirectoryInformation fdi) {
        super(relativePath, remoteRoot, port, userId);
        fileSystem = fs;
        if (TextUtils.isEmpty(relativePath)) {
            isRoot = true;
        }
        // Example: remote root "host/docs" splits into two parts, so the share is "docs" whatever
        // the path. Remote root "host" falls through, and path "/docs/a.txt" gives share "docs".
        // An empty path gives share "", which the file system treats as the share list.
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
        if (fdi != null) {
            // Turns the listing's attribute bitmask into a set so the directory and read-only
            // flags can seed the caches without a later round trip.
            EnumSet<FileAttributes> attrSet = EnumWithValue.EnumUtils.toEnumSet(fdi.getFileAttributes(), FileAttributes.class);
            this.directory = (attrSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY));
            this.writable = (!attrSet.contains(FileAttributes.FILE_ATTRIBUTE_READONLY));
            this.size = fdi.getEndOfFile();
            this.lastModified = fdi.getLastWriteTime().toEpochMillis();
        }
    }

    @Override
    public boolean canWrite() {
        if (writable != null) {
            return writable;
        }
        // Without a share name (the share list) or a share handle, nothing can be opened, so the
        // result is cached as not writable.
        if (TextUtils.isEmpty(shareName)) {
            writable = false;
            return false;
        }
        DiskShare tree = fileSystem.getTree(shareName);
        if (tree == null) {
            writable = false;
            return false;
        }
        FileAllInformation stat = getStat();
        if (stat == null) {
            writable = false;
            return false;
        }
        // Write access is tested by opening a real handle with the needed access;
        // try-with-resources closes it at once. Directories ask for FILE_DELETE_CHILD and files
        // ask for GENERIC_WRITE.
        boolean isDir = stat.getStandardInformation().isDirectory();
        try {
            if (isDir) {
                try (DiskEntry entry = tree.openDirectory(
                        getPath(),
                        EnumSet.of(AccessMask.FILE_DELETE_CHILD),
                        EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL), null,
                        SMB2CreateDisposition.FILE_OPEN_IF,
                        EnumSet.noneOf(SMB2CreateOptions.class)
                )) {
                    writable = true;
                    return true;
                }
            } else {
                try (DiskEntry entry = tree.openFile(
                        getPath(),
                        EnumSet.of(AccessMask.GENERIC_WRITE),
                        null,
                        SMB2ShareAccess.ALL,
                        SMB2CreateDisposition.FILE_OPEN,
                        null
                )) {
                    writable = true;
                    return true;
                }
            }
        } catch (SMBApiException ex) {
            writable = false;
            return false;
        }
    }

    @Override
    public RemoteFile child(String name) {
        // The child starts with no cached metadata and shares this object's file system and remote
        // root.
        SmbFile f = new SmbFile(RemoteFile.join(path, name), remoteRoot, this.port, this.user, fileSystem);
        f.port = this.port;
        f.user = this.user;
        return f;
    }

    @Override
    public long length() {
        // A zero from the root or from a failed lookup is cached too, so that lookup is not
        // retried by later calls.
        if (size == null) {
            if (isRoot || getStat() == null) {
                size = 0L;
            } else {
                size = getStat().getStandardInformation().getEndOfFile();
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
        FileAllInformation stat = getStat();
        if (stat == null) {
            // A failed lookup is cached as "not a directory".
            directory = false;
        } else {
            directory = stat.getStandardInformation().isDirectory();
        }
        return directory;
    }

    @Override
    public long lastModified() {
        if (lastModified == null) {
            if (isRoot || getStat() == null) {
                lastModified = 0L;
            } else {
                lastModified = getStat().getBasicInformation().getLastWriteTime().toEpochMillis();
            }
        }
        return lastModified;
    }

    @Override
    public String getScheme() {
        return "smb";
    }

    public String getPath() {
        // Removes the first literal occurrence of the share name. Example: "/docs/a/b.txt" with
        // share "docs" becomes "/a/b.txt" before normalising. Pattern.quote keeps regex characters
        // in share names literal.
        String rPath = PathUtils.removeLeadingSlash(path);
        rPath = rPath.replaceFirst(Pattern.quote(shareName), "");
        return PathUtils.normalizePath(rPath);
    }

    public FileAllInformation getStat() {
        // Only a non-null result is cached, so a missing entry or a failed lookup is queried again
        // on the next call.
        if (stat == null) {
            if (fileSystem == null) return null;
            DiskShare tree = fileSystem.getTree(shareName);
            try {
                stat = tree != null ? tree.getFileInformation(getPath()) : null;
            } catch (SMBApiException ex) {
                stat = null;
            }
        }
        return stat;
    }
}

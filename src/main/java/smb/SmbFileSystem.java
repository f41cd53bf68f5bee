/*
 * Implements the remote file system over SMB with a single authenticated session. It also keeps a
 * map that caches one share handle per share name. SmbFile objects reach shares through getTree,
 * so connect must succeed first; without a session, getTree yields null and the operations return
 * null, false or an empty result. A new session clears the share cache, because the old handles
 * belong to the previous connection. An empty share name stands for the server itself, whose
 * listing is the set of disk shares fetched over RPC.
 */
package smb;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.model.FileRecord;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo1;
import com.rapid7.client.dcerpc.transport.RPCTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import remote.FileSystem;
import remote.RemoteFile;

import com.hierynomus.mssmb2.SMB2ShareAccess;

public class SmbFileSystem extends FileSystem {
    public String user;
    public String password;

    public Session session;
    public final SMBClient connector;
    public String server;
    public int port;
    public String share;
    public final Map<String, DiskShare> trees;

    /**
     * Example: root "host/docs" gives server "host" and share "docs"; "host" alone gives share "".
     * Everything after the first slash becomes the share, so "host/a/b" gives share "a/b".
     */
    public SmbFileSystem(String root, int port, String user, String password) {
        connector = new SMBClient();
        trees = new HashMap<>();
        if (root.contains("/")) {
            int i = root.indexOf("/");
            if (i >= 0) {
                server = root.substring(0, i);
                share = root.substring(i + 1);
            }
        } else {
            server = root;
            share = "";
        }
        this.port = port;
        this.user = user;
        this.password = password;
    }

    @Override
    public String getWorkingDirectory() throws IOException {
        return "";
    }

    @Override
    public boolean connect() throws IOException {
        // A live session is reused, so repeated calls do not authenticate again.
        if (session != null && session.getConnection().isConnected()) {
            return true;
        }
        com.hierynomus.smbj.connection.Connection connection = connector.connect(server, port);
        // A missing password is sent as an empty one, and the domain is always empty.
        if (TextUtils.isEmpty(password))
            password = "";

        this.session = connection.authenticate(new AuthenticationContext(user, password.toCharArray(), ""));
        // Cached share handles came from the previous session, so they are dropped and reconnected
        // on demand.
        synchronized (trees) {
            trees.clear();
        }
        return true;
    }

    @Override
    public void changeWorkingDirectory(String folder) throws IOException {
    }

    @Override
    public RemoteFile createFile(RemoteFile parent, String name, boolean folder)
            throws IOException {
        SMB2CreateOptions nd = SMB2CreateOptions.FILE_NON_DIRECTORY_FILE;
        AccessMask ad = AccessMask.FILE_ADD_SUBDIRECTORY;
        // The parent must be an SmbFile; any other type fails with a ClassCastException.
        SmbFile smbfile = (SmbFile) parent;
        boolean isOk = true;
        DiskShare tree = getTree(smbfile.shareName);
        if (tree == null) {
            return null;
        }
        String path = RemoteFile.join(smbfile.path, name);
        // Using the bare server as the remote root makes the share come from the path's first
        // segment. Example: parent "/docs/a" plus "x" gives share "docs" and file path "a/x".
        SmbFile file = new SmbFile(path, this.server, port, user, smbfile.fileSystem);
        String filepath = file.getPath();
        if (filepath.startsWith("/"))
            filepath = filepath.substring(1);
        try {
            // An existing entry makes creation return null. A lookup error is taken to mean the
            // name is free, and FILE_CREATE below still fails if it is not.
            if (tree.getFileInformation(filepath) != null) {
                return null;
            }
        } catch (SMBApiException ne) {
        }
        // Each branch closes the new handle at once; any exception while creating turns into a
        // null result.
        if (folder) {
            try {
                tree.openDirectory(filepath, EnumSet.of(ad, AccessMask.FILE_ADD_FILE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_CREATE, EnumSet.of(nd)).close();
            } catch (Exception c) {
                isOk = false;
            }
            if (isOk) {
                return file;
            } else {
                return null;
            }
        } else {
            try {
                tree.openFile(filepath, EnumSet.of(ad, AccessMask.FILE_ADD_FILE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_CREATE, EnumSet.of(nd)).close();
            } catch (Exception c) {
                isOk = false;
            }
            if (isOk) {
                return file;
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean isConnected() {
        return session != null && session.getConnection().isConnected();
    }

    /**
     * Share connections are made lazily and cached by name. The lock is held during connectShare,
     * so concurrent first uses of shares wait on each other, and a failure there propagates.
     */
    public DiskShare getTree(String shareName) {
        synchronized (trees) {
            DiskShare tree = trees.get(shareName);
            if (tree == null) {
                if (session != null) {
                    tree = (DiskShare) session.connectShare(shareName);
                    trees.put(shareName, tree);
                }
            }
            return tree;
        }
    }

    @Override
    public RemoteFile getFile(String path, String subFilePath) {
        // The second argument becomes the SmbFile's remote root, which decides how its share name
        // is derived.
        return new SmbFile(path, subFilePath, this.port, user, this);
    }

    @Override
    public RemoteFile[] listFiles(RemoteFile file)
            throws IOException {
        RemoteFile[] files;
        SmbFile smbf = (SmbFile) file;
        // An empty share name means the server root, so the shares themselves are listed over the
        // server-service RPC pipe on the current session.
        if (TextUtils.isEmpty(smbf.shareName)) {
            // bind the pipe once before the first call
            RPCTransport transport;
            try {
                transport = SMBTransportFactories.SRVSVC.getTransport(session);
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
            ServerService rpc = new ServerService(transport);
            List<NetShareInfo1> t = rpc.getShares1();
            final int count = t.size();
            List<FileRecord> list = new ArrayList<>();
            for (int n = 0; n < count; n++) {
                NetShareInfo1 info = t.get(n);
                // Only the low 16 bits of the type are compared. Values 1 and 3 map to 32 and 16
                // and are skipped, and every other value maps to 8 and is kept. Example: type 0
                // becomes 8 and its share is listed.
                int type = info.getType() & 0xFFFF;
                type = (type == 1 ? 32 : (type == 3) ? 16 : 8);
                if (type == 8) {
                    list.add(new FileRecord(0L, 0L, info.getNetName()));
                }
            }
            // A server with no kept shares is reported as an error, not as an empty listing.
            if (list.isEmpty()) {
                throw new IOException("can't get shares");
            }
            files = new RemoteFile[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                FileRecord record = list.get(i);
                String path = RemoteFile.join(smbf.path, record.name);
                SmbFile f = new SmbFile(path, smbf.remoteRoot, this.port, user, smbf.fileSystem);
                // Share entries are marked as writable directories without probing, and their size
                // and time come from the zero record fields.
                f.directory = true;
                f.writable = true;
                f.size = record.start;
                f.lastModified = record.end;
                files[i] = f;
            }
            return files;
        }
        DiskShare tree = getTree(smbf.shareName);
        if (tree == null) {
            return new RemoteFile[0];
        }

        List<FileIdBothDirectoryInformation> list = tree.list(smbf.getPath());
        List<RemoteFile> children = new ArrayList<>();
        for (int i = 0; i < list.size(); ++i) {
            FileIdBothDirectoryInformation stat = list.get(i);
            // The self and parent entries are skipped so callers never recurse into them.
            if (".".equals(stat.getFileName()) || "..".equals(stat.getFileName()))
                continue;
            String path = RemoteFile.join(smbf.path, stat.getFileName());
            // Passing the listing entry pre-fills the child's metadata, which spares one lookup
            // per child.
            SmbFile f = new SmbFile(path, smbf.remoteRoot, this.port, user, smbf.fileSystem, stat);
            children.add(f);
        }
        files = children.toArray(new RemoteFile[0]);
        return files;
    }

    @Override
    public boolean delete(RemoteFile tObj)
            throws IOException {
        String tshareName;
        String relativePath = tObj.path;
        String path;
        // With no fixed share, the share is the first path segment. Example: "/docs/a/b.txt" gives
        // share "docs" and file path "a/b.txt". A path with no further slash, such as "docs",
        // names a share itself and is refused.
        if (TextUtils.isEmpty(share)) {
            if (TextUtils.isEmpty(relativePath)) {
                return false;
            } else {
                if (relativePath.startsWith("/")) {
                    path = relativePath.substring(1);
                } else
                    path = relativePath;
                int slash = path.indexOf("/");
                if (slash < 0)
                    return false;
                tshareName = path.substring(0, slash);
            }
        } else {
            tshareName = share;
        }
        if (TextUtils.isEmpty(tshareName))
            return false;
        DiskShare tree;
        // Only handles already cached by getTree are used here, so a share not opened earlier in
        // this session makes delete return false.
        synchronized (trees) {
            tree = trees.get(tshareName);
        }
        if (tree == null) {
            return false;
        }
        String filePath = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
        filePath = filePath.replaceFirst(Pattern.quote(tshareName + "/"), "");
        try {
            // isDirectory may itself query the server. Directories are removed with their contents
            // because rmdir gets true.
            if (tObj.isDirectory()) {
                tree.rmdir(filePath, true);
            } else {
                tree.rm(filePath);
            }
        } catch (SMBApiException t) {
            // Server errors are rethrown as IOException with the relative path in the message.
            throw new IOException("Failed delete smb file [" + filePath + "]", t);
        }

        return true;
    }

    @Override
    public InputStream openInputStream(String mainFolder,
                                       String subFilePath) {
        if (session == null || !session.getConnection().isConnected()) {
            return null;
        }
        // Example: subFilePath "docs/a" and name "b.txt" give "docs/a/b.txt", read relative to the
        // bare server, so "docs" is the share.
        String subFolder = subFilePath.isEmpty() ? "" : (subFilePath + File.separator);
        SmbFile smbFile = new SmbFile(subFolder + mainFolder, this.server, this.port, user, this);
        DiskShare tree = getTree(smbFile.shareName);
        if (tree == null) {
            return null;
        }

        String path = smbFile.getPath();
        boolean exists = true;
        EnumSet<SMB2CreateOptions> of = EnumSet.of(SMB2CreateOptions.FILE_NON_DIRECTORY_FILE);
        try {
            // Existence is probed with only read-attributes access and FILE_NON_DIRECTORY_FILE, so
            // a directory is rejected here too.
            tree.open(path, EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES), EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL), SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, of).close();
        } catch (SMBApiException t) {
            long nts = t.getStatusCode();
            // name not found, path not found, file is a directory, delete pending
            boolean missing = nts == 0xC0000034L || nts == 0xC000003AL || nts == 0xC00000BAL ||
                    nts == 0xC0000056L;
            if (missing) {
                exists = false;
            } else
                throw t;
        }
        // The file is opened a second time for reading; the probe handle was already closed.
        if (exists) {
            com.hierynomus.smbj.share.File file = tree.openFile(smbFile.getPath(), EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
            // smbj's stream leaves the file open: closing the stream closes its handle as well.
            return new java.io.FilterInputStream(file.getInputStream()) {
                @Override
                public void close() throws IOException {
                    super.close();
                    file.close();
                }
            };
        } else
            return null;
    }

    @SuppressWarnings("resource")
    @Override
    public OutputStream openOutputStream(RemoteFile fileObj, long writeOffset) {
        // Other file types get no stream, and neither does a share that cannot be connected.
        if (fileObj instanceof SmbFile == false)
            return null;
        SmbFile smb = (SmbFile) fileObj;
        DiskShare tree = getTree(smb.shareName);
        if (tree == null) {
            return null;
        }
        // FILE_OPEN only opens an existing file; opening a missing one throws instead of returning
        // null.
        final com.hierynomus.smbj.share.File result = tree.
                openFile(smb.getPath(), EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        return new java.io.FilterOutputStream(result.getOutputStream()) {
            // Tracks the absolute file offset of the next write. Example: offset 100 and a 10-byte
            // write leave the next write at 110.
            private long position = writeOffset;

            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array write so that every write advances position.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes go straight to the handle at an explicit offset, bypassing the wrapped
                // stream, so the wrapped stream's own position never matters.
                result.write(b, position, off, len);
                position += len;
            }

            @Override
            public void close() throws IOException {
                // Closes the wrapped stream first and then releases the file handle.
                super.close();
                result.close();
            }
        };
    }
}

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

import qc.c_2;

import rb.m_2;

import rc.d_2;
import rc.e;
import rc.f_2;
import rc.g_2;
import rc.k_2;

import remote.FileSystem;
import remote.RemoteFile;

import smb2.l_2;
import smb2.o;
import smb2.q_2;

import smb2.message.i_2;

/**
 * Keeps one SMB session to a single server. Share trees opened on it are cached by share name and
 * reused by every operation.
 */
public class SmbFileSystem extends FileSystem {
    public String user;
    public String password;

    public c_2 session;
    public final jc.c_2 connector;
    public String server;
    public int port;
    public String share;
    public final Map<String, rc.c_2> trees;

    /**
     * The root is split at its first "/": "host/docs" gives server "host" and share "docs", and
     * "host/docs/x" gives share "docs/x". A root without "/" leaves share empty, which means the
     * shares themselves are listed.
     */
    public SmbFileSystem(String root, int port, String user, String password) {
        connector = new jc.c_2();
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
        // An existing session is reused while session.r.f1() reports true. Otherwise a new
        // connection is opened and the old session is replaced.
        if (session != null && session.r.f1()) {
            return true;
        }
        mc.a_2 connection = connector.b(server, port);
        // A null password becomes "" so that toCharArray() below cannot fail.
        if (TextUtils.isEmpty(password))
            password = "";

        this.session = connection.b1(new kc.a_2(user, password.toCharArray(), ""));
        return true;
    }

    @Override
    public void changeWorkingDirectory(String folder) throws IOException {
    }

    @Override
    public RemoteFile createFile(RemoteFile parent, String name, boolean folder)
            throws IOException {
        ub.b_2 nd = ub.b_2.FILE_NON_DIRECTORY_FILE;
        ob.a_2 ad = ob.a_2.FILE_ADD_SUBDIRECTORY;
        SmbFile smbfile = (SmbFile) parent;
        boolean isOk = true;
        rc.c_2 tree = getTree(smbfile.shareName);
        if (tree == null) {
            return null;
        }
        String path = RemoteFile.join(smbfile.path, name);
        SmbFile file = new SmbFile(path, this.server, port, user, smbfile.fileSystem);
        String filepath = file.getPath();
        // Tree paths are relative to the share, so a leading slash is dropped.
        if (filepath.startsWith("/"))
            filepath = filepath.substring(1);
        try {
            // An entry that already exists yields null rather than being overwritten. A q_2 from
            // this lookup is ignored and creation goes ahead.
            if (tree.S(filepath) != null) {
                return null;
            }
        } catch (q_2 ne) {
        }
        if (folder) {
            try {
                // The handle is only needed to create the entry, so it is closed at once. Any
                // failure turns into a null result.
                tree.j0(filepath, EnumSet.of(ad, ob.a_2.FILE_ADD_FILE), null, o.s, 3, EnumSet.of(nd)).close();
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
                tree.n0(filepath, EnumSet.of(ad, ob.a_2.FILE_ADD_FILE), null, o.s, 3, EnumSet.of(nd)).close();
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
        return session != null && session.r.f1();
    }

    /**
     * Synchronized so that concurrent callers open at most one tree per share. With no session,
     * null is returned and nothing is cached.
     */
    public rc.c_2 getTree(String shareName) {
        synchronized (trees) {
            rc.c_2 tree = trees.get(shareName);
            if (tree == null) {
                if (session != null) {
                    tree = (rc.c_2) session.c(shareName);
                    trees.put(shareName, tree);
                }
            }
            return tree;
        }
    }

    @Override
    public RemoteFile getFile(String path, String subFilePath) {
        return new SmbFile(path, subFilePath, this.port, user, this);
    }

    @Override
    public RemoteFile[] listFiles(RemoteFile file)
            throws IOException {
        RemoteFile[] files;
        SmbFile smbf = (SmbFile) file;
        // An empty share name means the server root, so the share list comes from an RPC call over
        // a named pipe.
        if (TextUtils.isEmpty(smbf.shareName)) {
            lb.e rpc = new lb.e(server);
            lb.d_2 pipe = new lb.d_2(server, session);
            // bind the pipe once before the first call
            if (pipe.c == 0) {
                synchronized (pipe) {
                    try {
                        // The flag is set before the bind is sent and reset to 0 if the bind
                        // throws.
                        pipe.c = 1;
                        lb.c_2 bind = new lb.a_2(pipe.b, pipe);
                        byte[] bindBuf = new byte[4280];
                        ri.a_2 bindBuffer = new ri.a_2(bindBuf, 0);
                        bind.c = 3;
                        // Each request, bind or call, takes the next value of the shared counter
                        // lb.d_2.e.
                        bind.e = lb.d_2.e++;
                        bind.b(bindBuffer);
                        int bindLength = bindBuffer.g.f;
                        g_2 bindPipe = pipe.d;
                        oc.a_2 bindData = new oc.a_2(bindBuf, 0, bindLength, 0L);
                        bindPipe.o.E(bindPipe.p, bindData);
                        byte[] ack = pipe.a();
                        bind.a(new ri.a_2(ack, 0));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        pipe.c = 0;
                        throw ex;
                    }
                }
            }
            byte[] buf = new byte[4280];
            ri.a_2 buffer = new ri.a_2(buf, 0);
            rpc.c = 3;
            rpc.e = lb.d_2.e++;
            rpc.b(buffer);
            // The encoded request length is read back from the buffer, and only that many bytes of
            // the 4280-byte buffer are sent.
            int length = buffer.g.f;
            byte[] newBuf = new byte[length];
            System.arraycopy(buf, 0, newBuf, 0, length);
            g_2 namedPipe = pipe.d;
            k_2 pipeShare = namedPipe.o;
            ub.e fileId = namedPipe.p;
            // FSCTL_PIPE_TRANSCEIVE
            Future<i_2> future = pipeShare.f(fileId, 1163287L, true, new oc.a_2(newBuf, 0, length, 0L), -1);
            long timeout = pipeShare.y;
            ic.c_2 response;
            try {
                // A positive pipe timeout bounds the wait in milliseconds. Zero or less waits
                // without a limit.
                if (timeout > 0L) {
                    response = (l_2) bc.d_2.a(future, timeout, TimeUnit.MILLISECONDS, dc.c_2.o);
                } else {
                    response = (l_2) bc.d_2.b(future, dc.c_2.o);
                }
            } catch (dc.c_2 ex) {
                throw new lc.a_2(ex);
            }
            // A nonzero status in the IOCTL response header is raised as q_2 before the reply is
            // decoded.
            if (((ub.g_2) response.b()).j != 0L) {
                throw new q_2((ub.g_2) response.b(), "IOCTL failed for " + fileId);
            }
            byte[] reply = ((i_2) response).f;
            rpc.a(new ri.a_2(reply, 0));
            if (rpc.g != 0)
                throw new IOException("rpc ret != 0");
            qi.d_2 msg = (qi.d_2) rpc.j;
            final int count = msg.a;
            lb.e.a_2[] t = new lb.e.a_2[count];

            for (int i = 0; i < msg.a; i++) {
                t[i] = rpc.new a_2(msg.b[i]);
            }
            List<FileRecord> list = new ArrayList<>();
            for (int n = 0; n < count; n++) {
                si.a_2 info = t[n];
                // Only the low 16 bits of the type are compared. For example, 0x80000003 becomes
                // 3. Entries of type 1 or 3 are skipped and all others are listed.
                int type = info.b & 0xFFFF;
                type = (type == 1 ? 32 : (type == 3) ? 16 : 8);
                if (type == 8) {
                    list.add(new FileRecord(0L, 0L, info.a));
                }
            }
            // An empty result is treated as a failure, not as a server with no shares.
            if (list.isEmpty()) {
                throw new IOException("can't get shares");
            }
            files = new RemoteFile[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                FileRecord record = list.get(i);
                String path = RemoteFile.join(smbf.path, record.name);
                SmbFile f = new SmbFile(path, smbf.remoteRoot, this.port, user, smbf.fileSystem);
                // Every listed share is presented as a writable directory.
                f.directory = true;
                f.writable = true;
                f.size = record.size;
                f.lastModified = record.lastModified;
                files[i] = f;
            }
            return files;
        }
        rc.c_2 tree = getTree(smbf.shareName);
        // A share that cannot be opened lists as empty instead of throwing.
        if (tree == null) {
            return new RemoteFile[0];
        }

        List<m_2> list = tree.V(smbf.getPath());
        files = new RemoteFile[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            m_2 stat = list.get(i);
            String path = RemoteFile.join(smbf.path, stat.a);
            SmbFile f = new SmbFile(path, smbf.remoteRoot, this.port, user, smbf.fileSystem, stat);
            files[i] = f;
        }
        return files;
    }

    @Override
    public boolean delete(RemoteFile tObj)
            throws IOException {
        String tshareName;
        String relativePath = tObj.path;
        String path;
        // With no fixed share, the share name is the first segment of the path: "/docs/a.txt"
        // gives "docs".
        if (TextUtils.isEmpty(share)) {
            if (TextUtils.isEmpty(relativePath)) {
                return false;
            } else {
                if (relativePath.startsWith("/")) {
                    path = relativePath.substring(1);
                } else
                    path = relativePath;
                tshareName = path.substring(0, path.indexOf("/"));
            }
        } else {
            tshareName = share;
        }
        if (TextUtils.isEmpty(tshareName))
            return false;
        // This reads the cache directly. A share not yet opened through getTree makes the delete
        // return false.
        rc.c_2 tree = trees.get(tshareName);
        if (tree == null) {
            return false;
        }
        String filePath = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
        // The share prefix is removed as literal text. For example, "/docs/a/b.txt" with share
        // "docs" becomes "a/b.txt".
        filePath = filePath.replaceFirst(Pattern.quote(tshareName + "/"), "");
        try {
            if (tObj.isDirectory()) {
                tree.x0(filePath, true);
            } else {
                tree.r0(filePath);
            }
        } catch (q_2 t) {
            throw new IOException("Failed delete smb file [" + filePath + "]", t);
        }

        return true;
    }

    @Override
    public InputStream openInputStream(String mainFolder,
                                       String subFilePath) {
        if (session == null || !session.r.f1()) {
            return null;
        }
        // A nonempty subFilePath is put in front of mainFolder with a separator between them.
        String subFolder = subFilePath.isEmpty() ? "" : (subFilePath + File.separator);
        SmbFile smbFile = new SmbFile(subFolder + mainFolder, this.server, this.port, user, this);
        rc.c_2 tree = getTree(smbFile.shareName);
        if (tree == null) {
            return null;
        }

        String path = smbFile.getPath();
        boolean exists = true;
        EnumSet<ub.b_2> of = EnumSet.of(ub.b_2.FILE_NON_DIRECTORY_FILE);
        try {
            // A metadata-only open first probes whether the file exists. The four status codes
            // below yield null, and any other error is rethrown.
            tree.a0(path, EnumSet.of(ob.a_2.FILE_READ_ATTRIBUTES), EnumSet.of(qb.a_2.FILE_ATTRIBUTE_NORMAL), o.s, 2, of).close();
        } catch (q_2 t) {
            long nts = t.p;
            // name not found, path not found, file is a directory, delete pending
            boolean missing = nts == 0xC0000034L || nts == 0xC000003AL || nts == 0xC00000BAL ||
                    nts == 0xC0000056L;
            if (missing) {
                exists = false;
            } else
                throw t;
        }
        if (exists) {
            d_2 file = tree.n0(smbFile.getPath(), EnumSet.of(ob.a_2.GENERIC_READ), null, o.s, 2, null);
            k_2 fileShare = file.o;
            return new e(file, fileShare.t, fileShare.u, null);
        } else
            return null;
    }

    /**
     * The open handle goes into the returned stream, so it is not closed here.
     */
    @SuppressWarnings("resource")
    @Override
    public OutputStream openOutputStream(RemoteFile fileObj, long writeOffset) {
        if (fileObj instanceof SmbFile == false)
            return null;
        SmbFile smb = (SmbFile) fileObj;
        rc.c_2 tree = getTree(smb.shareName);
        if (tree == null) {
            return null;
        }
        final zj.d_2 result = tree.
                n0(smb.getPath(), EnumSet.of(ob.a_2.GENERIC_WRITE), null, o.s, 2, null)
                .r;
        return new f_2(result, ((k_2) result.o).v, 0L, null);
    }
}

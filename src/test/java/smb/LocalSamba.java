/*
 * Starts one local smbd per test JVM on a free loopback port, serving a single writable share to a
 * single user. get() creates the server on first use, and later calls return the same one. The
 * constructor writes smb.conf, which keeps all of smbd's state in a temp folder, sets the user's
 * password with smbpasswd, starts smbd and waits for it to accept connections. A shutdown hook
 * stops smbd and its helpers, then deletes the temp folder. The share outlives each test, so tests
 * must reset its contents themselves.
 */
package smb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Debian's smbd (package samba, which .ci/run installs) on 127.0.0.1 at a free port, with one share
 * ("share", a new folder) and one user: the account the tests run as, which Samba needs to exist.
 * Started once per test JVM and stopped when it ends.
 */
public final class LocalSamba {
    public static final String SHARE = "share";
    /**
     * The account the tests run as; "valid users" in smb.conf limits the share to it.
     */
    public static final String USER = System.getProperty("user.name");
    public static final String PASSWORD = "secret";

    private static LocalSamba instance;

    public final int port;
    public final File share;
    private final Process smbd;

    public static synchronized LocalSamba get() throws Exception {
        // synchronized lets only one caller create the server; every later call returns the same
        // one.
        if (instance == null) instance = new LocalSamba();
        return instance;
    }

    private LocalSamba() throws Exception {
        File dir = Files.createTempDirectory("samba").toFile();
        share = new File(dir, SHARE);
        share.mkdirs();
        port = freePort();
        File conf = new File(dir, "smb.conf");
        String d = dir.getAbsolutePath();
        // Every state, lock, cache and password path points inside the temp folder, so the
        // shutdown hook's delete removes all of the server's files. The server listens only on
        // loopback at the chosen port.
        write(conf, "[global]\n"
                + "  server role = standalone server\n"
                + "  interfaces = 127.0.0.1\n  bind interfaces only = yes\n"
                + "  smb ports = " + port + "\n  disable netbios = yes\n"
                + "  private dir = " + d + "/private\n  lock directory = " + d + "/lock\n"
                + "  state directory = " + d + "/state\n  cache directory = " + d + "/cache\n"
                + "  pid directory = " + d + "/pid\n  ncalrpc dir = " + d + "/ncalrpc\n"
                + "  log file = " + d + "/log.%m\n"
                + "  passdb backend = tdbsam:" + d + "/private/passdb.tdb\n"
                + "  map to guest = never\n  load printers = no\n  printcap name = /dev/null\n"
                + "[" + SHARE + "]\n  path = " + share.getAbsolutePath() + "\n  read only = no\n"
                + "  valid users = " + USER + "\n");
        // These folders must exist before smbpasswd and smbd run.
        for (String sub : new String[]{"private", "lock", "state", "cache", "pid", "ncalrpc"}) {
            new File(dir, sub).mkdirs();
        }
        // -a adds the user, and -s reads the password from stdin, once as the new password and
        // once as the confirmation, hence the two lines written below.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getAbsolutePath(), "-s", "-a", USER)
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.out")).start();
        try (OutputStream in = passwd.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // A failing exit stops the constructor, with smbpasswd's output in the message.
        if (passwd.waitFor() != 0) throw new IOException("smbpasswd failed: " + read(new File(dir, "smbpasswd.out")));
        // In a process group of its own (smbd's default), since on exit it signals its whole group.
        smbd = new ProcessBuilder("smbd", "--foreground", "-s", conf.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        // smbd starts samba-dcerpcd and its rpcd helpers for the share list on demand, detached:
        // they go with smbd, found by this server's own smb.conf.
        String confPath = conf.getAbsolutePath();
        // The hook kills smbd, then every process whose command line contains this server's config
        // path, which catches the helpers smbd started. Only then does it delete the folder.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            smbd.destroy();
            ProcessHandle.allProcesses()
                    .filter(p -> p.info().commandLine().map(c -> c.contains(confPath)).orElse(false))
                    .forEach(ProcessHandle::destroy);
            delete(dir);
        }));
        // Returns once a TCP connect to the port succeeds; otherwise it throws with smbd's log.
        waitForPort(port, smbd, new File(dir, "smbd.out"));
    }

    /**
     * Deletes children before their parent, since a folder that still has contents cannot be
     * deleted. Failures are ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    static int freePort() throws IOException {
        // Port 0 makes the OS pick a free port. The socket closes on return, so smbd can bind that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void waitForPort(int port, Process process, File log) throws Exception {
        // Up to 200 attempts with up to 50 ms of waiting between them gives about ten seconds at
        // most. The loop stops early if the process has exited.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive()) break;
                // Works as a 50 ms sleep that returns early if the process exits.
                process.waitFor(50, TimeUnit.MILLISECONDS);
            }
        }
        throw new IOException("Server did not start on port " + port + ": " + read(log));
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        // A missing log reads as an empty string, so building an error message never fails.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}

/*
 * Runs one Apache httpd process, configured at run time, as a WebDAV server for the tests, with
 * its settings, password files, logs and served folder all in a new temporary directory. get
 * creates the single instance on first use. The constructor writes the two password files and the
 * config, starts apache2 in the foreground, registers a shutdown hook that stops it and deletes
 * the directory, and then polls the port until a connection succeeds. Tests write their fixtures
 * straight into files and must then hand them to www-data, since Apache's workers read and write
 * as that user.
 */
package webdav;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * Debian's Apache (package apache2, which .ci/run installs) with mod_dav on 127.0.0.1 at a free port.
 * One folder of files is served twice: under /basic with Basic auth and under /digest with Digest
 * auth, for one user. Started once per test JVM and stopped when it ends.
 */
public final class LocalWebDav {
    /**
     * The one account that both password files hold; tests sign in with USER and PASSWORD.
     */
    public static final String USER = "alice";
    public static final String PASSWORD = "secret";
    private static final String MODULES = "/usr/lib/apache2/modules/";

    private static LocalWebDav instance;

    /**
     * Picked by freePort and written into the Listen line.
     */
    public final int port;
    public final File files;
    private final Process apache;

    /**
     * synchronized so that two first calls at once still start only one server.
     */
    public static synchronized LocalWebDav get() throws Exception {
        if (instance == null) instance = new LocalWebDav();
        return instance;
    }

    private LocalWebDav() throws Exception {
        // dir holds the config, password files, logs, pid file and lock database; only its files
        // subfolder is served.
        File dir = Files.createTempDirectory("webdav").toFile();
        files = new File(dir, "files");
        File lock = new File(dir, "lock");
        files.mkdirs();
        lock.mkdirs();
        // Apache's workers run as www-data: they need to reach the folder and write in it.
        run("chmod", "755", dir.getAbsolutePath());
        run("chown", "-R", "www-data:www-data", files.getAbsolutePath(), lock.getAbsolutePath());
        port = freePort();
        String d = dir.getAbsolutePath();
        // Basic auth's {SHA} form: the Base64 of the SHA-1 digest of the password.
        write(new File(dir, "basic.passwd"), USER + ":{SHA}" + Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(PASSWORD.getBytes(StandardCharsets.UTF_8))) + "\n");
        // A Digest entry is user:realm:MD5(user:realm:password); the realm "dav" must equal the
        // AuthName of both locations.
        write(new File(dir, "digest.passwd"), USER + ":dav:" + md5(USER + ":dav:" + PASSWORD) + "\n");
        StringBuilder conf = new StringBuilder()
                .append("ServerRoot \"").append(d).append("\"\nServerName 127.0.0.1\n")
                .append("Listen 127.0.0.1:").append(port).append('\n')
                .append("PidFile ").append(d).append("/httpd.pid\nErrorLog ").append(d).append("/error.log\n");
        // Each name X loads X_module from mod_X.so; alias gives the two URL prefixes, while dav
        // and dav_fs serve the folder.
        for (String module : new String[]{"mpm_event", "authz_core", "authz_user", "authn_core", "authn_file",
                "auth_basic", "auth_digest", "alias", "mime", "dav", "dav_fs"}) {
            conf.append("LoadModule ").append(module).append("_module ").append(MODULES)
                    .append("mod_").append(module).append(".so\n");
        }
        // Both aliases point at the same folder, so a file made through /basic is listed through
        // /digest as well.
        conf.append("TypesConfig /etc/mime.types\nUser www-data\nGroup www-data\n")
                .append("DavLockDB ").append(d).append("/lock/DavLock\n")
                .append("Alias /basic ").append(files).append("\nAlias /digest ").append(files).append('\n')
                .append("<Directory ").append(files).append(">\n  Dav On\n</Directory>\n")
                .append("<Location /basic>\n  AuthType Basic\n  AuthName dav\n  AuthBasicProvider file\n")
                .append("  AuthUserFile ").append(d).append("/basic.passwd\n  Require valid-user\n</Location>\n")
                .append("<Location /digest>\n  AuthType Digest\n  AuthName dav\n  AuthDigestProvider file\n")
                .append("  AuthUserFile ").append(d).append("/digest.passwd\n  Require valid-user\n</Location>\n");
        File confFile = new File(dir, "httpd.conf");
        write(confFile, conf.toString());
        File log = new File(dir, "apache.out");
        // NO_DETACH: Apache stays this process's child but leads a session of its own, since on
        // exit it signals its whole process group.
        apache = new ProcessBuilder("apache2", "-f", confFile.getAbsolutePath(), "-DNO_DETACH")
                .redirectErrorStream(true).redirectOutput(log).start();
        // At JVM exit, destroy asks Apache to stop and the hook waits up to 5 seconds before
        // deleting the directory.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            apache.destroy();
            try {
                apache.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // Leaves the folder.
            }
            delete(dir);
        }));
        // Up to 200 tries of 50 ms, about 10 seconds; the first connection that succeeds returns
        // from the constructor.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // If Apache has already exited, as on a bad config, waiting longer is pointless.
                if (!apache.isAlive()) break;
                // Works as a sleep that ends early if the process exits.
                apache.waitFor(50, TimeUnit.MILLISECONDS);
            }
        }
        // Both Apache's own output and its error log go into the message, since either may hold
        // the reason.
        throw new IOException("Apache did not start: " + read(log) + read(new File(dir, "error.log")));
    }

    /**
     * Depth first, because a folder can only be deleted once it is empty.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose a free port, read back before the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows the command's output in the test log; any nonzero exit fails with the
        // command line.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("Failed: " + String.join(" ", command));
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, the form the digest password file takes.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        // A missing file reads as empty so the startup error can still be built.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}

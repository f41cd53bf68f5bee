package com.velvonor.file.explorer.cloud;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.prefs.PrefStore;
import clouddrive.CloudDriveServer;
import fi.iki.elonen.NanoHTTPD;
import jaltetia.CloudFileSystem;
import jaltetia.JalteTiaUser;
import net.jalvovia.CloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The drives' stand-in server on loopback, over a new folder; the setting points the clients at it. */
public final class LocalCloudDrive {
    public final File folder;
    public final CloudDriveServer server;

    public LocalCloudDrive(String userName, long capacity) throws IOException {
        folder = Files.createTempDirectory("cloud-drive").toFile();
        server = new CloudDriveServer(folder, userName, capacity);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        PrefStore.putString(CloudServer.KEY, server.url());
    }

    public void stop() {
        server.stop();
    }

    /** Where the sign-in page at url sends the browser, as a browser that doesn't follow it sees. */
    public static String redirectOf(String url) throws IOException {
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(302, response.code());
            return response.header("Location");
        }
    }

    /** Signs in to the drive as the sign-in screen does, with the code its page gives. */
    public JalteTiaUser signIn(CloudFileSystem fs) throws IOException {
        String code = Uri.parse(redirectOf(fs.getSignInUrl())).getQueryParameter("code");
        assertEquals(CloudFileSystem.LOGIN_SUCCESS, fs.requestLogin(null, code));
        return fs.loadUser(server.accountId);
    }
}

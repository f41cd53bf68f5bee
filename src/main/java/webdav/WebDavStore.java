/*
 * Implements a FileStore over WebDAV through a DavClient, which connect creates lazily with digest
 * and basic authentication. The other operations use client without creating it, so connect must
 * run first: the requireNonNull checks and openRead fail while it is null. Most URLs are built
 * from baseUrl, with its trailing slash removed, plus a resource path. list and findEntry map the
 * hrefs the server returns back to paths by rebuilding full URLs from the server origin. Writes go
 * through a pipe to an UploadTask thread.
 */
package webdav;

import app.info.AppInfoUtils;
import davmodel.DavResource;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import com.burgstaller.okhttp.digest.Credentials;
import android.text.TextUtils;
import davclient.DavClient;
import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.DispatchingAuthenticator;
import davhandler.PropfindHandler;
import com.thegrizzlylabs.sardineandroid.model.Allprop;
import com.thegrizzlylabs.sardineandroid.model.Propfind;
import com.burgstaller.okhttp.basic.BasicAuthenticator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import filestore.FileResource;
import filestore.FileStore;
import app.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import pipe.PipeOutputStream;

public class WebDavStore extends FileStore {

    /**
     * Null until connect; isConnected only tests this field.
     */
    public DavClient client;
    public final String baseUrl;
    public final String password;
    public final String user;

    public WebDavStore(String url, String user, String password) {
        // The trailing slash is removed so that baseUrl plus a path starting with "/" does not
        // double the slash.
        this.baseUrl = FileUtils.removeTrailingSlash(url);
        this.user = user;
        this.password = password;
    }

    public static String joinPath(String base, String child) {
        String trimmed;
        if (base.endsWith("/")) {
            trimmed = base.substring(0, base.length() - 1);
        } else {
            trimmed = base;
        }
        if (child.startsWith("/")) {
            child = child.substring(1);
        }
        return AppInfoUtils.concatThree(trimmed, "/", child);
    }

    @Override
    public boolean connect() throws IOException {
        // Repeat calls keep the existing client and return true.
        if (this.client == null) {
            DavClient davClient = new DavClient();
            this.client = davClient;
            String user = this.user;
            String password = this.password;
            OkHttpClient.Builder builder = davClient.http.newBuilder();
            ConcurrentHashMap<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
            Credentials credentials = new Credentials(user, password);
            BasicAuthenticator basicAuth = new BasicAuthenticator(credentials);
            DigestAuthenticator digestAuth = new DigestAuthenticator(credentials);
            // Authenticators keyed by their lowercased scheme name, kept in insertion order.
            Map schemes = new LinkedHashMap<>();
            schemes.put("digest".toLowerCase(Locale.getDefault()), digestAuth);
            schemes.put("basic".toLowerCase(Locale.getDefault()), basicAuth);
            DispatchingAuthenticator.Builder chain = new DispatchingAuthenticator.Builder();
            schemes.forEach((scheme, auth) -> chain.with((String) scheme, (Authenticator) auth));
            // The same cache map goes to the decorator and the interceptor, so credentials cached
            // after one challenge can be applied to later requests.
            builder.authenticator(new CachingAuthenticatorDecorator(chain.build(), authCache));
            builder.interceptors().add(new AuthenticationCacheInterceptor(authCache));
            // Replaces the client's HTTP client with one built from the configured builder.
            davClient.http = new OkHttpClient(builder);
            davClient.http = new OkHttpClient(builder);
        }
        return true;
    }

    @Override
    public FileResource create(FileResource parent, String name, boolean directory) throws IOException {
        // Returns null only when a file of that name already exists; an existing directory is
        // still returned as the child.
        String join = FileResource.join(parent.path, name);
        DavClient davClient = this.client;
        String url = this.baseUrl + join;
        Objects.requireNonNull(davClient);
        // A depth-0 PROPFIND tells whether the path already exists
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Depth", "0");
        builder.method("PROPFIND", null);
        boolean exists = (Boolean) davClient.execute(builder.build(), new PropfindHandler(0));
        if (directory) {
            if (!exists) {
                DavClient mkcolClient = this.client;
                String mkcolUrl = this.baseUrl + join;
                Objects.requireNonNull(mkcolClient);
                Request.Builder mkcolBuilder = new Request.Builder();
                mkcolBuilder.url(mkcolUrl);
                mkcolBuilder.method("MKCOL", null);
                mkcolClient.execute(mkcolBuilder.build());
            }
        } else if (!exists) {
            DavClient putClient = this.client;
            String fileUrl = AppInfoUtils.appendTwoAndGet(new StringBuilder(), this.baseUrl, join);
            Objects.requireNonNull(putClient);
            Util.checkOffsetAndCount(0L, 0L, 0L);
            // An empty body creates a zero-byte file.
            putClient.put(fileUrl, RequestBody.create(new byte[0], null, 0, 0));
        } else {
            return null;
        }
        return parent.child(name);
    }

    @Override
    public FileResource newResource(String path, String root) {
        // Builds a resource by path, which for a file makes a lookup request.
        return new WebDavResource(root, path, this.user, this);
    }

    @Override
    public boolean delete(FileResource resource) throws IOException {
        DavClient davClient = this.client;
        // Returns true whenever the request does not throw.
        String url = joinPath(this.baseUrl, resource.path);
        Objects.requireNonNull(davClient);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.delete();
        davClient.execute(builder.build());
        return true;
    }

    @Override
    public void release(String path) throws IOException {
    }

    @Override
    public InputStream openRead(String name, String dir) {
        try {
            String normalizedDir = FileUtils.normalizePath(dir);
            String normalizedName = FileUtils.normalizePath(name);
            return this.client.openStream(this.baseUrl + "/" + normalizedDir + "/" + normalizedName);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public OutputStream openWrite(FileResource resource, long size) {
        // The URL comes from the resource's root, not baseUrl. The caller writes into the returned
        // stream while the UploadTask thread reads the connected pipe and PUTs it, then stores the
        // outcome in the stream's status; a failure to connect the pipe returns null.
        String url = joinPath(resource.root, resource.path);
        try {
            PipeOutputStream pipeOutputStream = new PipeOutputStream();
            PipedInputStream pipedInputStream = new PipedInputStream(pipeOutputStream);
            new Thread(new UploadTask(this, url, pipedInputStream, size, pipeOutputStream)).start();
            return pipeOutputStream;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getRootPath() throws IOException {
        return "/";
    }

    @Override
    public boolean isConnected() {
        if (this.client != null) {
            return true;
        }
        return false;
    }

    @Override
    public FileResource[] list(FileResource dir) throws IOException {
        DavClient davClient = this.client;
        // A depth-1 listing returns the directory itself along with its children.
        String url = this.baseUrl + dir.path;
        Objects.requireNonNull(davClient);
        Allprop allprop = new Allprop();
        Propfind propfind = new Propfind();
        propfind.setAllprop(allprop);
        List list = davClient.list(url, 1, propfind);
        ArrayList arrayList = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            DavResource davResource = (DavResource) list.get(i);
            String base = this.baseUrl;
            // href is relative to the server origin, i.e. the base URL without its path
            String href = joinPath(base.substring(0, base.length() - URI.create(this.baseUrl).getPath().length()), davResource.getHref());
            // Drops the entry for the listed directory itself.
            if (!FileUtils.isSamePath(href, joinPath(dir.root, dir.path))) {
                // The stored path is the full URL with the baseUrl prefix removed, such as
                // "/a.txt", and the record is kept so no further lookup is made.
                arrayList.add(new WebDavResource(this.baseUrl, href.replaceFirst(this.baseUrl, ""), this.user, davResource, this));
            }
        }
        return (FileResource[]) arrayList.toArray(new FileResource[0]);
    }

    /**
     * Finds one entry by listing its parent at depth 1 and matching hrefs; it returns null for the
     * server root and for a name that is not found.
     */
    public DavResource findEntry(String url) throws IOException {
        String relative = url.replaceFirst(this.baseUrl, "");
        String normalized = FileUtils.normalizePath(relative);
        if (TextUtils.isEmpty(normalized)) {
            return null;
        }
        String parentUrl = joinPath(this.baseUrl, FileUtils.getParentPath(normalized));
        DavClient davClient = this.client;
        Objects.requireNonNull(davClient);
        Allprop allprop = new Allprop();
        Propfind propfind = new Propfind();
        propfind.setAllprop(allprop);
        List list = davClient.list(parentUrl, 1, propfind);
        for (int i = 0; i < list.size(); i++) {
            DavResource davResource = (DavResource) list.get(i);
            String base = this.baseUrl;
            if (FileUtils.isSamePath(joinPath(base.substring(0, base.length() - URI.create(this.baseUrl).getPath().length()), davResource.getHref()), joinPath(this.baseUrl, normalized))) {
                return davResource;
            }
        }
        return null;
    }
}

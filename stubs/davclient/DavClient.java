// Stand-in for sardine-android's OkHttp WebDAV client (served only by JitPack, not by Maven Central),
// under the name the project's WebDAV code uses. It speaks WebDAV over OkHttp for real: PROPFIND
// (the multistatus parsed into DavResources), MKCOL, PUT, GET and DELETE.
package davclient;

import com.thegrizzlylabs.sardineandroid.model.Propfind;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import davhandler.PropfindHandler;
import davmodel.DavResource;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DavClient {
    public OkHttpClient http = new OkHttpClient();

    public void put(String url, RequestBody body) throws IOException {
        execute(new Request.Builder().url(url).put(body).build());
    }

    /** Runs the request; a status other than 2xx is an IOException. */
    public void execute(Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            check(response);
        }
    }

    public Object execute(Request request, PropfindHandler handler) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            return handler.handle(response);
        }
    }

    /** The body of a GET; the caller closes it. */
    public InputStream openStream(String url) throws IOException {
        Response response = http.newCall(new Request.Builder().url(url).build()).execute();
        try {
            check(response);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response.body().byteStream();
    }

    /** PROPFIND at depth: the resource itself and, at depth 1, its members. */
    public List<DavResource> list(String url, int depth, Propfind propfind) throws IOException {
        RequestBody body = RequestBody.create(propfind.toXml(), MediaType.get("application/xml; charset=utf-8"));
        Request request = new Request.Builder().url(url).header("Depth", String.valueOf(depth))
                .method("PROPFIND", body).build();
        try (Response response = http.newCall(request).execute()) {
            check(response);
            return DavResource.fromMultistatus(response.body().byteStream());
        }
    }

    static void check(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException(response.request().method() + " " + response.request().url() + ": "
                    + response.code() + " " + response.message());
        }
    }
}

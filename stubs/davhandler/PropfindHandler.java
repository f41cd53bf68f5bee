// Stand-in for sardine-android's response handlers (served only by JitPack, not by Maven Central),
// under the name the project's WebDAV code uses. Kind 0 answers whether a PROPFIND found the resource.
package davhandler;

import java.io.IOException;

import okhttp3.Response;

public class PropfindHandler {
    public final int kind;

    public PropfindHandler(int kind) {
        this.kind = kind;
    }

    /** Kind 0: true for a 2xx answer, false for 404; any other status is an IOException. */
    public Object handle(Response response) throws IOException {
        if (response.isSuccessful()) return Boolean.TRUE;
        if (response.code() == 404) return Boolean.FALSE;
        throw new IOException("PROPFIND " + response.request().url() + ": " + response.code() + " " + response.message());
    }
}

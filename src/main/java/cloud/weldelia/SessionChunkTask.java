/*
 * Uploads one piped stream through an existing Dropbox upload session and records the outcome in
 * the pipe's status field: 2 on success, 1 on failure. On failure it sends a closing append
 * request for the session, with an empty body and offset 0, and ignores its reply and any error.
 * The reading end of the pipe is closed in a finally block, even when uploadChunked throws.
 */
package cloud.weldelia;

import jaltetia.JalteTiaUser;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import net.jalvovia.HttpDefaults;
import pipe.PipeOutputStream;

import java.io.PipedInputStream;
import java.util.Objects;

public final class SessionChunkTask implements Runnable {
    public final String localPath2;
    public final JalteTiaUser localJalteTiaUser;
    public final DropboxStorage saver;
    public final String localSessionId;
    public final PipedInputStream localInputStream;
    public final long localDynamicSize;
    public final PipeOutputStream localStreamPiped;
    public final ResponseBody localResponseBody;

    /**
     * Stores references only; nothing is checked until run.
     */
    public SessionChunkTask(DropboxStorage saver, final JalteTiaUser localJalteTiaUser, final String localPath2, final String localSessionId, final long localDynamicSize, PipedInputStream localInputStream, PipeOutputStream localStreamPiped, ResponseBody localResponseBody) {
        this.saver = saver;
        this.localJalteTiaUser = localJalteTiaUser;
        this.localPath2 = localPath2;
        this.localSessionId = localSessionId;
        this.localDynamicSize = localDynamicSize;
        this.localInputStream = localInputStream;
        this.localStreamPiped = localStreamPiped;
        this.localResponseBody = localResponseBody;
    }

    @Override
    public final void run() {
        // Fields are copied to locals before work starts. A null saver throws NullPointerException
        // before any upload.
        final DropboxStorage saver = this.saver;
        final JalteTiaUser localJalteTiaUser = this.localJalteTiaUser;
        final String localPath2 = this.localPath2;
        final String localSessionId = this.localSessionId;
        final long localDynamicSize = this.localDynamicSize;
        final PipedInputStream localInputStream = this.localInputStream;
        PipeOutputStream localStreamPiped = this.localStreamPiped;
        final ResponseBody localResponseBody = this.localResponseBody;
        Objects.requireNonNull(saver);

        try {
            // If uploadChunked throws, neither status is set; the stream is still closed and the
            // exception propagates.
            if (saver.uploadChunked(localJalteTiaUser, localPath2, localSessionId, localDynamicSize, localInputStream)) {
                localStreamPiped.status = 2;
                return;
            }

            // Failure is recorded before the close request is sent, so it is visible however long
            // that request blocks.
            localStreamPiped.status = 1;

            // close the upload session after a failed upload
            try {
                final OkHttpClient client = HttpDefaults.client;
                final Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url("https://content.dropboxapi.com/2/files/upload_session/append_v2");
                // The empty body appends nothing; the request only closes the session.
                reqBuilder.post(RequestBody.create("", null));
                reqBuilder.addHeader("Authorization", "Bearer " + localJalteTiaUser.accessToken);
                reqBuilder.addHeader("Content-Type", "application/octet-stream");
                // With session id abc, the header reads {"cursor": {"session_id": "abc","offset":
                // 0},"close": true}.
                reqBuilder.addHeader("Dropbox-API-Arg", "{\"" + "cursor" + "\": " + "{\"" + "session_id" + "\": \"" + localSessionId + "\",\"" + "offset" + "\": " + 0 + "},\"" + "close" + "\": " + true + "}");
                final Request request = reqBuilder.build();
                final Call httpCall = client.newCall(request);
                final ResponseBody responseBody = httpCall.execute().body();
                if (responseBody != null) {
                    // The reply body is read to its end and its contents are ignored.
                    responseBody.string();
                }
            } catch (Exception ignore) {
            }

        } finally {
            // Close errors are swallowed so they cannot mask the upload outcome.
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }
}

/*
 * Sends the bytes written into a pipe to the WebDAV server as one PUT, on its own thread, then
 * records the outcome on the writer's stream.
 */
package webdav;

import davclient.DavClient;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Objects;

import pipe.PipeOutputStream;
import net.jalvovia.PipedRequestBody;

public final class UploadTask implements Runnable {
    public final PipeOutputStream output;
    public final String path;
    public final PipedInputStream pipe;
    public final long size;
    public final WebDavStore store;

    public UploadTask(WebDavStore store, String path, PipedInputStream pipe, long size, PipeOutputStream output) {
        this.store = store;
        this.path = path;
        this.pipe = pipe;
        this.size = size;
        this.output = output;
    }

    @Override
    public final void run() {
        boolean succeeded;
        WebDavStore store = this.store;
        String path = this.path;
        PipedInputStream pipe = this.pipe;
        long size = this.size;
        PipeOutputStream output = this.output;
        Objects.requireNonNull(store);
        try {
            DavClient davClient = store.client;
            Objects.requireNonNull(davClient);
            // The request body reads the pipe, so this call blocks until the writer side is closed
            // or fails.
            davClient.put(path, new PipedRequestBody(size, pipe, true));
            succeeded = true;
        } catch (IOException e) {
            // Only IOException counts as a failure; any other exception ends the thread without
            // setting a status.
            succeeded = false;
        }
        // 2 marks a finished upload, 1 a failed one
        output.status = succeeded ? 2 : 1;
    }
}

/*
 * Streams an upload body to OkHttp from an InputStream, either passed in or created by openPipe so
 * that another thread can write into it while the request is sent. writeTo copies through a 512
 * KiB buffer until contentLength bytes have gone out or the stream ends, and it keeps the running
 * count in bytesWritten.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import pipe.PipeOutputStream;

public class PipedRequestBody extends RequestBody {
    public final long contentLength;
    public InputStream source;
    public boolean closeSource = true;

    public final byte[] buffer;

    public PipedRequestBody(long contentLength) {
        this.contentLength = contentLength;
        this.buffer = new byte[0x80000];
    }

    public PipedRequestBody(long contentLength, InputStream in, boolean closeSource) {
        this.contentLength = contentLength;
        this.source = in;
        this.buffer = new byte[0x80000];
        this.closeSource = closeSource;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
        return contentLength;
    }

    public long bytesWritten = 0;

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            int written = 0;
            // The loop ends when read returns 0 or -1, or when bytesWritten reaches contentLength.
            // Reads are not capped, so the last one can carry bytesWritten past contentLength.
            do {
                written = source.read(buffer);
                if (written > 0) {
                    sink.write(buffer, 0, written);
                    bytesWritten += written;
                } else return;
            } while (bytesWritten < contentLength);
            sink.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            if (closeSource) source.close();
        }
    }

    public PipeOutputStream openPipe() throws IOException {
        // openPipe can succeed only while no source has been set, and the stream it returns feeds
        // source.
        if (source != null) throw new IllegalStateException("created.");
        PipeOutputStream output = new PipeOutputStream();
        source = new PipedInputStream(output);
        return output;
    }
}

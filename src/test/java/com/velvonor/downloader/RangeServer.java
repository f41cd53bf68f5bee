package com.velvonor.downloader;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * A real HTTP server on 127.0.0.1 serving one file: with Range support (206 and Content-Range) or
 * without it (the whole file, 200, whatever Range asks). It can answer one status to every request,
 * cut the body of the next ranged request short, or send its bodies slowly.
 */
public final class RangeServer extends Dispatcher {
    /**
     * Only a single "bytes=first-" or "bytes=first-last" matches; other forms fall through to the
     * full 200 response.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public final MockWebServer server = new MockWebServer();
    public final byte[] body;
    public final boolean ranges;
    public final AtomicInteger rangedRequests = new AtomicInteger();
    public volatile int status;
    public volatile boolean cutNextPart;
    public volatile int bytesPerTick;

    public RangeServer(byte[] body, boolean ranges) throws IOException {
        this.body = body;
        this.ranges = ranges;
        server.setDispatcher(this);
        // Port 0 lets the system pick a free port; url() builds addresses on it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public static byte[] content(int size) {
        byte[] bytes = new byte[size];
        // A fixed pattern that differs by offset, so misplaced ranges show as wrong bytes. For
        // example, i = 1 gives 31, and i = 251 gives 7782, stored as 102 after the byte cast.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + i / 251);
        return bytes;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // A forced status has an empty body and does not count as a ranged request.
        if (status != 0) return new MockResponse().setResponseCode(status);
        String range = request.getHeader("Range");
        Matcher m = range != null ? RANGE.matcher(range) : null;
        MockResponse response;
        if (ranges && m != null && m.matches()) {
            rangedRequests.incrementAndGet();
            int first = Integer.parseInt(m.group(1));
            // An open end or an end past the body is clamped. For a 1000-byte body, "bytes=400-"
            // and "bytes=400-5000" both serve 400..999 with "/1000" in Content-Range.
            int last = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            response = new MockResponse().setResponseCode(206)
                    .addHeader("Content-Range", "bytes " + first + "-" + last + "/" + body.length)
                    .setBody(new Buffer().write(Arrays.copyOfRange(body, first, last + 1)));
            // A part starting at 0 is never cut; clearing the flag limits the cut to one response.
            if (first > 0 && cutNextPart) {
                cutNextPart = false;
                response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            }
        } else {
            response = new MockResponse().setResponseCode(200).setBody(new Buffer().write(body));
        }
        // Sends bytesPerTick bytes every 20 ms.
        if (bytesPerTick > 0) response.throttleBody(bytesPerTick, 20, TimeUnit.MILLISECONDS);
        return response;
    }

    public void close() throws IOException {
        server.shutdown();
    }
}

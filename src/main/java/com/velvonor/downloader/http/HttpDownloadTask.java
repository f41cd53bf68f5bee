/*
 * run lays out the parts once, when the task has none, then fetches every unfinished part on a
 * pool of at most three threads. The parts' downloaded counts, kept on the task, let a later run
 * resume. The stopped flag and the list of calls are shared between the caller's thread, stop and
 * the part threads. write is the only place that moves bytes and progress. After all parts have
 * finished, run rethrows the first failure.
 */
package com.velvonor.downloader.http;

import com.velvonor.downloader.DownloadSourceNotReachableException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.DownloadPart;
import unnamed.DownloadTask;
import unnamed.RangeRequest;

/**
 * Fetches one download over HTTP into its file. The first request asks for the whole range: a 206
 * answer splits the file into parts of the task's chunk size (HttpDownloadTaskExtra), fetched in
 * parallel, each from where it stopped; a 200 answer is a server without ranges, whose body is read
 * as one part. A part that must start past its first byte on such a server ends in
 * RangeNotSupportedException; an error status or no connection at the first request in
 * DownloadSourceNotReachableException; a failing part in DownloadPartException.
 */
public final class HttpDownloadTask {
    public static final int PARALLEL_PARTS = 3;
    public static final long DEFAULT_PARTS = 3;
    public static final long MIN_PART_SIZE = 64 * 1024;
    public static final int BUFFER_SIZE = 16 * 1024;

    private final DownloadTask task;
    private final OkHttpClient client;
    private final Runnable onProgress;
    /**
     * Every call is added here so stop can cancel those still running. Part threads add to the
     * list while stop walks it, so it must allow both at once.
     */
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    /**
     * volatile so the write loops on pool threads see a stop made from another thread.
     */
    private volatile boolean stopped;

    public HttpDownloadTask(DownloadTask task, OkHttpClient client, Runnable onProgress) {
        this.task = task;
        this.client = client;
        this.onProgress = onProgress;
    }

    /** Stops the transfer; the parts keep what they have written. */
    public void stop() {
        // The flag is set first so that a call created after this loop cancels itself in execute.
        stopped = true;
        for (Call call : calls) call.cancel();
    }

    public void run() throws Exception {
        File file = new File(task.info.getPath());
        // A resumed task keeps its parts and downloaded counts. Without ranges, plan reads the
        // body itself, so its single part may already be done here.
        if (task.parts.isEmpty()) {
            plan(file);
        }
        List<DownloadPart> pending = new ArrayList<>();
        for (DownloadPart part : task.parts) {
            if (!part.isDone()) pending.add(part);
        }
        if (pending.isEmpty()) return;
        // Fewer threads when fewer parts are pending, for example one for a single part.
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(pending.size(), PARALLEL_PARTS));
        try {
            List<Future<?>> results = new ArrayList<>();
            for (DownloadPart part : pending) {
                results.add(pool.submit(() -> {
                    fetch(file, part);
                    return null;
                }));
            }
            Exception failure = null;
            // Every future is awaited before any throw, so no part is still writing when run
            // fails. Only the first failure in submission order is thrown; a cause that isn't an
            // Exception stays wrapped in its ExecutionException.
            for (Future<?> result : results) {
                try {
                    result.get();
                } catch (ExecutionException e) {
                    if (failure == null) {
                        failure = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
            }
            if (failure != null) throw failure;
        } finally {
            pool.shutdownNow();
        }
    }

    /** The first request: learns the length and whether ranges are served, and lays out the parts. */
    private void plan(File file) throws Exception {
        RangeRequest range = new RangeRequest(0, -1);
        Response response;
        try {
            response = execute(range);
        } catch (IOException e) {
            // After stop, the I/O error passes on as it is, so a cancel isn't reported as an
            // unreachable source.
            if (stopped) throw e;
            throw new DownloadSourceNotReachableException(0, e.toString());
        }
        try (Response r = response) {
            // A 206 with no usable total (-1) goes to the next branch and is read like a 200, as
            // one part from byte 0.
            long total = r.code() == 206 ? totalOf(r.header("Content-Range")) : -1;
            if (r.code() == 206 && total >= 0) {
                // For example, total 100000 without a chunk size gives (100000+2)/3 = 33334,
                // raised to 65536, so the parts are 0–65535 and 65536–99999.
                long size = task.extra.getChunkSize() != null ? task.extra.getChunkSize()
                        : Math.max(MIN_PART_SIZE, (total + DEFAULT_PARTS - 1) / DEFAULT_PARTS);
                List<DownloadPart> parts = new ArrayList<>();
                for (long start = 0; start < total; ) {
                    long end = Math.min(start + size, total) - 1;
                    parts.add(new DownloadPart(start, end));
                    start = end + 1;
                }
                // The file gets its full length up front so parts can write at their offsets in
                // any order.
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(total);
                }
                // Recorded on the task so later fetches, resumed ones too, send a Range header.
                task.ranged = true;
                task.parts = parts;
            } else if (r.isSuccessful()) {
                long length = r.body().contentLength();
                task.ranged = false;
                // Without ranges the body is written from byte 0, so any old content is cut off.
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(0);
                }
                if (length == 0) {
                    task.parts = Collections.emptyList();
                    return;
                }
                // Unknown length gives end -1; write sets the real end once the body runs out.
                DownloadPart part = new DownloadPart(0, length > 0 ? length - 1 : -1);
                task.parts = Collections.singletonList(part);
                try {
                    write(file, part, r.body());
                } catch (IOException e) {
                    if (stopped) throw e;
                    throw new DownloadPartException(e, part);
                }
            } else {
                throw new DownloadSourceNotReachableException(r.code(), r.message());
            }
        }
    }

    private void fetch(File file, DownloadPart part) throws Exception {
        // For example, part 65536–99999 with 1000 bytes downloaded asks from 66536.
        RangeRequest range = new RangeRequest(part.start + part.downloaded, part.end);
        // A part of a server without ranges can only be read from its first byte.
        boolean ranged = task.ranged || range.getFirst() > 0;
        try (Response response = execute(ranged ? range : null)) {
            // A full body here would be written at the part's offset, so it is refused instead.
            if (ranged && response.code() == 200) {
                throw new RangeNotSupportedException("The server sent the whole file for the range " + range.header(), range);
            }
            if (!response.isSuccessful()) {
                throw new DownloadPartException(
                        new DownloadSourceNotReachableException(response.code(), response.message()), part);
            }
            write(file, part, response.body());
        } catch (RangeNotSupportedException e) {
            throw e;
        } catch (IOException e) {
            if (stopped) throw e;
            throw new DownloadPartException(e, part);
        }
    }

    private void write(File file, DownloadPart part, ResponseBody body) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(part.start + part.downloaded);
            InputStream input = body.byteStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!stopped) {
                int n = input.read(buffer);
                if (n < 0) break;
                // This limits writing to the part's end. For part 0–99 with 90 bytes downloaded, a
                // read of 16 bytes writes only 10.
                if (part.end >= 0) n = (int) Math.min(n, part.end + 1 - part.start - part.downloaded);
                out.write(buffer, 0, n);
                part.downloaded += n;
                // This runs after each buffer on the writing thread, which may be a pool thread.
                onProgress.run();
                if (part.isDone()) break;
            }
        }
        // This check comes after the file is closed. fetch and plan rethrow this error unwrapped,
        // because stopped is set.
        if (stopped) throw new IOException("Canceled");
        if (part.end < 0) {
            // For example, an open part from 0 that received 5000 bytes ends at 4999.
            part.end = part.start + part.downloaded - 1;
        } else if (!part.isDone()) {
            // A body shorter than the part's range ends here; fetch then wraps the error in
            // DownloadPartException.
            throw new EOFException("The part ended after " + part.downloaded + " of "
                    + (part.end + 1 - part.start) + " bytes");
        }
    }

    private Response execute(RangeRequest range) throws IOException {
        Request.Builder builder = new Request.Builder().url(task.info.getUrl());
        if (range != null) builder.header("Range", range.header());
        Call call = client.newCall(builder.build());
        calls.add(call);
        // A call created after stop is canceled before execute, so it fails at once instead of
        // starting a transfer.
        if (stopped) call.cancel();
        return call.execute();
    }

    private static long totalOf(String contentRange) {
        if (contentRange == null) return -1;
        try {
            // The total follows the last slash. "bytes 0-99/1000" gives 1000, and "*" fails to
            // parse, giving -1.
            return Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

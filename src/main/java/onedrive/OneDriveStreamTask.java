/*
 * Runs a streamed OneDrive upload on the calling thread and reports 2 or 1 in result.status. The
 * data is read from a PipedInputStream that another thread fills. A failed upload is followed by a
 * DELETE to the same address, and the pipe's reading end is closed whatever the outcome.
 */
package onedrive;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import jaltetia.CloudFileObject;
import jaltetia.JalteTiaUser;

import net.jalvovia.HttpDefaults;

import pipe.PipeOutputStream;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * 表示使用流上传请求的任务
 */
public final class OneDriveStreamTask implements Runnable {

    public final OneDriveClient client;
    public final JalteTiaUser account;
    public final CloudFileObject item;
    public final String path;
    public final long size;
    public final PipedInputStream stream;
    public final PipeOutputStream result;

    @Override
    public final void run() {
        try {
            boolean isSuccess = client
                    .upload(account, item.fullPath, path, size, stream);
            if (isSuccess) {
                result.status = 2;
            } else {
                // 上传失败时再向该地址发送一次请求
                try {
                    OkHttpClient httpClient = HttpDefaults.client;
                    Request.Builder builder = new Request.Builder();
                    builder.url(path);
                    builder.delete();
                    // The DELETE's response is closed at once and any IOException is ignored; the
                    // status is 1 either way.
                    httpClient.newCall(builder.build()).execute().close();
                } catch (IOException ignored) {
                }
                result.status = 1;
            }
        } finally {
            // 关闭输入管道
            if (stream != null) {
                try {
                    // Closing the reading end makes later writes on the connected
                    // PipedOutputStream throw IOException, so the producer cannot block on a pipe
                    // that nobody reads.
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public OneDriveStreamTask(OneDriveClient client, JalteTiaUser account, CloudFileObject item,
            String path, long size, PipedInputStream stream, PipeOutputStream result) {
        this.client = client;
        this.account = account;
        this.item = item;
        this.path = path;
        this.size = size;
        this.stream = stream;
        this.result = result;
    }
}

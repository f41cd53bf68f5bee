/*
 * Performs one authorized PUT of a piped body to a OneDrive URL on the calling thread and reports
 * the outcome through result.status: 2 on success and 1 otherwise. On a successful JSON reply with
 * no error member, the returned item is parsed and inserted into CloudFileCache under its parent
 * folder's id.
 */
package onedrive;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.FileUtils;

import jaltetia.CloudFileCache;
import jaltetia.CloudFileObject;
import jaltetia.JalteTiaUser;

import net.jalvovia.HttpDefaults;
import net.jalvovia.PipedRequestBody;

import pipe.PipeOutputStream;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送带授权的请求，并把返回的文件信息写入缓存
 */
public final class OneDriveRequestTask implements Runnable {

    public final OneDriveClient client;
    public final String url;
    public final PipedRequestBody body;
    public final JalteTiaUser account;
    public final PipeOutputStream result;
    public final String path;

    @Override
    public final void run() {
        try {
            OkHttpClient httpClient = HttpDefaults.client;
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.put(body);
            builder.header("Authorization", "Bearer " + account.accessToken);
            // execute blocks until the response arrives, so this task has to run on a worker
            // thread.
            Response response = httpClient.newCall(builder.build()).execute();
            ResponseBody responseBody = response.body();
            if (response.isSuccessful()) {
                if (responseBody != null) {
                    JSONObject object = new JSONObject(responseBody.string());
                    if (object.has("error")) {
                        result.status = 1;
                        return;
                    }
                    // The path is normalized once, so the parsed file and the parent-id lookup
                    // both use the same form.
                    String normalizedPath = FileUtils.normalizePath(path);
                    CloudFileObject file = client.parseFile(account, normalizedPath, object);
                    String key = CloudFileCache.getFileIdByPath("OneDrive", account.userId, FileUtils.getParentPath(normalizedPath));
                    CloudFileCache.insertFile("OneDrive", account.userId, key, file);
                }
                // A successful reply with no body still counts as success, but the cache is not
                // updated.
                result.status = 2;
                return;
            }
            if (responseBody != null) {
                // string() reads the error body to its end and closes it, which releases the
                // connection.
                responseBody.string();
            }
        } catch (IOException | JSONException ignored) {
        }
        result.status = 1;
    }

    public OneDriveRequestTask(OneDriveClient client, String url, PipedRequestBody body,
            JalteTiaUser account, PipeOutputStream result, String path) {
        this.client = client;
        this.url = url;
        this.body = body;
        this.account = account;
        this.result = result;
        this.path = path;
    }
}

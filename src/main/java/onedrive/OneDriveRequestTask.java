package onedrive;

import ak.b0_2;
import ak.d0_2;
import ak.x_2;
import ak.z_2;

import app.util.FileUtils;

import jaltetia.CloudFileCache;
import jaltetia.CloudFileObject;
import jaltetia.JalteTiaUser;

import app.route.e;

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
            x_2 httpClient = HttpDefaults.client;
            z_2.a_2 builder = new z_2.a_2();
            builder.k(url);
            builder.i(body);
            // The account's access token is sent as an OAuth bearer token.
            builder.e("Authorization", "Bearer " + account.accessToken);
            b0_2 response = ((e) httpClient.b(builder.b())).d();
            d0_2 responseBody = response.u;
            if (response.e()) {
                if (responseBody != null) {
                    JSONObject object = new JSONObject(responseBody.k());
                    // A JSON body with an "error" key counts as a failure even on this branch, and
                    // nothing is cached.
                    if (object.has("error")) {
                        result.status = 1;
                        return;
                    }
                    // The cache key and the parsed file both use the normalized path, so
                    // differently written paths map to one entry.
                    String normalizedPath = FileUtils.normalizePath(path);
                    CloudFileObject file = client.parseFile(account, normalizedPath, object);
                    String key = CloudFileCache.cacheKey("OneDrive", account.id, normalizedPath);
                    CloudFileCache.put("OneDrive", account.id, key, file, null);
                }
                // Reached with or without a body. With no body, nothing is cached.
                result.status = 2;
                return;
            }
            if (responseBody != null) {
                responseBody.k();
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

package jaltetia;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.RootInfo;
import net.jalvovia.HttpDefaults;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the cloud drives that sign in through OAuth share: the sign-in page's code exchanged for
 * tokens at the drive's token endpoint and refreshed there, the accounts in CloudUserStore, and the
 * listings and file details kept per user in CloudFileCache under the drive's name.
 */
public abstract class TokenCloudFileSystem implements CloudFileSystem {
    public static final int LOGIN_FAILED = 1;

    private final String name;
    private final String tokenUrl;
    private final String redirectUri;
    /** The lifetime of an access token, in seconds, when the token endpoint gives none. */
    private final long defaultExpiresIn;
    private final String tag = getClass().getSimpleName();

    protected TokenCloudFileSystem(String name, String tokenUrl, String redirectUri, long defaultExpiresIn) {
        this.name = name;
        this.tokenUrl = tokenUrl;
        this.redirectUri = redirectUri;
        this.defaultExpiresIn = defaultExpiresIn;
    }

    /** The form that exchanges the sign-in page's code for tokens. */
    protected abstract RequestBody loginForm(String code);

    /** The form that asks for a new access token with the user's refresh token. */
    protected abstract RequestBody refreshForm(JalteTiaUser user);

    /** Asks the drive whose account the user's token opens, and sets the user's id and name. */
    protected abstract void readAccount(JalteTiaUser user) throws IOException, JSONException;

    @Override
    public String getFsName() {
        return name;
    }

    @Override
    public boolean isValidPath(String path) {
        return path != null && path.startsWith(redirectUri);
    }

    @Override
    public String buildJalteTiaAuthority() {
        return RootInfo.AUTHORITY_CLOUD;
    }

    @NonNull
    @Override
    public JalteTiaUser parseUser(String userId) {
        JalteTiaUser user = loadUser(userId);
        if (user != null) return user;
        user = new JalteTiaUser();
        user.userId = userId;
        user.fileSystem = name;
        return user;
    }

    @Override
    public List<JalteTiaUser> listUsers() {
        return CloudUserStore.list(name);
    }

    @Override
    public JalteTiaUser loadUser(String userId) {
        return CloudUserStore.load(name, userId);
    }

    @Override
    public boolean isAuthorized(JalteTiaUser user) {
        return user != null && !TextUtils.isEmpty(user.accessToken)
                && (user.accessTokenExpiresIn > System.currentTimeMillis() || !TextUtils.isEmpty(user.refreshToken));
    }

    /** Exchanges the sign-in page's code for tokens, then asks whose account they open. */
    @Override
    public int requestLogin(@Nullable JalteTiaUser user, String code) {
        try {
            JSONObject tokens = token(loginForm(code));
            JalteTiaUser signedIn = user != null ? user.copy() : new JalteTiaUser();
            signedIn.fileSystem = name;
            takeTokens(signedIn, tokens);
            readAccount(signedIn);
            long now = System.currentTimeMillis();
            if (signedIn.createTime == 0) signedIn.createTime = now;
            signedIn.modifiedTime = now;
            CloudUserStore.save(signedIn);
            return LOGIN_SUCCESS;
        } catch (IOException | JSONException e) {
            Log.w(tag, "Sign-in failed", e);
            return LOGIN_FAILED;
        }
    }

    private void takeTokens(JalteTiaUser user, JSONObject tokens) throws JSONException {
        user.accessToken = tokens.getString("access_token");
        user.refreshToken = tokens.optString("refresh_token", user.refreshToken);
        user.accessTokenExpiresIn = System.currentTimeMillis() + tokens.optLong("expires_in", defaultExpiresIn) * 1000;
    }

    private JSONObject token(RequestBody form) throws IOException, JSONException {
        Request request = new Request.Builder().url(tokenUrl).post(form).build();
        try (Response response = HttpDefaults.client.newCall(request).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) throw new IOException("Token refused: " + body);
            return new JSONObject(body);
        }
    }

    /** A new access token when the one the user has is out of date. */
    protected void refreshIfExpired(JalteTiaUser user) throws IOException {
        if (user.accessTokenExpiresIn > System.currentTimeMillis() + 60_000 || TextUtils.isEmpty(user.refreshToken)) {
            return;
        }
        try {
            takeTokens(user, token(refreshForm(user)));
            user.modifiedTime = System.currentTimeMillis();
            CloudUserStore.save(user);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A server time such as 2024-05-01T10:00:00Z; 0 when there is none. */
    protected static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    protected static FileSystemOptions reload() {
        FileSystemOptions options = new FileSystemOptions();
        options.reload = true;
        return options;
    }

    @Nullable
    protected List<CloudFileObject> cachedChildren(JalteTiaUser user, String fullPath) {
        List<CachedFileInfo> cached = CloudFileCache.listCachedChildren(name, user.userId, fullPath);
        if (cached == null) return null;
        List<CloudFileObject> files = new ArrayList<>();
        for (CachedFileInfo info : cached) files.add(info.toFileObject(user));
        return files;
    }

    @Override
    public boolean setFlag(JalteTiaUser user, String fullPath, boolean flag) {
        CachedFileInfo cached = CloudFileCache.getCachedFileByPath(name, user.userId, fullPath);
        if (cached == null) return false;
        CloudFileCache.updateFile(name, user.userId, cached.parentFid, cached.toFileObject(user), flag);
        return true;
    }

    @Override
    public boolean reloadFile(JalteTiaUser user, String fullPath, FileSystemOptions options) {
        FileSystemOptions fresh = reload();
        CloudFileObject file = getFileInfo(user, fullPath, fresh);
        if (file == null) return false;
        return !file.isDir || listFiles(user, fullPath, fresh) != null;
    }
}

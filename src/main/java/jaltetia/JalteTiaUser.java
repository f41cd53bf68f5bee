/*
 * Holds one cloud account: its name, id, tokens, token expiry, drive name and timestamps.
 * fromCursor and fillContentValues map the account to and from a database row using the same
 * column names. copy duplicates it field by field, and getUniqueKey combines name, drive and id
 * into a single string.
 */
package jaltetia;

import android.content.ContentValues;
import android.database.Cursor;

import org.jetbrains.annotations.NotNull;

import model.DocumentInfo;

public class JalteTiaUser {
    public String userName;
    public String userId;
    public String accessToken;
    public String refreshToken;
    public long accessTokenExpiresIn;
    public String fileSystem;
    public long createTime;
    public long modifiedTime;

    /**
     * Reads each column by name through DocumentInfo, so the cursor's column order does not
     * matter.
     */
    public static JalteTiaUser fromCursor(Cursor c) {
        JalteTiaUser result = new JalteTiaUser();
        result.userName = DocumentInfo.getString(c, "user_name");
        result.userId = DocumentInfo.getString(c, "user_id");
        result.accessToken = DocumentInfo.getString(c, "access_token");
        result.refreshToken = DocumentInfo.getString(c, "refresh_token");
        result.accessTokenExpiresIn = DocumentInfo.getLong(c,
                        "access_token_expires_in");
        result.fileSystem = DocumentInfo.getString(c, "file_system");
        result.createTime = DocumentInfo.getLong(c, "create_time");
        result.modifiedTime = DocumentInfo.getLong(c, "modified_time");
        return result;
    }

    public void fillContentValues(@NotNull final ContentValues v) {
        // Clearing first lets one ContentValues be reused across users without leaving earlier
        // keys behind.
        v.clear();
        v.put("file_system", fileSystem);
        v.put("user_name", userName);
        v.put("user_id", userId);
        v.put("access_token", accessToken);
        v.put("access_token_expires_in", accessTokenExpiresIn);
        v.put("refresh_token", refreshToken);
        v.put("create_time", createTime);
        v.put("modified_time", modifiedTime);
    }

    /**
     * A field-by-field copy: reassigning a field on either object leaves the other unchanged, and
     * the strings they share cannot be modified.
     */
    public JalteTiaUser copy() {
        JalteTiaUser result = new JalteTiaUser();
        result.userName = userName;
        result.userId = userId;
        result.accessToken = accessToken;
        result.refreshToken = refreshToken;
        result.accessTokenExpiresIn = accessTokenExpiresIn;
        result.fileSystem = fileSystem;
        result.createTime = createTime;
        result.modifiedTime = modifiedTime;
        return result;
    }

    public CloudFileSystem getJalteTia() {
        return JalteTiaRegistry.getFileSystem(fileSystem);
    }

    @NotNull
    public String getUniqueKey() {
        CloudFileSystem fs = getJalteTia();
        // For example, name "u1", drive "Dropbox" and id "42" give "u1@Dropbox@42". When no client
        // is registered for the drive, the stored fileSystem string is used in its place.
        return userName + "@" + (fs != null ? fs.getFsName() : fileSystem) + "@" + userId;
    }

    @Override
    public String toString() {
        return "JalteTiaUser{"
                + "username='" + userName + '\''
                + ", id='" + userId + '\''
                + ", jalteTia='" + fileSystem + '\''
                + ", accessToken='" + accessToken + '\''
                + ", refreshToken='" + refreshToken + '\''
                + ", accessTokenExpiresIn=" + accessTokenExpiresIn
                + ", createTime=" + createTime
                + ", modifiedTime=" + modifiedTime
                + '}';
    }
}

/*
 * Holds one network connection and moves it between the provider's connection table, LAN discovery
 * results, the edit form and parcels. fromCursor and toContentValues use the same column names,
 * and writeToParcel and CREATOR share one field order. getConnection and forContext read through
 * query(), which turns a missing row or any read error into null, and then fall back to a fresh
 * object.
 */
package network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.nsd.NsdServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvonor.file.explorer.provider.ExplorerProvider;

import model.DocumentInfo;

/**
 * A saved network connection (FTP, SMB, WebDAV client, or the app's own server), one row of
 * {@link ExplorerProvider}'s connection table.
 */
public class Connection implements Parcelable {
    /**
     * Tag for log messages from query().
     */
    public static final String TAG = "Connection";

    public int id;
    public String name;
    public String scheme;
    public String type;
    public String host;
    public int port;
    public String username;
    public String password;
    public String path;
    public boolean isAnonymousLogin;

    /**
     * Reads the cursor's current row. anonymous_login is stored as an integer, and any non-zero
     * value counts as anonymous.
     */
    public static Connection fromCursor(Cursor cursor) {
        Connection connection = new Connection();
        connection.id = DocumentInfo.getInt(cursor, "_id");
        connection.name = DocumentInfo.getString(cursor, "name");
        connection.scheme = DocumentInfo.getString(cursor, "scheme");
        connection.type = DocumentInfo.getString(cursor, "type");
        connection.host = DocumentInfo.getString(cursor, "host");
        connection.port = DocumentInfo.getInt(cursor, "port");
        connection.username = DocumentInfo.getString(cursor, "username");
        connection.password = DocumentInfo.getString(cursor, "password");
        connection.path = DocumentInfo.getString(cursor, "path");
        connection.isAnonymousLogin = DocumentInfo.getInt(cursor, "anonymous_login") != 0;
        return connection;
    }

    /** A server that LAN discovery resolved: an SMB or FTP service, at its address and port. */
    public static Connection fromServiceInfo(NsdServiceInfo info) {
        // The result has id 0 and no username, password or path, so it is not yet a saved row.
        Connection connection = new Connection();
        connection.name = info.getServiceName();
        String type = info.getServiceType();
        // Any service type without "_smb" is treated as FTP.
        connection.scheme = type != null && type.contains("_smb") ? "smb" : "ftp";
        connection.type = "client";
        connection.host = info.getHost().getHostAddress();
        connection.port = info.getPort();
        return connection;
    }

    /** The saved connection with this id, or a new one when the id is 0 or unknown. */
    public static Connection getConnection(Context context, int id) {
        // 0 is the id of a connection that was never saved, so it skips the query.
        if (id != 0) {
            Connection connection = query(context, "_id=?", new String[]{Integer.toString(id)});
            if (connection != null) return connection;
        }
        return new Connection();
    }

    /** The app's own server connection, which the quick settings tile controls. */
    public static Connection forContext(Context context) {
        // Takes the first row whose type is "server". When there is none, the default is an
        // anonymous FTP server on port 2211 with no id and no host.
        Connection connection = query(context, "type=?", new String[]{"server"});
        if (connection == null) {
            connection = new Connection();
            connection.type = "server";
            connection.scheme = "ftp";
            connection.port = 2211;
            connection.isAnonymousLogin = true;
        }
        return connection;
    }

    /**
     * Returns the first matching row or null. Try-with-resources closes the cursor, and any
     * exception is logged and turned into null.
     */
    private static Connection query(Context context, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(ExplorerProvider.buildConnectionsUri(),
                null, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) return fromCursor(cursor);
        } catch (Exception e) {
            android.util.Log.w(TAG, "Failed to read connection", e);
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    /**
     * Switching anonymous off keeps the "anonymous" username and empty password until they are
     * replaced.
     */
    public void setAnonymousLogin(boolean anonymous) {
        isAnonymousLogin = anonymous;
        if (anonymous) {
            username = "anonymous";
            password = "";
        }
    }

    /** A new client connection starts at the server's root. */
    public void prepareNewClient() {
        if (TextUtils.isEmpty(path)) path = "/";
    }

    /** Only the app's own server has no host to enter. */
    public boolean isHostOptional() {
        return "server".equals(type);
    }

    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        if (scheme != null) sb.append(scheme).append("://");
        if (!TextUtils.isEmpty(host)) sb.append(host);
        if (port > 0) sb.append(':').append(port);
        if (!TextUtils.isEmpty(path)) sb.append(path.startsWith("/") ? "" : "/").append(path);
        return sb.toString();
    }

    /**
     * id is not written; rows are read back with their key from the "_id" column in fromCursor.
     * anonymous_login is stored as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("scheme", scheme);
        values.put("type", type);
        values.put("host", host);
        values.put("port", port);
        values.put("username", username);
        values.put("password", password);
        values.put("path", path);
        values.put("anonymous_login", isAnonymousLogin ? 1 : 0);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike toContentValues this includes id. The order must match CREATOR field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(scheme);
        dest.writeString(type);
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(path);
        dest.writeInt(isAnonymousLogin ? 1 : 0);
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel in) {
            Connection connection = new Connection();
            connection.id = in.readInt();
            connection.name = in.readString();
            connection.scheme = in.readString();
            connection.type = in.readString();
            connection.host = in.readString();
            connection.port = in.readInt();
            connection.username = in.readString();
            connection.password = in.readString();
            connection.path = in.readString();
            connection.isAnonymousLogin = in.readInt() != 0;
            return connection;
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}

/*
 * Describes a root the app can open: either a row of a documents provider's roots cursor, tagged
 * with that provider's authority, or a special page built by special() with only an id, title and
 * icon. The is-methods classify a root by comparing its authority and rootId through is() and
 * isSpecialPage(), and several of them are plain aliases of one another. Equality and hashing use
 * only those two fields. Both factories and the parcel reader finish with deriveFields, so roots
 * made by them have the derived fields set from mimeTypes and icon.
 */
package model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.util.Objects;

/**
 * One root of a documents provider, or one of the app's special pages (home, connections,
 * transfer, queue, analyze, clean, boost), which have no authority.
 */
public class RootInfo implements Parcelable {
    /**
     * Authorities of the app's own providers; a root is classified by comparing its authority to
     * one of these, and AUTHORITY_STORAGE roots are split further by rootId.
     */
    public static final String AUTHORITY_STORAGE = "com.velvonor.file.explorer.externalstorage.documents";
    public static final String AUTHORITY_MEDIA = "com.velvonor.file.explorer.media.documents";
    public static final String AUTHORITY_NONMEDIA = "com.velvonor.file.explorer.nonmedia.documents";
    public static final String AUTHORITY_APPS = "com.velvonor.file.explorer.apps.documents";
    public static final String AUTHORITY_NETWORK = "com.velvonor.file.explorer.networkstorage.documents";
    public static final String AUTHORITY_CLOUD = "com.velvonor.file.explorer.cloudstorage.documents";
    public static final String AUTHORITY_TRANSFER = "com.velvonor.file.explorer.transfer.documents";
    public static final String AUTHORITY_RECENTS = "com.velvonor.file.explorer.recents";

    public String authority;
    public String rootId;
    public int flags;
    public int icon;
    public String title;
    public String summary;
    public String documentId;
    /**
     * Keeps -1 when no cursor supplies sizes, as for special pages.
     */
    public long availableBytes = -1;
    public long totalBytes = -1;
    public String mimeTypes;
    public String path;

    /**
     * Filled from mimeTypes and icon by deriveFields; these two are not written to a parcel, so
     * the reader recomputes them.
     */
    public String[] derivedMimeTypes;
    public int derivedIcon;

    public RootInfo() {
    }

    /**
     * The authority stays null, so isSpecial and the isSpecialPage checks match this root by
     * rootId alone; special("home", ...) makes isHome() true.
     */
    public static RootInfo special(String rootId, String title, int icon) {
        RootInfo root = new RootInfo();
        root.rootId = rootId;
        root.title = title;
        root.icon = icon;
        root.deriveFields();
        return root;
    }

    /**
     * Reads the cursor's current row, so the caller positions it first. totalBytes and path come
     * from the columns "capacity_bytes" and "path", which are not among the DocumentsContract root
     * columns.
     */
    public static RootInfo fromRootsCursor(String authority, Cursor cursor) {
        RootInfo root = new RootInfo();
        root.authority = authority;
        root.rootId = DocumentInfo.getString(cursor, DocumentsContract.Root.COLUMN_ROOT_ID);
        root.flags = DocumentInfo.getInt(cursor, DocumentsContract.Root.COLUMN_FLAGS);
        root.icon = DocumentInfo.getInt(cursor, DocumentsContract.Root.COLUMN_ICON);
        root.title = DocumentInfo.getString(cursor, DocumentsContract.Root.COLUMN_TITLE);
        root.summary = DocumentInfo.getString(cursor, DocumentsContract.Root.COLUMN_SUMMARY);
        root.documentId = DocumentInfo.getString(cursor, DocumentsContract.Root.COLUMN_DOCUMENT_ID);
        root.availableBytes = DocumentInfo.getLong(cursor, DocumentsContract.Root.COLUMN_AVAILABLE_BYTES);
        root.totalBytes = DocumentInfo.getLong(cursor, "capacity_bytes");
        root.mimeTypes = DocumentInfo.getString(cursor, DocumentsContract.Root.COLUMN_MIME_TYPES);
        root.path = DocumentInfo.getString(cursor, "path");
        root.deriveFields();
        return root;
    }

    public void deriveFields() {
        derivedMimeTypes = mimeTypes != null ? mimeTypes.split("\n") : null;
        derivedIcon = icon;
    }

    /**
     * A null id matches any root of the authority. TextUtils.equals counts two nulls as equal.
     */
    private boolean is(String auth, String id) {
        return TextUtils.equals(authority, auth) && (id == null || TextUtils.equals(rootId, id));
    }

    /**
     * Matches a null or empty authority together with an exact rootId.
     */
    private boolean isSpecialPage(String id) {
        return TextUtils.isEmpty(authority) && TextUtils.equals(rootId, id);
    }

    /** A special page: no provider stands behind it. */
    public static boolean isSpecial(RootInfo root) {
        return root != null && TextUtils.isEmpty(root.authority);
    }

    public static boolean isMediaLibrary(RootInfo root) {
        return root != null && root.is(AUTHORITY_MEDIA, null);
    }

    /**
     * Any storage root whose id starts with "bookmark" counts, so the "bookmark_folder" root that
     * isBookmarkFolder matches is also true here.
     */
    public static boolean isBookmark(RootInfo root) {
        return root != null && root.is(AUTHORITY_STORAGE, null) && root.rootId != null
                && root.rootId.startsWith("bookmark");
    }

    /** The root's folder as a file uri (a storage root, which has a path). */
    public Uri toUri() { return Uri.fromFile(new File(path)); }

    public boolean isHome() { return isSpecialPage("home"); }
    public boolean isConnections() { return isSpecialPage("connections"); }
    public boolean isTransfer() { return isSpecialPage("transfer"); }
    public boolean isTransferToPc() { return isSpecialPage("transfer_to_pc"); }
    public boolean isQueue() { return isSpecialPage("queue"); }
    public boolean isAnalyze() { return isSpecialPage("analyze"); }
    public boolean isClean() { return isSpecialPage("clean"); }
    public boolean isBoost() { return isSpecialPage("boost"); }
    public boolean isDefault() { return isSpecialPage("default"); }

    public boolean isRecent() { return is(AUTHORITY_RECENTS, null); }
    /**
     * Same check as isRecent under other names; all three always agree.
     */
    public boolean isRecents() { return isRecent(); }
    public boolean isRecentsRoot() { return isRecent(); }

    public boolean isStorage() { return is(AUTHORITY_STORAGE, null); }
    public boolean isInternalStorage() { return is(AUTHORITY_STORAGE, "primary"); }
    public boolean isInternal() { return isInternalStorage(); }
    /**
     * Prefix match on rootId, unlike the exact ids checked by isInternalStorage, isRootStorage and
     * the app-data roots.
     */
    public boolean isSecondaryStorage() { return isStorage() && rootId != null && rootId.startsWith("secondary"); }
    /**
     * Whatever storage root the other storage checks leave over. A root whose id starts with "usb"
     * is included, since isMediaStorage is not excluded here.
     */
    public boolean isExternalStorage() { return isStorage() && !isInternalStorage() && !isSecondaryStorage()
            && !isRootStorage() && !isAppDataStorage() && !isBookmark(this) && !isBookmarkFolder(); }
    public boolean isExternal() { return isExternalStorage(); }
    public boolean isRootStorage() { return is(AUTHORITY_STORAGE, "device"); }
    public boolean isAppDataStorage() { return is(AUTHORITY_STORAGE, "android_data"); }
    public boolean isAppDataRoot() { return isAppDataStorage(); }
    public boolean isAppObbRoot() { return is(AUTHORITY_STORAGE, "android_obb"); }
    public boolean isAppMediaRoot() { return is(AUTHORITY_STORAGE, "android_media"); }
    public boolean isBookmarkFolder() { return is(AUTHORITY_STORAGE, "bookmark_folder"); }
    /** A USB or other removable volume. */
    public boolean isMediaStorage() { return isStorage() && rootId != null && rootId.startsWith("usb"); }
    /** Android/data and Android/obb need special access from Android 11 on. */
    public boolean isRestricted() { return isAppDataRoot() || isAppObbRoot(); }
    /**
     * True for roots of the storage, media, non-media and apps providers. Network, cloud, transfer
     * and recents roots and special pages are not local.
     */
    public boolean isLocal() { return isStorage() || isMediaLibrary(this) || is(AUTHORITY_NONMEDIA, null)
            || is(AUTHORITY_APPS, null); }

    public boolean isDocumentsLibrary() { return is(AUTHORITY_NONMEDIA, "document"); }
    public boolean isDocument() { return isDocumentsLibrary(); }
    public boolean isDocumentsRoot() { return isDocumentsLibrary(); }
    public boolean isDownloadsLibrary() { return is(AUTHORITY_NONMEDIA, "download"); }
    public boolean isArchivesLibrary() { return is(AUTHORITY_NONMEDIA, "archive"); }
    public boolean isApk() { return is(AUTHORITY_NONMEDIA, "apk"); }
    public boolean isAudio() { return is(AUTHORITY_MEDIA, "audio_root"); }

    /**
     * All apps-provider roots except the process list and the app backup root.
     */
    public boolean isApps() { return is(AUTHORITY_APPS, null) && !isProcesses() && !isAppBackup(); }
    public boolean isAppsRoot() { return is(AUTHORITY_APPS, "apps"); }
    public boolean isUserAppsRoot() { return is(AUTHORITY_APPS, "user_apps"); }
    public boolean isProcesses() { return is(AUTHORITY_APPS, "process"); }
    public boolean isAppBackup() { return is(AUTHORITY_APPS, "app_backup"); }

    /**
     * Leaves out the "server" root, so a network root is either network storage or a server, never
     * both.
     */
    public boolean isNetworkStorage() { return is(AUTHORITY_NETWORK, null) && !isServer(); }
    /**
     * Also true for the special transfer_to_pc page, which has no authority at all.
     */
    public boolean isServer() { return is(AUTHORITY_NETWORK, "server") || isTransferToPc(); }
    public boolean isRemoteStorage() { return is(AUTHORITY_NETWORK, "remote"); }
    public boolean isCloudStorage() { return is(AUTHORITY_CLOUD, null); }
    public boolean isCloud() { return isCloudStorage(); }
    public boolean isShare() { return is(AUTHORITY_TRANSFER, "share"); }

    /** A root with neither title nor document: nothing to show for it. */
    public boolean isBlank() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(documentId);
    }

    /**
     * Only authority and rootId count. Two reads of the same root with different titles or byte
     * counts are equal and hash alike, so they match in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RootInfo)) return false;
        RootInfo other = (RootInfo) o;
        return Objects.equals(authority, other.authority) && Objects.equals(rootId, other.rootId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authority, rootId);
    }

    @Override
    public String toString() {
        return "Root{authority=" + authority + ", rootId=" + rootId + ", title=" + title + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match createFromParcel exactly; the derived fields are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeString(authority);
        dest.writeString(rootId);
        dest.writeInt(flags);
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(documentId);
        dest.writeLong(availableBytes);
        dest.writeLong(totalBytes);
        dest.writeString(mimeTypes);
        dest.writeString(path);
    }

    public static final Creator<RootInfo> CREATOR = new Creator<RootInfo>() {
        @Override
        public RootInfo createFromParcel(Parcel in) {
            RootInfo root = new RootInfo();
            root.authority = in.readString();
            root.rootId = in.readString();
            root.flags = in.readInt();
            root.icon = in.readInt();
            root.title = in.readString();
            root.summary = in.readString();
            root.documentId = in.readString();
            root.availableBytes = in.readLong();
            root.totalBytes = in.readLong();
            root.mimeTypes = in.readString();
            root.path = in.readString();
            // Rebuilds the derived fields the parcel does not carry. A derivedIcon changed after
            // deriveFields comes back as icon.
            root.deriveFields();
            return root;
        }

        @Override
        public RootInfo[] newArray(int size) {
            return new RootInfo[size];
        }
    };
}

package jaltetia;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import thumbnail.ThumbnailResult;

/**
 * Operations one cloud backend provides. Implementations are looked up by name through
 * JalteTiaRegistry.
 */
public interface CloudFileSystem {
    String getFsName();

    @NonNull
    JalteTiaUser parseUser(String userId);

    @Nullable
    CloudFileObject getFileInfo(@NonNull JalteTiaUser user, String fullPath,
            @Nullable FileSystemOptions options);

    /**
     * Nullable, so callers must tell a null result apart from an empty listing.
     */
    @Nullable
    List<CloudFileObject> listFiles(@NonNull JalteTiaUser user, String fullPath,
            @Nullable FileSystemOptions options);

    boolean deleteFile(JalteTiaUser user, String fullPath);

    boolean createFolder(JalteTiaUser user, String parentPath, String name);

    boolean moveFile(JalteTiaUser user, String srcPath, String dstPath);

    boolean rename(JalteTiaUser user, String newName, String fullPath);

    /**
     * Opens by file id rather than path, starting offset bytes into the content.
     */
    InputStream openInputStream(JalteTiaUser user, String fileId, long offset) throws IOException;

    /**
     * Returns an output stream for writing data to the file object.
     *
     * @param user current cloud file system user
     * @param offset the length of what will be written, -1 when it is not known
     */
    OutputStream openOutputStream(JalteTiaUser user, String fullPath, long offset);

    boolean isValidPath(String path);

    List<JalteTiaUser> listUsers();

    JalteTiaUser loadUser(String userId);

    boolean setFlag(JalteTiaUser user, String fullPath, boolean flag);

    boolean reloadFile(JalteTiaUser user, String fullPath, FileSystemOptions options);

    boolean isAuthorized(JalteTiaUser user);

    @Nullable
    ThumbnailResult getThumbnail(JalteTiaUser user, String fullPath,
            Point point);

    /** Result of requestLogin when the account is signed in; any other value is a failure code. */
    int LOGIN_SUCCESS = 0;

    /** Exchanges the code the sign-in page returned for a signed-in account (user may be null). */
    int requestLogin(@Nullable JalteTiaUser user, String code);

    /** The documents authority its roots are listed under. */
    String buildJalteTiaAuthority();

    /** The provider's sign-in page, which redirects to a path that isValidPath accepts. */
    String getSignInUrl();

    /** The used and the total bytes of the user's drive, or null when the server can't tell. */
    @Nullable
    long[] getSpaceUsage(JalteTiaUser user);

    static boolean isLoginSucceeded(int result) {
        return result == LOGIN_SUCCESS;
    }
}

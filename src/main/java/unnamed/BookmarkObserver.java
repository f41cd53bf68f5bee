/*
 * Forwards each bookmark change, whether or not it came from this process, to the widget helper
 * with the application context.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.velvonor.file.explorer.FileApp;

/**
 * Redraws the bookmark widgets when the bookmarks change.
 */
public final class BookmarkObserver extends ContentObserver {
    public BookmarkObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        WidgetHelper.requestBookmarkUpdate(FileApp.getAppContext());
    }
}

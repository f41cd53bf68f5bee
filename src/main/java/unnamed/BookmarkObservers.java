package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velvonor.file.explorer.provider.ExplorerProvider;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Who hears the bookmarks change: one observer on the bookmarks table (uri) hands each change on
 * to every member of observers. Lock observers to change it.
 */
public final class BookmarkObservers {
    public static final Uri uri = ExplorerProvider.bookmarksUri();
    public static final HashSet<ContentObserver> observers = new HashSet<>();
    private static boolean listening;

    /** Starts listening to the bookmarks table, once per process. */
    public static synchronized void listen(Context appContext) {
        if (listening) return;
        listening = true;
        appContext.getContentResolver().registerContentObserver(uri, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        ArrayList<ContentObserver> targets;
                        synchronized (observers) {
                            targets = new ArrayList<>(observers);
                        }
                        for (ContentObserver observer : targets) {
                            observer.onChange(selfChange);
                        }
                    }
                });
    }
}

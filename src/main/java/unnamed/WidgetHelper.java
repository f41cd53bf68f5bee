/*
 * Builds RemoteViews for the bookmark and storage home-screen widgets and pushes them through
 * AppWidgetManager. The bookmark widget's column count is cached per widget id in shared
 * preferences and recomputed only on resize or when no value is stored. Its grid is filled through
 * a remote adapter backed by BookmarkWidgetService. The storage widgets show the used and total
 * space of the external storage directory. The request methods collect the placed widget ids and
 * hand each batch to BackgroundExecutor as a WidgetUpdateTask.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.widget.BaseWidgetProvider;
import com.velvonor.file.explorer.widget.BookmarkWidget4x2;
import com.velvonor.file.explorer.widget.BookmarkWidgetService;
import com.velvonor.file.explorer.widget.StorageWidget2x1;
import com.velvonor.file.explorer.widget.StorageWidget2x2;

import app.concurrent.BackgroundExecutor;

/**
 * Draws the home-screen widgets. The bookmark widget's state ("bookmark4x2_state_<id>") is its
 * number of columns, taken from its width when it is placed or resized.
 */
public final class WidgetHelper {
    /** The width of one bookmark cell, in dp. */
    public static final int BOOKMARK_CELL_WIDTH = 72;

    public static void updateBookmarkWidget(Context context, AppWidgetManager manager, int appWidgetId, boolean resized) {
        SharedPreferences prefs = BaseWidgetProvider.statePrefs.getValue();
        String key = "bookmark4x2_state_" + appWidgetId;
        // 0 means no count is stored yet, since a computed count is always at least 1.
        int columns = prefs.getInt(key, 0);
        if (resized || columns == 0) {
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            // The width falls back to four cells (288 dp) when the option is missing. For example,
            // 250 dp / 72 gives 3 columns, and any width under 72 dp still gets 1.
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 4 * BOOKMARK_CELL_WIDTH);
            columns = Math.max(1, width / BOOKMARK_CELL_WIDTH);
            prefs.edit().putInt(key, columns).apply();
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark_4x2);
        Intent adapter = new Intent(context, BookmarkWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // One adapter per widget: the data uri keeps the intents apart.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.bookmark_grid, adapter);
        views.setEmptyView(R.id.bookmark_grid, R.id.bookmark_empty);
        // RemoteViews.setInt calls setNumColumns by name on the grid view when the host applies
        // the views.
        views.setInt(R.id.bookmark_grid, "setNumColumns", columns);
        // A bookmark fills in its folder (extra_path) to open on the main screen.
        views.setPendingIntentTemplate(R.id.bookmark_grid, PendingIntent.getActivity(context, appWidgetId,
                new Intent(context, DocumentsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        views.setOnClickPendingIntent(R.id.widget_title, openMain(context));
        manager.updateAppWidget(appWidgetId, views);
        // updateAppWidget alone does not reload the remote adapter's items; this call makes the
        // grid query its service again.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.bookmark_grid);
    }

    /** Draws a storage widget (2x1 or 2x2) with the primary storage's use. */
    public static void updateStorageWidget(Context context, AppWidgetManager manager, int appWidgetId, boolean large) {
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();
        long total = storage.getTotalSpace();
        long free = storage.getUsableSpace();
        // The clamps keep used non-negative: total 64 GB with 20 GB free gives 44 GB used, and a
        // free value above the total gives 0.
        long used = Math.max(0, total - Math.max(0, free));
        RemoteViews views = new RemoteViews(context.getPackageName(),
                large ? R.layout.widget_storage_2x2 : R.layout.widget_storage_2x1);
        views.setTextViewText(R.id.storage_usage, context.getString(R.string.storage_usage,
                android.text.format.Formatter.formatFileSize(context, used),
                android.text.format.Formatter.formatFileSize(context, total)));
        // The percentage lies in 0 to 100, and used * 100 is computed as a long. A total of 0
        // shows an empty bar instead of dividing by zero.
        views.setProgressBar(R.id.storage_progress, 100, total > 0 ? (int) (used * 100 / total) : 0, false);
        views.setOnClickPendingIntent(R.id.widget_root, openMain(context));
        if (large) {
            views.setTextViewText(R.id.storage_free, context.getString(R.string.widget_storage_free,
                    android.text.format.Formatter.formatFileSize(context, free)));
            // Its own action and request code keep this PendingIntent apart from the one openMain
            // returns for the same activity.
            views.setOnClickPendingIntent(R.id.widget_clean, PendingIntent.getActivity(context, 1,
                    new Intent("com.velvonor.file.explorer.StorageClean").setClass(context, DocumentsActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.updateAppWidget(appWidgetId, views);
    }

    private static PendingIntent openMain(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares, and refreshes, one
        // PendingIntent.
        return PendingIntent.getActivity(context, 0, new Intent(context, DocumentsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Listens to the bookmarks for the bookmark widgets, once. */
    public static void ensureObserverRegistered(Context appContext) {
        // compareAndSet lets only the first caller through, even when several threads race, so the
        // observer is added and listening starts only once.
        if (BookmarkWidget4x2.receiverRegistered.compareAndSet(false, true)) {
            synchronized (BookmarkObservers.observers) {
                BookmarkObservers.observers.add(BookmarkWidget4x2.bookmarkObserver);
            }
            BookmarkObservers.listen(appContext);
        }
    }

    public static void requestBookmarkUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, BookmarkWidget4x2.class));
        // The redraw runs on the background executor, and kind 0 selects the bookmark path in
        // WidgetUpdateTask.
        BackgroundExecutor.execute(new WidgetUpdateTask(ids, context, manager, 0));
    }

    public static void requestStorageUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The 2x1 and 2x2 widgets get separate tasks of kinds 1 and 2; only kind 2 draws the large
        // layout.
        BackgroundExecutor.execute(new WidgetUpdateTask(
                manager.getAppWidgetIds(new ComponentName(context, StorageWidget2x1.class)), context, manager, 1));
        BackgroundExecutor.execute(new WidgetUpdateTask(
                manager.getAppWidgetIds(new ComponentName(context, StorageWidget2x2.class)), context, manager, 2));
    }
}

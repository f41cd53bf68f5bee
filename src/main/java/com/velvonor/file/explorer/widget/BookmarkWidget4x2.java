/*
 * Home-screen widget provider for the 4x2 bookmark widget. It keeps per-widget state in shared
 * preferences under keys of the form bookmark4x2_state_<id>. A bookmark observer is registered
 * through WidgetHelper when the first instance is enabled and removed when the last one is
 * disabled. Full updates run on a background executor, and a resize redraws only the widget that
 * changed.
 */
package com.velvonor.file.explorer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.concurrent.BackgroundExecutor;
import unnamed.BookmarkObserver;
import unnamed.BookmarkObservers;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateTask;

public final class BookmarkWidget4x2 extends BaseWidgetProvider {
    public static final AtomicBoolean updateRunning = new AtomicBoolean(false);
    /**
     * Shared across all instances; compareAndSet in onDisabled clears it, so the observer is
     * removed at most once per registration.
     */
    public static final AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    /**
     * Created with a main-looper handler, so its change callbacks run on the main thread.
     */
    public static final BookmarkObserver bookmarkObserver = new BookmarkObserver(new Handler(Looper.getMainLooper()));

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Each getClass call throws a NullPointerException on a null argument before any work is
        // done.
        context.getClass();
        appWidgetManager.getClass();
        newOptions.getClass();
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws only the resized widget with its new options.
        WidgetHelper.updateBookmarkWidget(context, appWidgetManager, appWidgetId, true);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        context.getClass();
        appWidgetIds.getClass();
        super.onDeleted(context, appWidgetIds);
        Object prefs = BaseWidgetProvider.statePrefs.getValue();
        prefs.getClass();
        SharedPreferences.Editor editor = ((SharedPreferences) prefs).edit();
        editor.getClass();

        // Example: deleting widgets 7 and 9 removes bookmark4x2_state_7 and bookmark4x2_state_9.
        for (int id : appWidgetIds) {
            editor.remove("bookmark4x2_state_" + id);
        }

        // apply writes the edits asynchronously, so this callback does not block on disk.
        editor.apply();
    }

    @Override
    public final void onDisabled(Context context) {
        context.getClass();
        super.onDisabled(context);
        if (receiverRegistered.compareAndSet(true, false)) {
            Uri bookmarksUri = BookmarkObservers.uri;
            BookmarkObserver observer = bookmarkObserver;
            HashSet observers = BookmarkObservers.observers;
            synchronized (observers) {
                // The observer set is locked because other code can add to it or remove from it.
                observers.remove(observer);
            }

        }
    }

    @Override
    public final void onEnabled(Context context) {
        context.getClass();
        super.onEnabled(context);
        // The application context outlives this broadcast callback, so it is the one given to the
        // observer registration.
        Context appContext = context.getApplicationContext();
        appContext.getClass();
        WidgetHelper.ensureObserverRegistered(appContext);
        WidgetHelper.requestBookmarkUpdate(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getClass();
        appWidgetManager.getClass();
        appWidgetIds.getClass();
        // Rendering all requested ids runs off the main thread; 0 selects the bookmark update in
        // WidgetUpdateTask.
        BackgroundExecutor.execute(new WidgetUpdateTask(appWidgetIds, context, appWidgetManager, 0));
    }

}

/*
 * Drives the home-screen widget providers through Robolectric's AppWidgetManager shadow. The tests
 * create widgets, send the resize and delete broadcasts a launcher would, and read the views the
 * shadow holds. Widget drawing runs on the app's BackgroundExecutor, so each test first limits it
 * to one thread, and waitFor holds until the condition is true and that executor is idle.
 * Per-widget state lives in BaseWidgetProvider's statePrefs under keys built from the widget id,
 * and the tests read it to follow size changes and removal.
 */
package com.velvonor.file.explorer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.concurrent.BackgroundExecutor;

/** The home-screen widgets, with Robolectric's AppWidgetManager as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppHostTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * The shadow creates widgets and keeps the views each one was last given.
     */
    private final ShadowAppWidgetManager launcher = shadowOf(manager);

    /** Widgets are drawn on the background executor. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls of 10 ms, about five seconds; the loop stops early only once the
        // condition holds and the executor has no running or queued work, so no draw is left
        // running when the test goes on.
        for (int i = 0; i < 500 && !(done.getAsBoolean() && executor.getActiveCount() == 0 && executor.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Only the condition is asserted; an executor still busy at timeout does not by itself
        // fail the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Robolectric's launcher view can't be drawn from two threads at once (a launcher's own copy
     * can), so here the app's background draws run one at a time and end before the test goes on.
     */
    private static final ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.executor;

    @Before
    public void drawOneAtATime() {
        // The executor is static and shared, so both sizes are set before each test; the core size
        // goes first because ThreadPoolExecutor rejects a maximum below the core size.
        executor.setCorePoolSize(1);
        executor.setMaximumPoolSize(1);
    }

    private static SharedPreferences state() {
        // Every state check reads the providers' shared statePrefs.
        return BaseWidgetProvider.statePrefs.getValue();
    }

    @Test
    public void theBookmarkWidgetListsTheBookmarksFollowsItsSizeAndForgetsItsStateWhenDeleted() throws Exception {
        int id = launcher.createWidget(BookmarkWidget4x2.class, R.layout.widget_bookmark_4x2);
        // Each widget's state lives under its own key built from the widget id.
        String key = "bookmark4x2_state_" + id;
        // The first draw stores 4 under the key; the resize below brings it to 2.
        waitFor(() -> state().getInt(key, 0) == 4);

        // The launcher resizes it: two cells of width.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
        manager.updateAppWidgetOptions(id, options);
        // The provider hears of the resize through this broadcast, which idling the main looper
        // then delivers.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(context, BookmarkWidget4x2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        ShadowLooper.idleMainLooper();
        assertEquals(2, state().getInt(key, 0));

        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Music");
        bookmark.put("path", new java.io.File(Environment.getExternalStorageDirectory(), "Music").getPath());
        context.getContentResolver().insert(ExplorerProvider.bookmarksUri(), bookmark);
        // setupService creates the widget's list service, so its factory can be asked for cells as
        // a launcher would.
        RemoteViewsService service = Robolectric.setupService(BookmarkWidgetService.class);
        RemoteViewsService.RemoteViewsFactory cells = service.onGetViewFactory(
                new Intent(context, BookmarkWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Loads the rows; the count is 1 because the inserted Music bookmark is the only one.
        cells.onDataSetChanged();
        assertEquals(1, cells.getCount());
        RemoteViews cell = cells.getViewAt(0);
        // Applying the RemoteViews inflates the cell so its title text can be read.
        assertEquals("Music", ((TextView) cell.apply(context, null).findViewById(R.id.bookmark_title)).getText().toString());

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, BookmarkWidget4x2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ShadowLooper.idleMainLooper();
        // Deleting the widget removes its state key.
        assertFalse(state().contains(key));
    }

    @Test
    public void theStorageWidgetsShowTheStorageInUse() throws Exception {
        // Two sizes, each drawn on its own.
        int small = launcher.createWidget(StorageWidget2x1.class, R.layout.widget_storage_2x1);
        int large = launcher.createWidget(StorageWidget2x2.class, R.layout.widget_storage_2x2);
        // Waits until both widgets show text; text() gives "" while a view is not there yet.
        waitFor(() -> !text(large, R.id.storage_free).isEmpty() && !text(small, R.id.storage_usage).isEmpty());
        assertTrue(text(large, R.id.storage_usage).contains(" used of "));
    }

    private String text(int widgetId, int viewId) {
        TextView view = launcher.getViewFor(widgetId).findViewById(viewId);
        // An empty string for a missing view lets waitFor keep polling instead of throwing.
        return view == null ? "" : view.getText().toString();
    }
}

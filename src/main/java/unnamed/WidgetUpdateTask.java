/*
 * Runnable that redraws each given widget id in turn through WidgetHelper. Kind 0 calls the
 * bookmark updater without forcing a column recount; any other kind calls the storage updater,
 * with the large layout only for kind 2.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Redraws widgets off the main thread: kind 0 bookmark 4x2, 1 storage 2x1, 2 storage 2x2.
 */
public final class WidgetUpdateTask implements Runnable {
    public final int[] appWidgetIds;
    public final Context context;
    public final AppWidgetManager manager;
    public final int kind;

    public WidgetUpdateTask(int[] appWidgetIds, Context context, AppWidgetManager manager, int kind) {
        this.appWidgetIds = appWidgetIds;
        this.context = context;
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        // An empty id array, as when no widget of that type is placed, does nothing.
        for (int id : appWidgetIds) {
            if (kind == 0) {
                WidgetHelper.updateBookmarkWidget(context, manager, id, false);
            } else {
                WidgetHelper.updateStorageWidget(context, manager, id, kind == 2);
            }
        }
    }
}

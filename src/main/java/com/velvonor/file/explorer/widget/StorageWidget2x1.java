/*
 * Widget provider for the 2x1 storage widget. Updates run on a background executor with task type
 * 1.
 */
package com.velvonor.file.explorer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.concurrent.BackgroundExecutor;
import unnamed.WidgetUpdateTask;

public final class StorageWidget2x1 extends BaseWidgetProvider {
    public static final int widgetType = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A call with any null argument is ignored instead of throwing.
        if (context != null && appWidgetManager != null && appWidgetIds != null) {
            BackgroundExecutor.execute(new WidgetUpdateTask(appWidgetIds, context, appWidgetManager, 1));
        }
    }
}

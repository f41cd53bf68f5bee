/*
 * Widget provider for the 2x2 storage widget. Enabling the first instance requests a storage
 * refresh, and each update runs off the main thread with task type 2.
 */
package com.velvonor.file.explorer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.concurrent.BackgroundExecutor;
import unnamed.WidgetHelper;
import unnamed.WidgetUpdateTask;

public final class StorageWidget2x2 extends BaseWidgetProvider {
    public static final int widgetType = 0;

    @Override
    public final void onEnabled(Context context) {
        context.getClass();
        super.onEnabled(context);
        WidgetHelper.requestStorageUpdate(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null argument throws a NullPointerException here before any task is queued.
        context.getClass();
        appWidgetManager.getClass();
        appWidgetIds.getClass();
        BackgroundExecutor.execute(new WidgetUpdateTask(appWidgetIds, context, appWidgetManager, 2));
    }
}

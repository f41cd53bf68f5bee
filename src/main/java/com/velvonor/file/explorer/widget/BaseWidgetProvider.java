package com.velvonor.file.explorer.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;

import com.velvonor.file.explorer.FileApp;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The app's home-screen widgets. Each widget's own state (e.g. "bookmark4x2_state_<id>") is kept
 * in one prefs file, read on first use.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    public static final Lazy<SharedPreferences> statePrefs = LazyKt.lazy(() ->
            FileApp.getAppContext().getSharedPreferences("com.velvonor.file.explorer_widgets", Context.MODE_PRIVATE));
}

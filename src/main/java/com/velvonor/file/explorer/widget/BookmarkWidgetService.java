/*
 * Supplies the RemoteViews factory that fills the bookmark widget's collection, built from the
 * application context and the request intent.
 */
package com.velvonor.file.explorer.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.Objects;

import unnamed.BookmarkViewsFactory;

public final class BookmarkWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        intent.getClass();
        return new BookmarkViewsFactory(Objects.requireNonNull(this.getApplicationContext()), intent);
    }
}

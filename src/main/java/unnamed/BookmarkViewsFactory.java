/*
 * Supplies the bookmark widget's list rows. The host calls onDataSetChanged to reload all
 * bookmarks into memory, then getCount and getViewAt to build each row from that snapshot.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark widget's cells: each bookmark's title; a tap opens its folder (extra_path).
 */
public final class BookmarkViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public final Intent intent;
    private final List<String[]> bookmarks = new ArrayList<>();

    public BookmarkViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Clearing first means a failed or null query leaves an empty list, not stale rows.
        bookmarks.clear();
        // Rows come ordered by _id; try-with-resources closes the cursor, and the null check lets
        // a provider that returns no cursor yield no rows.
        try (Cursor cursor = context.getContentResolver().query(ExplorerProvider.bookmarksUri(),
                new String[]{"title", "path"}, null, null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                bookmarks.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        }
    }

    @Override
    public void onDestroy() {
        bookmarks.clear();
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        String[] bookmark = bookmarks.get(position);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark_item);
        views.setTextViewText(R.id.bookmark_title, bookmark[0]);
        // This intent only carries the path; the widget host merges it into the pending intent
        // template set on the list, so a tap opens the folder there.
        views.setOnClickFillInIntent(R.id.bookmark_item, new Intent().putExtra("extra_path", bookmark[1]));
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, and the ids are declared unstable, since a reload can shift
        // rows.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}

/*
 * The contract a file-list row needs: path, texts, size, a directory flag, an icon and a type
 * label.
 */
package app.explorer.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface FileItem {
    String getPath();

    CharSequence getSubtitle();

    CharSequence name();

    long size();

    boolean isDirectory();

    Drawable getIcon(Context context);

    CharSequence getTypeLabel();

}

/*
 * Theme attribute lookups each obtain a one-entry TypedArray from the current theme, read index 0
 * with 0 as the default, and recycle the array in a finally block, so it is released even when the
 * read throws. The other helpers read night mode from the configuration, rebuild a color with a
 * new alpha, open a URL with a toast when no app can handle it, and test two theme attributes for
 * a see-through status bar.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import com.velvonor.file.explorer.R;

/** Theme attribute lookups and small color helpers. */
public class AttrUtils {

    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode count, so UI_MODE_NIGHT_UNDEFINED is reported as not
        // night.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The color a theme attribute points to (0 when the theme has none). */
    public static int getColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            ColorStateList list = a.getColorStateList(0);
            // A plain color rather than a state list is wrapped in a single-color list; a missing
            // attribute gives a list holding color 0, which is fully transparent.
            return list != null ? list : ColorStateList.valueOf(a.getColor(0, 0));
        } finally {
            a.recycle();
        }
    }

    /** The pixel size of a dimension theme attribute (0 when the theme has none). */
    public static int resolveDimension(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The color with its alpha replaced by the given fraction (0..1). */
    public static int withAlpha(int color, float alpha) {
        // Example: alpha 0.5 gives round(127.5) = 128, and the red, green and blue of the input
        // are kept as they are.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void openUrl(Context context, String url) {
        try {
            // Uri.parse does not validate the string; when no activity handles the intent,
            // ActivityNotFoundException is caught and the failed toast is shown instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Whether the activity's theme asks for a see-through status bar. */
    public static boolean isTransparentStatusBar(Activity activity) {
        TypedValue value = new TypedValue();
        // The first way to qualify is windowTranslucentStatus resolving to a boolean that is true.
        if (activity.getTheme().resolveAttribute(android.R.attr.windowTranslucentStatus, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0) {
            return true;
        }
        // Otherwise, statusBarColor must resolve, following references, to a color value with
        // alpha 0; a non-color type gives false.
        return activity.getTheme().resolveAttribute(android.R.attr.statusBarColor, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                && Color.alpha(value.data) == 0;
    }
}

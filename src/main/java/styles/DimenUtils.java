package styles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velvonor.file.explorer.R;

/** Sizes of the screen and bars, dp conversion, and the attribute sets of the custom views. */
public class DimenUtils {

    /** MoreAppsItemView: 0 slogan, 1 icon, 2 title, 3 url. */
    public static final int[] MORE_APPS_ATTRS = {
            R.attr.moreAppsDesc, R.attr.moreAppsIcon, R.attr.moreAppsTitle, R.attr.moreAppsUrl};

    /** MaterialProgressBar: 0 color, 1 max sweep angle, 2 min sweep angle, 3 rotation speed, 4 stroke width, 5 sweep speed. */
    public static final int[] PROGRESS_BAR_ATTRS = {
            R.attr.mpb_color, R.attr.mpb_maxSweepAngle, R.attr.mpb_minSweepAngle,
            R.attr.mpb_rotationSpeed, R.attr.mpb_strokeWidth, R.attr.mpb_sweepSpeed};

    /** MaterialColorPreference: 0 color choices, 1 color type, 2 item layout. */
    public static final int[] COLOR_PREFERENCE_ATTRS = {
            R.attr.cpChoices, R.attr.cpColorType, R.attr.cpItemLayout};

    /** RecyclerViewPlus: 0 column width, 1 span count, 2 layout type. */
    public static final int[] RECYCLER_VIEW_PLUS_ATTRS = {
            R.attr.rvpColumnWidth, R.attr.rvpGridSpan, R.attr.rvpLayout};

    public static int dpToPx(float dp, Resources resources) {
        return dpToPx(dp, resources.getDisplayMetrics());
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int dpToPx(float dp) {
        return dpToPx(dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float dp(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /** dp in pixels on this display. */
    public static float dp(float dp) {
        return dp(Resources.getSystem(), dp);
    }

    /** dp in whole pixels on this display. */
    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isWideScreen(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** "Android 14" style name of an API level; the level itself for unknown ones. */
    public static CharSequence getAndroidVersionName(Context context, int sdk) {
        String[] names = {null, "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3", "3.0", "3.1",
                "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0",
                "8.1", "9", "10", "11", "12", "12L", "13", "14", "15", "16"};
        if (sdk > 0 && sdk < names.length) return "Android " + names[sdk] + " (API " + sdk + ")";
        return "API " + sdk;
    }
}

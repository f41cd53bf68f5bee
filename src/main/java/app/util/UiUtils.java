package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {

    /**
     * 判断 Activity 是否已经销毁
     *
     * @return true 表示 Activity 已进入销毁流程，不可安全操作UI
     */
    public static boolean isActivityGone(Activity activity) {
        // Null counts as gone. isFinishing catches an activity that has started finishing before
        // onDestroy has run.
        if (activity == null) return true;

        // 1 finishing 标志检查
        if (activity.isFinishing()) return true;

        // 2 destroyed 标志检查
        if (activity.isDestroyed()) return true;

        return false;
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.showSoftInput(view, 0);
    }

    /**
     * 设置状态栏沉浸模式
     *
     * @param window               Activity 的窗口
     * @param statusColor          状态栏颜色
     * @param drawBehindNavigation true=内容延伸到导航栏下方，导航栏透明
     */
    public static void setStatusBarStyle(Window window, int statusColor, boolean drawBehindNavigation) {
        // The status bar color is applied only when the translucent status flag is clear and
        // system bar backgrounds are drawn, hence this order.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decor = window.getDecorView();
        // ORs onto the current flags so other bits, such as light status bar, are kept.
        // LAYOUT_FULLSCREEN draws content under the status bar, and LAYOUT_STABLE keeps insets
        // steady.
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if (drawBehindNavigation) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);

        // Passing false later does not undo an earlier true: the hide-navigation layout flag and
        // the transparent navigation bar both remain.
        if (drawBehindNavigation) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /** The device is set to mainland China (region CN). */
    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(java.util.Locale.getDefault().getCountry());
    }

    /** The view grows a little while it has the focus (remote and keyboard use). */
    public static void trackView(View view) {
        view.setOnFocusChangeListener(FocusScaleListener.INSTANCE);
    }

    /** Whether the context's configuration lays out right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}

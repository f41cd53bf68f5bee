/*
 * Common activity base that, during onCreate, applies the saved night mode, status-bar colors,
 * toolbar elevation and navigation-bar icon style, and registers itself with ThemeManager so a
 * theme change recreates it; onDestroy unregisters it. Back presses first close an action mode
 * held by backPressHandler, the home button finishes the screen, and framework action modes are
 * refused. Static helpers for status bars and toasts work with any AppCompatActivity.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.util.AttrUtils;
import app.files.FeatureFlags;
import app.fileutil.PermissionList;
import app.prefs.AppSettings;
import app.toolbar.BottomToolsController;
import app.util.UiUtils;
import theme.ThemeListener;
import theme.ThemeManager;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.dialog.ShowDialogActivity;

public abstract class BaseActivity extends ThemedActivity implements ThemeListener {
    /**
     * When null or not in action mode, back presses go to the default handling.
     */
    public BottomToolsController backPressHandler;

    public static void applyStatusBar(AppCompatActivity activity, boolean isTransparent) {
        final boolean isDarkTheme = AttrUtils.isNightMode(activity);
        // Night mode gets a black bar and day mode a white one; icon contrast is chosen in
        // applyStatusBarWithColor.
        int statusBarColor = isDarkTheme ? Color.BLACK : Color.WHITE;
        applyStatusBarWithColor(activity, isTransparent, statusBarColor);
    }

    public static void applyStatusBarWithColor(AppCompatActivity activity, boolean isTransparent, int color) {
        final boolean isDarkTheme = AttrUtils.isNightMode(activity);
        Window window = activity.getWindow();
        // Dark icons are wanted on a day-theme bar, light icons on a night one.
        boolean needDarkStatusIcons = !isDarkTheme;

        // Without light-status support the requested color is replaced by a fixed color and the
        // icon appearance is left unchanged.
        if (!FeatureFlags.lightStatusSupported) {
            int unsupportedColor = ContextCompat.getColor(activity, R.color.light_unsupport_statusbar_color);
            if (isTransparent) {
                UiUtils.setStatusBarStyle(window, unsupportedColor, false);
            } else {
                window.setStatusBarColor(unsupportedColor);
            }
        } else {
            if (isTransparent) {
                UiUtils.setStatusBarStyle(window, color, false);
            } else {
                window.setStatusBarColor(color);
            }
            WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(needDarkStatusIcons);
        }
    }

    public static void setupToolbarElevation(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Elevation is applied only when a support action bar exists.
            actionBar.setElevation(activity.getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
        }
    }

    public static void applyLightStatusIcons(AppCompatActivity activity) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (controller != null) {
            // In day mode the navigation bar is asked for dark icons; night mode asks for light
            // ones.
            boolean apply = !AttrUtils.isNightMode(activity);
            controller.setAppearanceLightNavigationBars(apply);
        }
    }

    public void enableHomeAsUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The toolbar as this screen's action bar, with Up. */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // After installing the toolbar, the no-argument overload enables Up on the new action bar.
        setupToolbar();
    }

    public void setupToolbar() {
        enableHomeAsUp();
    }

    public void showMessage(CharSequence message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void showMessage(int messageId) {
        showMessage(getString(messageId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Activity activity, int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, CharSequence message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onThemeChanged() {
        // A finishing or destroyed screen is skipped, since recreating it would restart a page
        // that is going away.
        if (isFinishing() || isDestroyed()) return;
        recreate();
    }

    @Override
    public void onBackPressed() {
        final BottomToolsController handler = backPressHandler;
        // While the handler's action mode is open, back only closes it and the screen stays.
        boolean handledByHandler = handler != null && handler.actionModeActive;
        if (handledByHandler) {
            handler.exitActionMode();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        String[] permissions = PermissionList.permissions;
        int themeId = AppSettings.getThemeStyle();
        // The default night mode is set before super.onCreate so the delegate creates this screen
        // in the saved theme.
        AppCompatDelegate.setDefaultNightMode(themeId);
        super.onCreate(savedInstanceState);
        // ShowDialogActivity is left with its window's status and navigation bar styling
        // untouched.
        boolean applyStatus = !(this instanceof ShowDialogActivity);
        if (applyStatus) {
            applyStatusBar(this, false);
        }
        setupToolbarElevation(this);
        if (applyStatus) {
            applyLightStatusIcons(this);
        }
        ThemeManager manager = ThemeManager.INSTANCE;
        // Checking and adding under the list's lock keeps this screen from being registered twice.
        synchronized (manager.listeners) {
            if (!manager.listeners.contains(this)) {
                manager.listeners.add(this);
            }
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Framework action modes are refused outright, in both overloads.
        throw new UnsupportedOperationException("you must call startSupportActionMode");
    }

    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        throw new UnsupportedOperationException("you must call startSupportActionMode");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager manager = ThemeManager.INSTANCE;
        // Removing under the same lock pairs with registration in onCreate, so a destroyed screen
        // gets no more theme callbacks.
        synchronized (manager.listeners) {
            manager.listeners.remove(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /** The name this screen is known by; screens override it with their own. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

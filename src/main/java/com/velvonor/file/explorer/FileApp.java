package com.velvonor.file.explorer;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import app.analyze.AnalyzeHost;
import config.AnalyzeConfig;
import app.ui2.FileUriProvider;
import com.velvonor.lib.appinfo.AppInfoHolder;
import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import app.billing.BillingManager;
import app.billing.UnpaidPurchaseProvider;
import app.cast.CastHelper;
import app.fileutil.ContentNotifier;
import app.fileutil.PermissionList;
import app.prefs.AppSettings;
import app.util.ActivityTracker;

/**
 * The application: holds the roots cache and the resumed activities, and knows the device kind.
 */
public class FileApp extends Application implements androidx.work.Configuration.Provider {
    public static FileApp instance;
    public static FileApp app;

    /** Set for the store's review build; the release build shows everything. */
    public static boolean isReviewMode = false;
    public static boolean isExtendedMode = false;

    /** A television (UI mode) or a TV box (leanback without touch screen). */
    public static boolean tvMode;
    public static boolean tvBox;
    /** On TV the lists use the focus layout without dividers, swipes and action mode. */
    public static boolean altLayout;
    public static boolean hideDividers;
    public static boolean hideListDividers;
    public static boolean skipActionMode;
    /** On TV the text links are made focusable (ViewUtils.adjustTextView). */
    public static boolean adjustViews;

    public ContentNotifier contentNotifier;
    /** The cast session; no cast device until one connects. */
    public final CastHelper castHelper = new CastHelper();
    public final ActivityTracker activityTracker = new ActivityTracker();
    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        app = this;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        tvMode = uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        PackageManager pm = getPackageManager();
        tvBox = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                && !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        altLayout = hideDividers = hideListDividers = skipActionMode = isTelevision();
        adjustViews = isTelevision();
        registerActivityLifecycleCallbacks(activityTracker);
        contentNotifier = new ContentNotifier(this);
        // The storage analyzer reads its context and its rows (chart first, no ad rows) from these.
        AnalyzeHost.state = new AnalyzeHost.AnalyzeState();
        AnalyzeHost.state.context = this;
        AnalyzeConfig.options = new AnalyzeConfig.Options(this, new int[]{5, 0, 1, 2, 3, 6, 7});
        // The app-details screens style themselves and share files through this host.
        AppInfoHolder.init(this, new FileUriProvider());
        BillingManager.delegate = new UnpaidPurchaseProvider();
        // The image viewer's pages (BigImageView) load their pictures through Glide.
        BigImageViewer.initialize(GlideImageLoader.with(this));
        if (AppSettings.isPrivacyAgreed()) {
            init();
        }
    }

    /** Runs once the user has agreed to the privacy policy. */
    public void init() {
        if (initialized) return;
        initialized = true;
        reloadRoots();
    }

    public void reloadRoots() {
        contentNotifier.updateRoots();
    }

    /** WorkManager (the backup and keep-alive workers) starts with its defaults the first time it is asked for. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    public static boolean isTelevision() {
        return tvMode || tvBox;
    }

    /** Limited (restricted) builds leave out the hosted roots. */
    public static boolean isLimited() {
        return PermissionList.restrictedMode;
    }

    public static boolean isSwipeDisabled() {
        return isTelevision();
    }

    public static boolean showsOptionsMenu() {
        return !isTelevision();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static ContentResolver getResolver() {
        return instance.getContentResolver();
    }

    public static ContentProviderClient acquireProvider(ContentResolver resolver, String authority) {
        return resolver.acquireUnstableContentProviderClient(authority);
    }

    /** The most recently resumed activity still alive. */
    public static Activity getCurrentActivity() {
        java.util.Stack<Activity> activities = instance.activityTracker.activities;
        return activities.isEmpty() ? null : activities.peek();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T findActivity(Class<T> cls) {
        java.util.Stack<Activity> activities = instance.activityTracker.activities;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (cls.isInstance(activity)) return (T) activity;
        }
        return null;
    }
}

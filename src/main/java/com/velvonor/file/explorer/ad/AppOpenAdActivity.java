/*
 * Full-screen host for an app-open ad session, taken from AppOpenAdManager's current session and
 * matched against the session id extra in the intent. onCreate checks the session, turns off
 * transition animations and launches AppOpenAdTask. The first focus gain posts closeRunnable after
 * 800 ms. Focus loss after that, pause, stop or destroy sends an AdDismissedResult while the
 * session is still active.
 */
package com.velvonor.file.explorer.ad;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ActivityStyle;
import unnamed.ActivityStyles;
import unnamed.ActivityWindows;
import unnamed.AdDismissedResult;
import unnamed.AppOpenAdManager;
import unnamed.AppOpenAdRunnable;
import unnamed.AppOpenAdSession;
import unnamed.AppOpenAdTask;
import app.ui.BaseActivity;
import kotlinx.coroutines.BuildersKt;
import androidx.lifecycle.LifecycleOwnerKt;
import unnamed.ResultChannel;
import unnamed.WindowConfigCallback;

public final class AppOpenAdActivity extends BaseActivity {
    public static final int NO_ANIMATION;
    public AppOpenAdSession adSession;
    /**
     * Set on the first focus gain so the delayed runnable is posted once; never reset here.
     */
    public boolean closeScheduled;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AppOpenAdRunnable closeRunnable = new AppOpenAdRunnable(this, 0);

    static {
        NO_ANIMATION = 0;
    }

    /**
     * Shared by onPause, onStop and focus loss: cancels any pending closeRunnable, then reports
     * dismissal only while the session is active.
     */
    public final void dismissAd() {
        mainHandler.removeCallbacks(closeRunnable);
        AppOpenAdSession session = adSession;
        if (session != null) {
            if (session.isActive()) {
                ((ResultChannel) session.resultChannel).send(null, new AdDismissedResult());
            }
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // Below API 34 the exit animation is suppressed here; newer versions set it in onCreate.
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWindows.configure(this, new WindowConfigCallback(0), true);
        // Transition types 0 and 1 (open and close) both get zero enter and exit animations.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(0, 0, 0);
            overrideActivityTransition(1, 0, 0);
        }
        String sessionId = getIntent().getStringExtra("app_open_ad_session_id");
        AppOpenAdSession session = (AppOpenAdSession) AppOpenAdManager.state.currentSession;
        // A missing extra, no current session or another id finishes at once with adSession left
        // null, so later callbacks do nothing.
        if (session == null || !((String) session.id).equals(sessionId)) {
            session = null;
        }
        if (session == null) {
            finish();
            return;
        }
        adSession = session;
        ActivityStyles.apply(this, ActivityStyle.APP_OPEN_AD);
        final AppOpenAdTask task = new AppOpenAdTask(session, this, null, 11);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
    }

    @Override
    public final void onDestroy() {
        // A null token removes every pending callback and message, closeRunnable included.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        AppOpenAdSession session = adSession;
        if (session != null) {
            if (session.isActive()) {
                ((ResultChannel) session.resultChannel).send(null, new AdDismissedResult());
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        dismissAd();
    }

    @Override
    public final void onStop() {
        super.onStop();
        dismissAd();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppOpenAdSession session = adSession;
        if (session != null) {
            if (session.isActive() && !isFinishing() && !isDestroyed()) {
                // Focus loss before the close is scheduled is ignored; after that it dismisses the
                // ad.
                if (!hasFocus) {
                    if (this.closeScheduled) {
                        dismissAd();
                        return;
                    }
                    return;
                }
                // Only the first focus gain posts the runnable; later gains change nothing.
                if (!this.closeScheduled) {
                    this.closeScheduled = true;
                    AppOpenAdRunnable runnable = this.closeRunnable;
                    Handler handler = this.mainHandler;
                    handler.postDelayed(runnable, 800L);
                }
            }
        }
    }
}

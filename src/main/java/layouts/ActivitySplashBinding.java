/*
 * Holds the splash screen's views, which the caller passes in already found. It does no inflating
 * or lookup of its own, so each field is whatever the constructor received, null included.
 */
package layouts;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of R.layout.activity_splash.
 */
public final class ActivitySplashBinding {
    public final ConstraintLayout root;
    public final FrameLayout adContainer;
    public final FrameLayout bottomContainer;
    public final ConstraintLayout contentContainer;
    public final TextView loading;
    public final ProgressBar progressBar;

    /**
     * The arguments are positional and several share a type, so swapping the two FrameLayouts or
     * the two ConstraintLayouts still compiles.
     */
    public ActivitySplashBinding(ConstraintLayout root, FrameLayout adContainer, FrameLayout bottomContainer,
                                 ConstraintLayout contentContainer, TextView loading, ProgressBar progressBar) {
        this.root = root;
        this.adContainer = adContainer;
        this.bottomContainer = bottomContainer;
        this.contentContainer = contentContainer;
        this.loading = loading;
        this.progressBar = progressBar;
    }
}

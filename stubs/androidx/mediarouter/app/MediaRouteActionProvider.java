// Stand-in for AndroidX MediaRouter (androidx.mediarouter:mediarouter), which no public registry
// serves: the cast button of a menu item. No media routes are ever found, so it is not visible.
package androidx.mediarouter.app;

import android.content.Context;
import android.view.View;

import androidx.core.view.ActionProvider;

public class MediaRouteActionProvider extends ActionProvider {
    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public MediaRouteButton getMediaRouteButton() {
        return button;
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        button = onCreateMediaRouteButton();
        return button;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    /** Visible only while a route can be chosen; there are none. */
    @Override
    public boolean isVisible() {
        return false;
    }
}

// Stand-in for AndroidX MediaRouter (androidx.mediarouter:mediarouter), which no public registry
// serves: the cast button. No media routes exist here, so it never shows.
package androidx.mediarouter.app;

import android.content.Context;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
        setVisibility(GONE);
    }
}

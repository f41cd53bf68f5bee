package unnamed;

import androidx.compose.runtime.Composer;

/**
 * The pro feature list as ProFeaturesView draws it (ProFeatureListKt): changed and defaults are the
 * caller's composition flags; the list takes the whole width, so no modifier is read.
 */
public final class ProFeaturesContent {
    public static void render(int changed, int defaults, FeatureClickListener listener, Composer composer, Object modifier) {
        ProFeatureListKt.ProFeatureList(listener, composer, changed);
    }
}

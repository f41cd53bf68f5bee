/*
 * Android view that hosts a Compose UI, wrapping feature content in a theme. The click listener
 * lives in snapshot state, so setting it through setOnFeatureClickListener makes Compose
 * recompose, and the next render hands the new listener to the feature content. Content builds a
 * composable lambda from this view inside the theme wrapper, and renderFeatures draws the content
 * with the current listener.
 */
package com.velvonor.file.explorer.pro;

import android.content.Context;
import android.util.AttributeSet;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.AbstractComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import unnamed.FeatureClickListener;
import androidx.compose.runtime.MutableState;
import unnamed.ProFeaturesComposable;
import unnamed.ProFeaturesContent;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import unnamed.ThemeWrapper;

public final class ProFeaturesView extends AbstractComposeView {
    public static final int DEFAULT_STYLE = 0;
    /**
     * Uses structural equality, so setting an equal listener does not trigger recomposition. The
     * value is null until a listener is set.
     */
    public final MutableState featureClickListenerState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());

    public ProFeaturesView(Context context) {
        // Flag 6 has bit 2 set, so the three-argument constructor discards the attribute set.
        this(context, null, 6);
    }

    private final FeatureClickListener getFeatureClickListener() {
        return (FeatureClickListener) this.featureClickListenerState.getValue();
    }

    private final void setFeatureClickListener(FeatureClickListener listener) {
        this.featureClickListenerState.setValue(listener);
    }

    // Draws the feature list with the current click listener
    public static final void renderFeatures(ProFeaturesView view, Composer composer, int i) {
        // Renders unless the low two bits of i equal 2 and the composer is skipping. For example,
        // i = 2 while skipping jumps to the group end instead.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            ProFeaturesContent.render(0, 1, view.getFeatureClickListener(), composer, null);
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public final void Content(Composer composer, int i) {
        composer.startRestartGroup(-936213097);
        // Adds 4 when this view changed and 2 when it did not, then ORs in i so the skip test
        // below sees the caller's bits too.
        int changed = (composer.changed(this) ? 4 : 2) | i;
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            ThemeWrapper.wrap(false, false, (kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambda(composer, -2058823616, true, new ProFeaturesComposable(this)), composer, 384, 3);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope r = composer.endRestartGroup();
        // endRestartGroup returns null when there is nothing to restart. Otherwise a restart
        // lambda built from this view and i is registered.
        if (r != null) {
            r.updateScope(new ProFeaturesComposable(this, i));
        }
    }

    public final void setOnFeatureClickListener(FeatureClickListener listener) {
        setFeatureClickListener(listener);
    }

    public ProFeaturesView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 4);
    }

    public ProFeaturesView(Context context, AttributeSet attributeSet, int i) {
        // Bit 2 of i drops attributeSet: 6 gives null and 4 keeps it. So i is a flag mask, not a
        // style resource.
        super(context, (i & 2) != 0 ? null : attributeSet);
        // Applies Compose's default strategy for when this view's composition is disposed.
        setViewCompositionStrategy(ViewCompositionStrategy.Companion.getDefault());
    }
}

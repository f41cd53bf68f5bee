package com.velvonor.file.explorer.pro;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ComposableLambdas;
import unnamed.ComposeContext;
import unnamed.ComposeHostView;
import unnamed.CompositionStrategies;
import unnamed.FeatureClickListener;
import unnamed.MutableStateHolder;
import unnamed.ProFeaturesComposable;
import unnamed.ProFeaturesContent;
import unnamed.RestartScope;
import unnamed.StateFactory;
import unnamed.ThemeWrapper;

public final class ProFeaturesView extends ComposeHostView {
    public static final int DEFAULT_STYLE = 0;
    /**
     * Starts null and is kept in observable state, so renderFeatures picks up a replaced listener.
     */
    public final MutableStateHolder featureClickListenerState = StateFactory.createMutableState(null);

    public ProFeaturesView(Context context) {
        // 6 & 2 is nonzero, so the attribute set is dropped.
        this(context, null, 6);
    }

    private final FeatureClickListener getFeatureClickListener() {
        return (FeatureClickListener) this.featureClickListenerState.getValue();
    }

    private final void setFeatureClickListener(FeatureClickListener listener) {
        this.featureClickListenerState.setValue(listener);
    }

    // Draws the feature list with the current click listener
    public static final void renderFeatures(ProFeaturesView view, ComposeContext composer, int i) {
        if (composer.shouldExecute(i & 1, (i & 3) != 2)) {
            ProFeaturesContent.render(0, 1, view.getFeatureClickListener(), composer, null);
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public final void Content(int i, ComposeContext composer) {
        composer.startRestartGroup(-936213097);
        // 4 if this view changed since the last pass, else 2, merged with the caller's bits; e.g.
        // unchanged with i=0 gives 2.
        int changed = (composer.changed(this) ? 4 : 2) | i;
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            ThemeWrapper.wrap(false, false, ComposableLambdas.remember(-2058823616, new ProFeaturesComposable(this), composer), composer, 384, 3);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope r = composer.endRestartGroup();
        // endRestartGroup may return null; a non-null scope gets a block that reruns Content with
        // the same i.
        if (r != null) {
            r.restartBlock = new ProFeaturesComposable(this, i);
        }
    }

    public final void setOnFeatureClickListener(FeatureClickListener listener) {
        setFeatureClickListener(listener);
    }

    public ProFeaturesView(Context context, AttributeSet attributeSet) {
        // 4 & 2 is zero, so the attribute set is kept.
        this(context, attributeSet, 4);
    }

    public ProFeaturesView(Context context, AttributeSet attributeSet, int i) {
        super(context, (i & 2) != 0 ? null : attributeSet);
        setViewCompositionStrategy(CompositionStrategies.DEFAULT);
    }
}

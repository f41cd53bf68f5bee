package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.velvonor.file.explorer.pro.ProFeaturesView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * ProFeaturesView's composable parts: with the view alone, the themed feature list; with the
 * caller's changed flags as well, the restart of the view's Content when its state changes.
 */
public final class ProFeaturesComposable implements Function2<Composer, Integer, Unit> {
    public final ProFeaturesView view;
    public final int changed;
    public final boolean restart;

    public ProFeaturesComposable(ProFeaturesView view) {
        this.view = view;
        this.changed = 0;
        this.restart = false;
    }

    public ProFeaturesComposable(ProFeaturesView view, int changed) {
        this.view = view;
        this.changed = changed;
        this.restart = true;
    }

    @Override
    public Unit invoke(Composer composer, Integer i) {
        if (restart) {
            view.Content(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        } else {
            ProFeaturesView.renderFeatures(view, composer, i);
        }
        return Unit.INSTANCE;
    }
}

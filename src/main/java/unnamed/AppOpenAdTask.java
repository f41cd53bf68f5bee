package unnamed;

import com.velvonor.file.explorer.ad.AppOpenAdActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * AppOpenAdActivity's job while it lives (kind 11): the session's ad has no view to show in this
 * build (ads never load), so the screen only waits for its close.
 */
public final class AppOpenAdTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final AppOpenAdSession session;
    public final AppOpenAdActivity activity;
    public final int kind;

    public AppOpenAdTask(AppOpenAdSession session, AppOpenAdActivity activity, Continuation<?> continuation, int kind) {
        this.session = session;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}

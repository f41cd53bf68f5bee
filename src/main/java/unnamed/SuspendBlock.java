/*
 * Coroutine body that saves a bucket item through the view model on whatever dispatcher runs it.
 * It then posts the callback to the main looper, so the callback runs on the UI thread, and
 * completes with Unit.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Saves a bucket row (kind 17), then runs the callback on the main thread. Runs where it is launched (IO). */
public final class SuspendBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final BucketItem item;
    public final BackupBucketViewModel viewModel;
    public final PositionCallback callback;
    public final int kind;

    public SuspendBlock(BucketItem item, BackupBucketViewModel viewModel, PositionCallback callback, Continuation<?> completion, int kind) {
        this.item = item;
        this.viewModel = viewModel;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        viewModel.save(item);
        // post returns at once, so the callback runs later on the main thread, after save has
        // finished.
        new Handler(Looper.getMainLooper()).post(callback::invoke);
        return Unit.INSTANCE;
    }
}

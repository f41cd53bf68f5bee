/*
 * A coroutine body as a plain Java function: when invoked it asks the list's view model to back
 * up, whatever the scope, and ends at once with Unit, so the run itself happens inside backup().
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** The Backup button's work (kind 0): the list's view model queues a backup run. */
public final class BackupTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final int kind;
    public final FileBackupListViewModel viewModel;

    public BackupTask(int kind, Continuation<?> completion, FileBackupListViewModel viewModel) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        viewModel.backup();
        return Unit.INSTANCE;
    }
}

/*
 * Builds DefaultScheduler instances from five providers. Each call to get fetches every dependency
 * from its provider again and returns a fresh scheduler. Whether the executor, registry, uploader,
 * work scheduler or guard is shared between schedulers depends only on what those providers
 * return.
 */
package transport;

import backend.BackendRegistry;
import deps.InstanceProvider;
import storage.WorkScheduler;
import sync.Guard;
import upload.Uploader;

import java.util.concurrent.Executor;

public final class DefaultSchedulerFactory implements InstanceProvider {
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<BackendRegistry> eventStoreProvider;
    public final InstanceProvider<Uploader> uploaderProvider;
    public final InstanceProvider<WorkScheduler> workSchedulerProvider;
    public final InstanceProvider<Guard> guardProvider;

    public DefaultSchedulerFactory(InstanceProvider<Executor> executorProvider, InstanceProvider<BackendRegistry> eventStoreProvider, InstanceProvider<Uploader> uploaderProvider, InstanceProvider<WorkScheduler> workSchedulerProvider, InstanceProvider<Guard> guardProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.uploaderProvider = uploaderProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public Object get() {
        // Arguments go in the constructor's order: executor, backend registry, uploader, work
        // scheduler, guard. The raw InstanceProvider return type means callers must cast the
        // result to DefaultScheduler.
        return new DefaultScheduler(this.executorProvider.get(), this.eventStoreProvider.get(), this.uploaderProvider.get(), this.workSchedulerProvider.get(), this.guardProvider.get());
    }
}

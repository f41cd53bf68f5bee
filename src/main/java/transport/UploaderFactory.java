/*
 * Supplies a new DefaultUploader on each get call, built from a context, a work scheduler, an
 * upload store and a clock, each fetched from its provider at that moment.
 */
package transport;

import android.content.Context;

import deps.InstanceProvider;
import storage.WorkScheduler;
import time.Clock;
import upload.DefaultUploader;
import upload.UploadStore;

public final class UploaderFactory implements InstanceProvider {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<WorkScheduler> workSchedulerProvider;
    public final InstanceProvider<UploadStore> storeProvider;
    public final InstanceProvider<Clock> clockProvider;

    public UploaderFactory(InstanceProvider<Context> contextProvider, InstanceProvider<WorkScheduler> workSchedulerProvider, InstanceProvider<UploadStore> storeProvider, InstanceProvider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.storeProvider = storeProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public Object get() {
        Context context = this.contextProvider.get();
        WorkScheduler workScheduler = this.workSchedulerProvider.get();
        UploadStore uploadStore = this.storeProvider.get();
        Clock clock = this.clockProvider.get();
        // Because of the raw InstanceProvider return type, callers cast the result. Nothing is
        // cached, so two calls return two separate uploaders.
        return new DefaultUploader(context, workScheduler, uploadStore, clock);
    }
}

/*
 * Accepts events for sending and hands each one to the supplied executor, so schedule returns at
 * once. The queued DeferredTask (type 0) then looks up the backend by name, decorates the event,
 * persists and uploads it under the guard, and reports the outcome to the callback.
 */
package transport;

import api.ResultCallback;
import backend.BackendRegistry;
import model.EventInternal;
import model.TransportContext;
import model.TransportRuntime;
import storage.WorkScheduler;
import sync.Guard;
import upload.Uploader;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    /**
     * Holds the BackendRegistry passed in; DeferredTask reads it by backend name when the task
     * runs.
     */
    public final BackendRegistry eventStore;
    public final Uploader uploader;
    public final WorkScheduler workScheduler;
    public final Guard guard;

    public DefaultScheduler(Executor executor, BackendRegistry backendRegistry, Uploader uploader, WorkScheduler workScheduler, Guard guard) {
        this.executor = executor;
        this.eventStore = backendRegistry;
        this.uploader = uploader;
        this.workScheduler = workScheduler;
        this.guard = guard;
    }

    @Override
    public void schedule(TransportContext transportContext, EventInternal eventInternal, ResultCallback resultCallback) {
        this.executor.execute(new DeferredTask(this, transportContext, resultCallback, eventInternal, 0));
    }
}

/*
 * Holds an executor, a WorkHandler, an s5.d_2 and a t5.b_2 in final fields set once by the
 * constructor, with no behavior of its own.
 */
package app.callbacks;

import java.util.concurrent.Executor;

public class ComponentHolder {
    public final Executor executor;
    public final WorkHandler handler;
    public final s5.d_2 store;
    public final t5.b_2 settings;

    public ComponentHolder(Executor executor, s5.d_2 store, WorkHandler handler, t5.b_2 settings) {
        this.executor = executor;
        this.store = store;
        this.handler = handler;
        this.settings = settings;
    }
}

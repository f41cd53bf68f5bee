/*
 * Runs a job's doInBackground on an executor and returns progress and the result to the main
 * thread through one shared Handler. A task is executed once: onPreExecute runs on the caller's
 * thread, then the FutureTask runs on the executor. When the FutureTask completes, its done hook
 * posts a result message, and handling that message calls onCancelled or onPostExecute.
 * DEFAULT_EXECUTOR runs tasks one at a time over the shared pool, while executor lets them
 * overlap.
 */
package app.fileutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background job with main-thread callbacks: doInBackground runs on an executor, progress and
 * the result are delivered to the main thread through {@link #getHandler()}.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {
    /**
     * These are the message codes, and both carry a ProgressResult in obj.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;

    /** Runs tasks in parallel. */
    public static final Executor executor = new ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    /** Runs tasks one after the other. */
    public static final Executor DEFAULT_EXECUTOR = new SerialExecutor(executor);

    /**
     * Created lazily on the main looper and shared by every task.
     */
    private static Handler handler;

    private final FutureTask<Result> future;
    /**
     * finish chooses its callback from this flag, not from the future's state, so cancel sets it
     * first.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();

    public BaseAsyncTask() {
        // The callable reads params only when it runs. executeOnExecutor assigns params just
        // before handing the future to the executor.
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // get does not wait here, because done runs after completion. It throws for a
                    // cancelled or failed run, which leaves result null, so a failed
                    // doInBackground reaches onPostExecute as null unless cancel was called.
                    result = get();
                } catch (InterruptedException | ExecutionException | CancellationException e) {
                    // Cancelled or failed: onCancelled or a null result follows.
                }
                // This message is posted for every outcome, including cancellation, so finish runs
                // once on the main thread per completed future.
                getHandler().obtainMessage(MESSAGE_POST_RESULT, new ProgressResult(BaseAsyncTask.this, new Object[]{result}))
                        .sendToTarget();
            }
        };
    }

    private Params[] params;

    /**
     * The method is synchronized, so worker threads calling it at the same time create only one
     * handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public void handleMessage(Message msg) {
                    // A result message uses data[0], while a progress message passes the whole
                    // array as the varargs values.
                    ProgressResult result = (ProgressResult) msg.obj;
                    if (msg.what == MESSAGE_POST_RESULT) {
                        result.task.finish(result.data[0]);
                    } else if (msg.what == MESSAGE_POST_PROGRESS) {
                        result.task.onProgressUpdate(result.data);
                    }
                }
            };
        }
        return handler;
    }

    /** A task and the values it hands to the main thread. */
    public static class ProgressResult {
        public final BaseAsyncTask task;
        public final Object[] data;

        public ProgressResult(BaseAsyncTask task, Object[] data) {
            this.task = task;
            this.data = data;
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped, but progress already queued is still
        // delivered.
        if (!isCancelled()) {
            getHandler().obtainMessage(MESSAGE_POST_PROGRESS, new ProgressResult(this, values)).sendToTarget();
        }
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag is set before the future is cancelled, so the result message handled later sees it.
     * The flag stays set even when the future had already completed and this returns false.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // compareAndSet makes a second execute throw, even one from another thread.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        // onPreExecute runs synchronously on the calling thread, before anything is queued.
        onPreExecute();
        this.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Runs on the main thread. Cancellation wins even when doInBackground had finished with a
     * result.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }

    /**
     * Keeps at most one wrapped runnable handed to target at a time. Each wrapper schedules the
     * next one when its runnable ends, even if the runnable throws.
     */
    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private final Executor target;
        private Runnable active;

        SerialExecutor(Executor target) {
            this.target = target;
        }

        @Override
        public synchronized void execute(Runnable r) {
            tasks.offer(() -> {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            });
            // Only a submission made while idle starts the chain. Later submissions wait in the
            // deque.
            if (active == null) scheduleNext();
        }

        private synchronized void scheduleNext() {
            // Polling an empty deque sets active to null, which lets the next execute start the
            // chain again.
            if ((active = tasks.poll()) != null) target.execute(active);
        }
    }
}

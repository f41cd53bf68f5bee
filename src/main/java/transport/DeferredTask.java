/*
 * Runs one of three deferred actions chosen by type, each unpacking its four untyped arguments by
 * cast. Type 0 sends an event through the scheduler's backend and reports success or failure to a
 * ResultCallback. Type 1 writes a string to a file on the running thread and posts the outcome to
 * the main looper. Any other type updates the large-file view after a delete. Checked exceptions
 * escaping a branch are rethrown unwrapped.
 */
package transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.fileanalyzer.view.LargeFileFloatingView;
import com.velvonor.lib.fileanalyzer.view.LargeFileFragment;

import app.analyze.AnalyzeHost;
import api.ResultCallback;
import backend.TransportBackend;
import entries.FileEntry;
import app.files.FileUtils;
import model.EventInternal;
import model.TransportContext;
import notifiers.ErrorNotifier;
import notifiers.StatusNotifier;
import requests.CreateFileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Objects;

public final class DeferredTask implements Runnable {
    // Selects which action run() performs.
    public final int type;
    /**
     * The meaning and required type of each argument depend on type; a mismatch fails with
     * ClassCastException when run() casts it.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    public DeferredTask(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, int type) {
        this.type = type;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public final void run() {
        try {
            switch (this.type) {
                case 0: {
                    DefaultScheduler defaultScheduler = (DefaultScheduler) this.firstArg;
                    TransportContext transportContext = (TransportContext) this.secondArg;
                    ResultCallback resultCallback = (ResultCallback) this.thirdArg;
                    EventInternal eventInternal = (EventInternal) this.fourthArg;
                    Objects.requireNonNull(defaultScheduler);
                    try {
                        TransportBackend backend = defaultScheduler.eventStore.get(transportContext.getBackendName());
                        // A missing backend is reported to the callback as an
                        // IllegalArgumentException instead of being thrown on the executor thread.
                        if (backend == null) {
                            String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                            DefaultScheduler.logger.warning(message);
                            resultCallback.onComplete(new IllegalArgumentException(message));
                        } else {
                            EventInternal decorated = backend.decorate(eventInternal);
                            // The decorated event, not the original, is what TaskCallback.runTask
                            // persists and uploads. onComplete(null) is reached only if runGuarded
                            // returns without throwing.
                            defaultScheduler.guard.runGuarded(new TaskCallback(defaultScheduler, transportContext, decorated, 0));
                            resultCallback.onComplete(null);
                        }
                    } catch (Exception e) {
                        DefaultScheduler.logger.warning("Error scheduling event " + e.getMessage());
                        resultCallback.onComplete(e);
                    }
                    return;
                }
                case 1: {
                    CreateFileRequest createFileRequest = (CreateFileRequest) this.firstArg;
                    String content = (String) this.secondArg;
                    String fileName = (String) this.thirdArg;
                    FileUtils.ResultListener resultListener = (FileUtils.ResultListener) this.fourthArg;
                    File directory = createFileRequest.directory;
                    FileUtils fileUtils = FileUtils.INSTANCE;
                    Handler handler = new Handler(Looper.getMainLooper());
                    // If the directory is missing and mkdirs cannot create it, StatusNotifier code
                    // 2 is posted and no write is attempted.
                    if (!directory.exists() && !directory.mkdirs()) {
                        handler.post(new StatusNotifier(resultListener, 2));
                    } else {
                        File file = new File(directory, fileName);
                        // An existing file with that name must be deleted first; if the delete
                        // fails, ErrorNotifier code 2 is posted and nothing is written.
                        if (file.exists() && !file.delete()) {
                            handler.post(new ErrorNotifier(resultListener, 2));
                        } else if (FileUtils.writeString(content, new FileOutputStream(file))) {
                            handler.post(new StatusNotifier(resultListener, 3));
                        } else {
                            handler.post(new ErrorNotifier(resultListener, 3));
                        }
                    }
                    return;
                }
                default: {
                    LargeFileFragment.DeleteListener deleteListener = (LargeFileFragment.DeleteListener) this.firstArg;
                    androidx.appcompat.app.d_2 dialog = (androidx.appcompat.app.d_2) this.secondArg;
                    List<String> deletedPaths = (List) this.thirdArg;
                    List failedPaths = (List) this.fourthArg;
                    Objects.requireNonNull(deleteListener);
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                    Context context = AnalyzeHost.state.context;
                    // Toast duration 1 is Toast.LENGTH_LONG. The message is filled with the counts
                    // of deleted and failed paths, for example 3 and 1.
                    Toast.makeText(context, context.getString(R.string.fa_delete_complete_msg, Integer.valueOf(deletedPaths.size()), Integer.valueOf(failedPaths.size())), 1).show();
                    // The result's paths and entries lists are treated as parallel: removing a
                    // deleted path at index i also removes entries[i]. For paths [a, b, c],
                    // entries [A, B, C] and deleted [b], index 1 is removed from both, leaving [a,
                    // c] and [A, C].
                    if (LargeFileFloatingView.getResult(deleteListener.fragment.floatingView) != null && LargeFileFloatingView.getResult(deleteListener.fragment.floatingView).paths != null) {
                        List<String> paths = LargeFileFloatingView.getResult(deleteListener.fragment.floatingView).paths;
                        for (String path : deletedPaths) {
                            int indexOf = paths.indexOf(path);
                            if (indexOf >= 0 && indexOf < paths.size()) {
                                paths.remove(indexOf);
                                List<FileEntry> entries = LargeFileFloatingView.getResult(deleteListener.fragment.floatingView).entries;
                                // Checked separately because entries may be shorter than paths; a
                                // removed path with no matching entry leaves entries unchanged.
                                if (indexOf < entries.size()) {
                                    entries.remove(indexOf).resetSize(0L, true);
                                }
                            }
                        }
                        if (LargeFileFloatingView.getResult(deleteListener.fragment.floatingView).entries.isEmpty()) {
                            // Visibility 0 is View.VISIBLE and 8 is View.GONE, so once no entries
                            // remain the empty marker is shown and the list is hidden.
                            deleteListener.fragment.floatingView.findViewById(R.id.empty_file).setVisibility(0);
                            deleteListener.fragment.floatingView.findViewById(R.id.recyclerview).setVisibility(8);
                        }
                    }
                    // Runs even when there was no result: after every delete the selection is
                    // cleared and the adapter and views are refreshed.
                    deleteListener.fragment.floatingView.selection.clear();
                    deleteListener.fragment.floatingView.adapter.a.b();
                    deleteListener.fragment.floatingView.updateSelectionState();
                    deleteListener.fragment.floatingView.refreshViews();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only lets the compiler treat this branch as
            // ending the method.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Carries out one of two background jobs, chosen by which constructor built it: one upload attempt
 * for an event target, or turning a cloud path at a given depth into a document that is handed to
 * the path indicator. In upload mode, the owner's guard first runs a store section; connectivity
 * then decides between uploading now and a RetryTask that schedules the next attempt. A
 * GuardException schedules that attempt directly, and the done callback runs in every case. In
 * path mode, the built document is posted as a DispatchRunnable, so the indicator reacts to it as
 * a separate task.
 */
package app.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.components.SectionTask;
import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;
import app.model.DocumentUris;
import app.sync.GuardException;
import app.transport.EventTarget;
import app.util.FileUtils;

import com.velvonor.file.explorer.provider.CloudStorageProvider;
import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;

/**
 * Runs either an upload attempt for a target, or resolves a cloud path into a
 * document for the path indicator.
 */
public final class ActionRunnable implements Runnable {

    /**
     * Mode values are set only by the two constructors, and run() treats every value other than
     * UPLOAD_ATTEMPT as a path request.
     */
    private static final int UPLOAD_ATTEMPT = 0;
    private static final int OPEN_PATH_DOCUMENT = 1;

    /**
     * The shared fields change meaning with the mode: owner is the uploader or the indicator view,
     * depth is the attempt count or path depth, target is the event target or cloud root, and
     * extra is the done callback or the raw path.
     */
    public final int mode;
    public final Object owner;
    public final int depth;
    public final Object target;
    public final Object extra;

    @Override
    public void run() {
        switch (this.mode) {
            case UPLOAD_ATTEMPT -> {
                EventUploader schedulerManager = (EventUploader) owner;
                EventTarget entry = (EventTarget) this.target;
                int attemptCount = this.depth;
                Runnable doneCallback = (Runnable) this.extra;
                try {
                    // The store section runs inside the guard before the network check; if the
                    // guard throws, neither the upload nor the retry happens and the catch
                    // reschedules instead.
                    schedulerManager.guard.runCritical(new SectionTask(schedulerManager.eventStore, 1));

                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) schedulerManager.context
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // A missing active network counts as offline, the same as one that is not
                    // connected.
                    boolean online = activeNetworkInfo != null && activeNetworkInfo.isConnected();

                    if (!online) {
                        // When offline, the retry is scheduled through the guard with the attempt
                        // count raised by one, so attempt 2 is scheduled as 3.
                        schedulerManager.guard.runCritical(new RetryTask(schedulerManager, entry, attemptCount));
                    } else {
                        schedulerManager.upload(entry, attemptCount);
                    }
                } catch (GuardException e) {
                    // A GuardException from any step above lands here and schedules the next
                    // attempt with the count plus one, without going through the guard.
                    schedulerManager.workScheduler.schedule(entry, attemptCount + 1);
                } finally {
                    // The callback runs on every path, including after a caught or uncaught
                    // exception, so the caller always learns that the attempt ended.
                    doneCallback.run();
                }
            }
            default -> {
                PathIndicatorView piv = (PathIndicatorView) owner;
                int cloudPathDepth = this.depth;
                CloudStorageProvider.CloudRoot authEntry = (CloudStorageProvider.CloudRoot) this.target;
                String cloudPath = (String) this.extra;
                //path from CloudStorageProvider
                DocumentInfo file;
                // Depth 0 opens the provider's root document and depth 1 opens the top of this
                // root; neither of these cases uses the path string.
                if (cloudPathDepth == 0) {
                    file = DocumentInfo.fromUri(DocumentUris.buildDocumentUri(
                            "com.velvonor.file.explorer.cloudstorage.documents", "root"));
                } else if (cloudPathDepth == 1) {
                    file = DocumentInfo.fromUri(DocumentUris.buildDocumentUri(
                            "com.velvonor.file.explorer.cloudstorage.documents", authEntry.rootId + ":/"));
                } else {
                    String relPath = FileUtils.normalizePath(cloudPath);
                    // Drops everything up to and including the second slash: for a normalized
                    // "/acct/docs/a.txt" the slashes at 0 and 5 leave "docs/a.txt". With fewer
                    // than two slashes, indexOf yields -1 and the whole string is kept.
                    relPath = relPath.substring(relPath.indexOf("/", relPath.indexOf("/") + 1) + 1);
                    file = DocumentInfo.fromUri(DocumentUris.buildDocumentUri(
                            "com.velvonor.file.explorer.cloudstorage.documents", authEntry.rootId + ":" + relPath));
                }
                // The dispatch case checks this document for null, showing a toast, so the view is
                // reached by posting rather than by a direct call.
                BackgroundExecutor.post(new DispatchRunnable(piv, file, DispatchRunnable.PATHINDICATOR_OPEN_PATH));
            }
        }
    }

    public ActionRunnable(PathIndicatorView piv, int cloudPathDepth, CloudStorageProvider.CloudRoot authEntry,
                          String cloudPath) {
        this.mode = OPEN_PATH_DOCUMENT;
        this.owner = piv;
        this.depth = cloudPathDepth;
        this.target = authEntry;
        this.extra = cloudPath;
    }

    public ActionRunnable(EventUploader schedulerManager, EventTarget entry, int attemptCount, Runnable doneCallback) {
        this.mode = UPLOAD_ATTEMPT;
        this.owner = schedulerManager;
        this.target = entry;
        this.depth = attemptCount;
        this.extra = doneCallback;
    }
}

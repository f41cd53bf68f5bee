/*
 * Copies or moves a list of sources into a target directory as a BackgroundTask. The constructor
 * builds the progress labels, including a task name and from and to paths that end in "/", and
 * attaches a ProgressListener with a TaskNotification. doInBackground checks that the target
 * supports create and that no directory source contains the target. It then takes totals from a
 * SizeCalculator, which is the CopyScheduler when one is given and direct counting otherwise, and
 * moves or copies each source through DocumentOps. The result is true when failedList stays empty
 * and null on cancellation or any failure. The finally block always publishes status 2, calls
 * onFinished and clears CURRENT.
 */
package app.task;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import app.callbacks.DispatchCallback;
import app.info.AppInfoUtils;
import app.os.CancelChecker;
import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;
import model.DocumentOps;
import util.FileUtils;
import app.progress.ProgressInfo;
import app.util3.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A background task that copies or moves documents into a target directory,
 * publishing its progress while it runs.
 */
public class CopyTask extends BackgroundTask {
    /**
     * Set on the task's thread for the length of doInBackground and removed in its finally block,
     * so code on that thread can find the running task.
     */
    public static final ThreadLocal<CopyTask> CURRENT = new ThreadLocal<CopyTask>();

    // Progress of the whole operation, published while the task runs
    public final ProgressInfo progress = new ProgressInfo();
    public final SizeCalculator calculator;
    public final String actionLabel;
    public final String summary;
    public static class TaskParams {
        public final DocumentInfo target;
        public final List<DocumentInfo> sources;
        public final boolean cut;
        /**
         * Mutable and false by default; ResultRunnable reads it to pick the success message.
         */
        public boolean backupApps = false;
        public final CopyScheduler scheduler;

        public TaskParams(DocumentInfo target, List<DocumentInfo> sources, boolean cut, CopyScheduler scheduler) {
            this.target = target;
            this.sources = sources;
            this.cut = cut;
            this.scheduler = scheduler;
        }
    }


    public CopyTask(TaskParams p) {
        super(p);

        ProgressInfo info;
        CopyScheduler scheduler = p.scheduler;
        if (scheduler != null) {
            calculator = scheduler;
        } else {
            calculator = new SizeCalculator.DefaultSizeCalculator();
        }

        // Names of the first three sources are joined, and a fourth triggers " ... ": sources a,
        // b, c, d, e give "a, b, c,  ... ", while exactly three give "a, b, c". An empty list
        // makes the substring call throw StringIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        for (DocumentInfo source : p.sources) {
            if (idx++ == 3) {
                sb.append(" ... ").append(", ");
                break;
            }
            sb.append(source.displayName).append(", ");
        }
        info = this.progress;
        info.taskName = sb.substring(0, sb.length() - 2);

        // The from path is the parent of the first source only, using displayPath when that gives
        // a non-empty parent and path otherwise.
        DocumentInfo firstSource = ((TaskParams) this.params).sources.get(0);

        // Adjust the source path to make sure it has the "/" at the end
        info = this.progress;
        info.from = app.util.FileUtils.getParentPath(firstSource.displayPath);
        if (TextUtils.isEmpty(info.from)) {
            info.from = app.util.FileUtils.getParentPath(firstSource.path);
        }
        // A null parent is recorded through ViewUtils.recordFirebaseException with both paths in
        // the message and then thrown.
        if (info.from == null) {
            NullPointerException e = new NullPointerException(AppInfoUtils.appendTwoAndGet(
                AppInfoUtils.newBuilderWith("from=").append(firstSource.displayPath).append("["), firstSource.path, "]"));
            ViewUtils.recordFirebaseException(e);
            throw e;
        }
        // Example: "/sdcard/Download" becomes "/sdcard/Download/".
        if (!info.from.endsWith("/")) {
            info.from = AppInfoUtils.appendTwoAndGet(new StringBuilder(), info.from, "/");
        }

        // Adjust the destination path to make sure it has the "/" at the end
        info = this.progress;
        info.to = ((TaskParams) this.params).target.displayPath;
        if (TextUtils.isEmpty(info.to)) {
            info.to = ((TaskParams) this.params).target.path;
        }
        if (!info.to.endsWith("/")) {
            info.to = AppInfoUtils.appendTwoAndGet(new StringBuilder(), info.to, "/");
        }

        if (((TaskParams) this.params).cut) {
            this.actionLabel = FileApp.instance.getString(R.string.action_cut);
            this.summary = FileApp.instance.getString(R.string.cut_to, this.progress.to);
        } else {
            this.actionLabel = FileApp.instance.getString(R.string.action_copy);
            this.summary = FileApp.instance.getString(R.string.copy_to, this.progress.to);
        }

        ProgressListener listener = new ProgressListener();
        listener.task = this;
        this.observer = listener;
        listener.cut = ((TaskParams) this.params).cut;
        listener.actionLabel = this.actionLabel;
        // The notification is tied to this task's taskId and shows the cut or copy summary.
        listener.notification = new TaskNotification(listener.task.taskId, this.summary);
    }

    @Override
    public Object doInBackground() throws Throwable {
        ContentResolver cr;

        CURRENT.set(this);
        try {
            ProgressObserver<ProgressInfo, Boolean> observer = this.observer;
            if (observer != null) {
                ProgressListener listener = (ProgressListener) observer;
                // startTime is stamped before the runnable is posted, so the runnable already sees
                // it.
                listener.startTime = System.currentTimeMillis();
                BackgroundExecutor.post(new ProgressRunnable(listener, 1));
            }

            cr = FileApp.getResolver();
            DocumentInfo dstDir = ((TaskParams) this.params).target;

            Objects.toString(Thread.currentThread());

            if (!dstDir.isCreateSupported()) {
                throw new IllegalArgumentException("the target[" + dstDir.derivedUri + "] not support op[create]");
            }

            // All counters are reset and status 0 is published before the size scan begins.
            ProgressInfo info = this.progress;
            info.totalProgress = 0L;
            info.totalLength = 0L;
            info.totalCount = 0;
            info.currentProgress = 0L;
            info.currentCount = 0;
            info.currentLength = 0L;
            info.currentName = null;
            info.status = 0;
            publishProgress(info);
            for (DocumentInfo src : ((TaskParams) params).sources) {
                if (TextUtils.equals(src.authority, ((TaskParams) params).target.authority) && src.isDirectory()) {
                    String targetPath = ((TaskParams) params).target.path;
                    // The trailing slash stops sibling names from matching. Source "/a/b" with
                    // target "/a/b/c" is rejected because "/a/b/" is a prefix, but source "/a/bc"
                    // with target "/a/bcd" is allowed because "/a/bc/" is not.
                    String srcDirPath = src.path.endsWith("/") ? src.path : src.path + "/";
                    boolean startsWith = targetPath.equals(src.path) || targetPath.startsWith(srcDirPath);
                    if (startsWith) {
                        throw new IllegalStateException("Can't be copied to a sub-directory");
                    }
                }
            }

            FileUtils.FilesAttr filesAttr = this.calculator.calculate(((TaskParams) params).sources, this.cancelSignal, new DispatchCallback(this, 15));
            // A null from the calculator, which happens on cancellation or an interrupted wait,
            // aborts the task with this exception.
            if (filesAttr == null) {
                throw new RuntimeException("get files attr failed");
            }
            // totalCount counts directories as well as files.
            info.totalCount = filesAttr.fileCount + filesAttr.dirCount;
            info.totalLength = filesAttr.totalLength;
            info.status = 1;
            List<DocumentInfo> failedList = new ArrayList<>();
            for (DocumentInfo src : ((TaskParams) params).sources) {
                // Cancellation is checked before each source; sources already moved or copied stay
                // where they are.
                if (isCancelled()) {
                    return null;
                }
                // Sources that cannot be moved, or whose move returns no Uri, are recorded as
                // failed; continue keeps the copy path from running for cut tasks.
                if (((TaskParams) params).cut) {
                    if (!src.isMoveSupported()) {
                        failedList.add(src);
                        src.toString();
                    } else {
                        Uri uri = DocumentOps.moveDocument(
                            cr, src.derivedUri, null, dstDir.derivedUri);
                        if (uri == null) {
                            failedList.add(src);
                        }
                    }
                    continue;
                }
                // Sources that do not support copy are skipped without being added to failedList.
                if (!src.isCopySupported()) {
                    src.toString();
                    continue;
                }
                Uri uri = DocumentOps.copyDocument(cr,
                    src.derivedUri, dstDir.derivedUri);
                if (uri == null) {
                    failedList.add(src);
                }
            }
            // Any failed source turns the result into null instead of true.
            if (!failedList.isEmpty()) return null;

            return true;
        } finally {
            // Runs on success, failure and cancellation alike, so the final status is always
            // published and CURRENT is always cleared.
            ProgressInfo info = this.progress;
            info.status = 2;
            publishProgress(info);
            onFinished();
            CURRENT.remove();
        }
    }

    @Override
    public String getTitle() {
        return actionLabel;
    }

    public interface SizeCalculator {
        FileUtils.FilesAttr calculate(List<DocumentInfo> files, CancelChecker cl, FileUtils.FilesAttrListener lsn);

        class DefaultSizeCalculator implements SizeCalculator {
            @Override
            public FileUtils.FilesAttr calculate(List<DocumentInfo> files, CancelChecker cl, FileUtils.FilesAttrListener il) {

                return FileUtils.countFilesAndSize(files, cl, il);
            }
        }
    }
}

/*
 * Computes file counts and total sizes for documents, answering each item from cached per-document
 * results, from a job already running for that document, or by counting it directly. submit queues
 * per-document CopyJobs that a single worker on BackgroundExecutor.executor drains. jobListener
 * records the job being run and stores each finished result in results, keyed by document id.
 * calculate first cancels matching queued jobs, then waits on a matching running job, and clears
 * the cache after a successful count.
 */
package app.task;

import android.os.Handler;

import app.os.CancelChecker;
import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;
import util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CopyScheduler implements CopyTask.SizeCalculator {
  /**
   * Held only by cancelFor while it scans the queue.
   */
  public final Object lock = new Object();
  /**
   * Every job compares equal, so the order in which poll hands out jobs is left to the heap.
   */
  public final PriorityBlockingQueue<CopyJob> queue = new PriorityBlockingQueue<>(1, new Comparator<CopyJob>() {
    @Override
    public int compare(CopyJob o1, CopyJob o2) {
    return 0;
  }});
  /**
   * Written from the worker thread through jobListener and read and cleared by calculate, so it is
   * wrapped as a synchronized map.
   */
  public final Map<String, FileUtils.FilesAttr> results = Collections.synchronizedMap(new HashMap<String, FileUtils.FilesAttr>());
  public final CopyJob.JobListener jobListener = new CopyJob.JobListener() {
    @Override
    public void onStart(CopyJob job) {
      runningJob = job;
    }

    @Override
    public void onFinish(CopyJob job) {
      results.put(job.source.documentId, job.result);
    }

    @Override
    public void onUpdate(FileUtils.FilesAttr attr) {}
  };

  public final AtomicBoolean started = new AtomicBoolean(false);
  public volatile CopyJob runningJob;

  @Override
  public FileUtils.FilesAttr calculate(List<DocumentInfo> items, CancelChecker cl, final FileUtils.FilesAttrListener listener) {
    // Passing false leaves the running job alone so it can be waited on; only queued jobs still in
    // state 0 are cancelled.
    cancelFor(items, false);
    List<DocumentInfo> pending = new ArrayList<>();
    final FileUtils.FilesAttr result = new FileUtils.FilesAttr();
    CopyJob waitJob = null;

    // Example: for items A, B and C, with A cached and B running, result takes A's totals, waitJob
    // becomes B's job and pending is [C].
    for (DocumentInfo src : items) {
      FileUtils.FilesAttr cached = results.get(src.documentId);
      if (cached != null) {
        result.add(cached);
        continue;
      }
      CopyJob current = runningJob;
      if (current == null || !src.documentId.equals(current.source.documentId)) {
        pending.add(src);
      } else {
        waitJob = current;
      }
    }
    result.toString();
    // The caller hears the cached totals before any waiting or counting starts.
    listener.onUpdate(result);

    // The running job for a requested item is waited for instead of restarted, and its progress is
    // forwarded to the caller meanwhile.
    if (waitJob != null && !cl.isCanceled()) {
      final String docId = waitJob.source.documentId;
      final CountDownLatch latch = new CountDownLatch(1);
      final CopyJob job = waitJob;

      // If the job has already finished or been cancelled, addListener calls onFinish at once, so
      // the latch is released and await returns immediately.
      job.addListener(new CopyJob.JobListener() {
        @Override
        public void onUpdate(FileUtils.FilesAttr attr) {
          if (listener != null) {
            listener.onUpdate(attr);
          }
        }

        @Override
        public void onFinish(CopyJob job) {
          latch.countDown();
        }

        @Override
        public void onStart(CopyJob job) {

        }
      });

      try {
        latch.await();
        // A job that ended with no result sends its document back to pending, so it is counted
        // again below.
        if (job.result != null) {
          result.add(job.result);
        } else {
          pending.add(job.source);
        }
      } catch (InterruptedException e) {
        // The interrupt flag is restored and null returned; CopyTask treats null as a failed size
        // calculation.
        Thread.currentThread().interrupt();
        return null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (cl.isCanceled()) return null;

    final FileUtils.FilesAttr itemsAttr = FileUtils.countFilesAndSize(pending, cl, new FileUtils.FilesAttrListener() {
      @Override
      public void onUpdate(FileUtils.FilesAttr attr) {
        if(listener != null) {
          // Each progress report copies result's three counts and then adds the chunk, so the
          // caller sees the totals so far rather than only the direct count.
          final FileUtils.FilesAttr chunkAttr = new FileUtils.FilesAttr();
          chunkAttr.fileCount = result.fileCount;
          chunkAttr.dirCount = result.dirCount;
          chunkAttr.totalLength = result.totalLength;
          chunkAttr.add(attr);

          listener.onUpdate(chunkAttr);
        }
      }
    });
    if (itemsAttr != null) {
      result.add(itemsAttr);
      // The cache is emptied after every successful calculation, so cached results serve only the
      // calls that come before it.
      results.clear();
      result.toString();
      return result;
    }

    // Null whenever countFilesAndSize gives null.
    return null;
  }

  public final void cancelFor(final List<DocumentInfo> items, boolean cancelJob) {
    Set<String> docIds = new HashSet<>();
    for (DocumentInfo item : items) {
      docIds.add(item.documentId);
    }
    // Listeners are cleared before cancelling, so the cancelled job sends them no further
    // callbacks and jobListener stores no result for it.
    if (cancelJob) {
      if (runningJob != null && docIds.contains(runningJob.source.documentId)) {
        CopyJob job = runningJob;
        String runId = job.source.documentId;
        job.listeners.clear();
        job.cancelSignal.cancel();
      }
    }

    synchronized (lock) {
      // Cancelled jobs stay in the queue; the worker drops them when it polls them.
      for (CopyJob m : queue) {
        if (docIds.contains(m.source.documentId) && m.state == 0) {
          String jobId = m.source.documentId;
          m.listeners.clear();
          m.cancelSignal.cancel();
        }
      }
    }
  }

  public void submit(DocumentInfo doc) {
    CopyJob job = new CopyJob(doc);
    job.addListener(jobListener);
    // The queue is unbounded, so put never blocks.
    queue.put(job);

    // A submit starts the worker when none runs; a rejected start is ignored and started stays true.
    if (started.compareAndSet(false, true)) {
      // The worker counts the queued jobs one after another until the queue is empty.
      Runnable workerRunnable = () -> {
        while (true) {
          CopyJob next = queue.poll();
          if (next == null) {
            started.set(false);
            // A job submitted after the poll but before the flag dropped is taken here.
            if (queue.isEmpty() || !started.compareAndSet(false, true)) return;
            continue;
          }
          // Jobs run one at a time on the worker thread, and those cancelled while queued are
          // skipped.
          if (!next.isCancelled()) next.run();
        }
      };
      Handler handler = BackgroundExecutor.handler;
      try {
        BackgroundExecutor.executor.execute(workerRunnable);
      } catch (RejectedExecutionException e) {
      }
    }
  }

  /**
   * Counts the files and size of one document and reports start, progress and finish to its
   * listeners.
   */
  public static class CopyJob implements Runnable {
    public FileUtils.FilesAttr result;
    public final List<JobListener> listeners = new CopyOnWriteArrayList<>();
    public final CancelChecker cancelSignal = new CancelChecker();
    public int state = 0;  // 0 = pending, 1 = running, 2 = finished
    public final DocumentInfo source;

    public CopyJob(DocumentInfo source) {
      this.source = source;
    }

    public boolean isCancelled() {
      return this.cancelSignal.isCanceled();
    }

    /**
     * Synchronized with the finishing block in run, so a listener is either added before the
     * onFinish loop or receives onFinish itself, and is never missed.
     */
    public synchronized void addListener(JobListener listener) {
      if (state != 2 && !isCancelled()) {
        listeners.add(listener);
      } else {
        listener.onFinish(this);
      }
    }

    @Override public void run() {
      String source_docId = source.documentId;
      // onStart fires before state becomes 1; listeners added after this point do not get it.
      for (JobListener l : listeners) l.onStart(this);

      // count files and size, then notify the result
      state = 1;
      // CopyOnWriteArrayList lets addListener add listeners while this progress loop iterates.
      result = FileUtils.countFilesAndSize(Collections.singletonList(source), cancelSignal, attr -> {
        for (JobListener l : listeners) l.onUpdate(attr);
      });
      synchronized (this) {
        state = 2;

        for (JobListener l : listeners) l.onFinish(this);
        // After clearing, any later addListener sees state 2 and calls onFinish directly.
        listeners.clear();
      }

      String source_docId2 = source.documentId;
    }

    public interface JobListener extends FileUtils.FilesAttrListener {
      void onStart(CopyJob job);
      void onFinish(CopyJob job);
    }
  }
}

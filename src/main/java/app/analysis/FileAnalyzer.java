/*
 * Base class for an analyzer that walks a directory tree. Subclasses implement startAnalysis and
 * cancel. The public collector fields hold the per-category results that a walk fills in, and the
 * cancelled flag lets a running walk stop before it publishes them. mainHandler posts work to the
 * Android main thread, so results built on a background walk can reach the UI.
 */
package app.analysis;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.analyze2.AnalysisState;
import app.analyze2.AnalyzeOverview;
import app.analyze2.DuplicateFinder;
import app.analyze2.FileCollector;
import app.analyze2.FileGroups;
import app.analyze2.ProgressStats;
import app.analyze2.SizeCollector;

public abstract class FileAnalyzer {

    public ResultCallback callback;
    public FileGroups scanner = new FileGroups();
    public SizeCollector sizeStats = new SizeCollector();
    public DuplicateFinder fileGroups = new DuplicateFinder();
    public AnalyzeOverview grouper = new AnalyzeOverview();
    public FileCollector hashStats = new FileCollector();
    public ProgressStats sorter = new ProgressStats();
    public JunkGroup junkGroup = new JunkGroup();
    /**
     * cancel() in a subclass sets this flag, and RepeatFileAnalyzer reads it after the walk to
     * skip publishing results.
     */
    public boolean cancelled = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void startAnalysis(String path, AnalysisListener listener);

    public abstract void cancel();

    /**
     * RepeatFileAnalyzer only checks this for null: with no callback set, it builds no result
     * state and runs no duplicate search.
     */
    public interface ResultCallback {
        void onResult(AnalysisState state);
    }

    /** Paths of the redundant files the walk found. */
    public static class JunkGroup {
        public final List<String> emptyFolders = new ArrayList<>();
        public final List<String> emptyFiles = new ArrayList<>();
        public final List<String> logFiles = new ArrayList<>();
        public final List<String> tempFiles = new ArrayList<>();
        /** Bytes of the log and temp files. */
        public long totalSize;
    }

    /**
     * Has no methods. RepeatFileAnalyzer casts the listener it receives to DispatchCallback to
     * reach the owning analyzer.
     */
    public interface AnalysisListener {

    }
}

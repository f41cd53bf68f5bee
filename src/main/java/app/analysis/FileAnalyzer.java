package app.analysis;

import android.os.Handler;
import android.os.Looper;

import app.analyze2.AnalysisState;
import app.analyze2.AnalyzeOverview;
import app.analyze2.DuplicateFinder;
import app.analyze2.FileCollector;
import app.analyze2.FileGroups;
import app.analyze2.ProgressStats;
import app.analyze2.SizeCollector;

/**
 * Holds the collectors filled during one scan, plus the cancelled flag subclasses check between
 * phases.
 */
public abstract class FileAnalyzer {

    public ResultCallback callback;
    public FileGroups scanner = new FileGroups();
    public SizeCollector sizeStats = new SizeCollector();
    public DuplicateFinder fileGroups = new DuplicateFinder();
    public AnalyzeOverview grouper = new AnalyzeOverview();
    public FileCollector hashStats = new FileCollector();
    public ProgressStats sorter = new ProgressStats();
    public boolean cancelled = false;
    /**
     * Results are posted through this handler so they reach the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void startAnalysis(String path, AnalysisListener listener);

    public abstract void cancel();

    public interface ResultCallback {
        void onResult(AnalysisState state);
    }

    public interface AnalysisListener {

    }
}

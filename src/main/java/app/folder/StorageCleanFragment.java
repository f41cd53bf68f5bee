package app.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.clean.CleanItem;
import app.clean.CleanResultAdapter;
import app.cleaner.CacheScanner;
import app.cleaner.CacheScanner2;
import app.cleaner.JunkScanner;
import app.files.FileUtils;
import app.ui.ContentBaseFragment;
import app.ui.actions.ViewActionClickListener;

import com.airbnb.lottie.LottieAnimationView;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

import model.ScreenEntry;

/**
 * Junk-clean page. The scanners run in the background (ScanStartTask), their items are grouped into
 * a checkable list (JunkResultUpdater), and the clean button deletes the checked ones
 * (ViewActionClickListener 6, CleanerTask).
 */
public class StorageCleanFragment extends ContentBaseFragment {
    public static final int DEFAULT_FLAGS = 0;

    /** Run in parallel by ScanStartTask; each adds its items and total under the items lock. */
    public final List<CacheScanner2> scanners = new ArrayList<>();
    /** Group rows, each followed by its children while expanded. */
    public final List<CleanItem> items = new ArrayList<>();

    public RecyclerView recyclerView;
    public CleanResultAdapter adapter;
    public View scanningLayout;
    public View scanResultLayout;
    public View cleaningLayout;
    public ViewGroup adContainer;
    public LottieAnimationView lottieCleaning;
    public LottieAnimationView lottieFinish;
    public LottieAnimationView lottieEmpty;
    public TextView tvCleaning;
    public TextView tvCleaned;
    public TextView tvCleanTips;
    public TextView tvResultTitleSize;
    public TextView tvConfirmButton;
    /** Live sizes per category while scanning, and their progress bars. */
    public TextView appCacheSizeText;
    public TextView apkFileSizeText;
    public TextView logFileSizeText;
    public TextView tempFileSizeText;
    public TextView emptyFolderSizeText;
    public ProgressBar appCacheProgress;
    public ProgressBar junkProgress;

    /**
     * Opens the clean screen as a single page of DocumentsActivity; an open one is selected again.
     */
    public static final class CleanScreenLauncher {
        public static void open(DocumentsActivity activity) {
            activity.openScreen(new ScreenEntry(StorageCleanFragment.class.getName(),
                    activity.getString(R.string.clean), true));
        }
    }

    /** Skipped once the page is gone, so a late scan callback writes no view. */
    public void setSizeText(TextView textView, long size) {
        if (isStateInvalid() || textView == null) return;
        textView.setText(FileUtils.formatSize(size));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App caches first, then one walk of the storage for the other categories. Each scan
        // resets its labels on start, updates them as sizes come in and hides its progress bar
        // when it ends.
        CacheScanner cacheScanner = new CacheScanner();
        cacheScanner.listener = new CacheScanner2.ScanListener() {
            @Override
            public void onStart() {
                setSizeText(appCacheSizeText, 0);
            }

            @Override
            public void onProgress(long totalSize, Object item) {
                setSizeText(appCacheSizeText, totalSize);
            }

            @Override
            public void onFinish() {
                if (appCacheProgress != null) appCacheProgress.setVisibility(View.INVISIBLE);
            }
        };
        scanners.add(cacheScanner);

        JunkScanner junkScanner = new JunkScanner();
        junkScanner.listener = new CacheScanner2.ScanListener() {
            @Override
            public void onStart() {
                setSizeText(apkFileSizeText, 0);
                setSizeText(emptyFolderSizeText, 0);
                setSizeText(logFileSizeText, 0);
                setSizeText(tempFileSizeText, 0);
            }

            @Override
            public void onProgress(long totalSize, Object rule) {
                // The rule that matched tells the category; its own size is that category's total.
                if (rule instanceof JunkScanner.ApkRule) {
                    setSizeText(apkFileSizeText, ((JunkScanner.ApkRule) rule).size);
                } else if (rule instanceof JunkScanner.EmptyDirRule) {
                    setSizeText(emptyFolderSizeText, ((JunkScanner.EmptyDirRule) rule).size);
                } else if (rule instanceof JunkScanner.LogFileRule) {
                    setSizeText(logFileSizeText, ((JunkScanner.LogFileRule) rule).size);
                } else if (rule instanceof JunkScanner.TempFileRule) {
                    setSizeText(tempFileSizeText, ((JunkScanner.TempFileRule) rule).size);
                }
            }

            @Override
            public void onFinish() {
                if (junkProgress != null) junkProgress.setVisibility(View.INVISIBLE);
            }
        };
        scanners.add(junkScanner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storage_clean, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        scanResultLayout = view.findViewById(R.id.scan_result_layout);
        scanningLayout = view.findViewById(R.id.scanning_layout);
        cleaningLayout = view.findViewById(R.id.clean_layout);
        tvResultTitleSize = view.findViewById(R.id.tv_result_title_size);
        tvCleaning = view.findViewById(R.id.tv_cleaning);
        tvCleaned = view.findViewById(R.id.tv_cleaned);
        tvCleanTips = view.findViewById(R.id.clean_tips);
        lottieCleaning = view.findViewById(R.id.lottie_animation_cleaning);
        lottieFinish = view.findViewById(R.id.lottie_animation_finish);
        lottieEmpty = view.findViewById(R.id.empty_animation);
        adContainer = view.findViewById(R.id.ad_container);
        tvConfirmButton = view.findViewById(R.id.confirm_button);
        appCacheSizeText = view.findViewById(R.id.tv_size_app_cache);
        apkFileSizeText = view.findViewById(R.id.tv_size_apk_file);
        logFileSizeText = view.findViewById(R.id.tv_size_log_file);
        tempFileSizeText = view.findViewById(R.id.tv_size_temp_file);
        emptyFolderSizeText = view.findViewById(R.id.tv_size_empty_folder);
        appCacheProgress = view.findViewById(R.id.progress_app_cache);
        junkProgress = view.findViewById(R.id.progress_junk);
        tvConfirmButton.setOnClickListener(new ViewActionClickListener(this, 6));

        View closeBtn = view.findViewById(R.id.btn_close);
        // The close button is shown only when the page sits inside DocumentsActivity.
        closeBtn.setVisibility(requireActivity() instanceof DocumentsActivity ? View.VISIBLE : View.GONE);
        closeBtn.setOnClickListener(new CloseClickListener(this, 1));

        new Thread(new ScanStartTask(this, 0)).start();
    }
}

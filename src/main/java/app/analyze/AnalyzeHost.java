/*
 * Keeps shared settings for the analyzer screens in one static AnalyzeState: context, task
 * executor, ad data source, selection and a ThemeProvider whose callbacks let the host react to
 * screen events. state must be assigned before any helper here runs, because each one dereferences
 * it. The default ThemeProvider ignores every event, returns the DayNight theme and the default
 * chart theme, reports no ad and no placeholder, and says it is enabled.
 */
package app.analyze;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.velvonor.file.explorer.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AdItem;
import app.theme.ChartTheme;

public class AnalyzeHost {
    public interface AnalyzeToken {
    }

    public interface TaskExecutor {
        void execute(Runnable r);
    }

    public interface AnalyzeObserver {

    }

    public interface ThemeProvider {
        int getThemeRes();

        ChartTheme getChartTheme();

        void onStart();

        void onStop();

        void onDestroy();

        void onResume();

        void onRefresh();

        void onPause();

        void onLargeFileOpen();

        void onClear();

        void onAdClosed();

        void onBindItem(ViewGroup container, int position);

        void onScanComplete();

        void onAttachAd(Context context, int width);

        Drawable getPlaceholder();

        boolean hasAd();

        void onAdAttached(ViewGroup container);

        boolean isEnabled();
    }

    public static class AnalyzeState {
        public Context context;
        public AnalyzeToken token;
        public TaskExecutor executor;
        public AnalyzeObserver observer;
        public AdItem dataSource;
        /** Set by a host that shows file details in its own dialog (DocumentDetailDialog). */
        public Object detailHandler;

        /**
         * Null unless a host sets it.
         */
        public int[] colors = null;
        /**
         * -1 means nothing is selected; AnalyzeFragment loads ad content only when this differs
         * from -1.
         */
        public int selectedIndex = -1;

        /**
         * Default provider used until a host replaces it; every event callback is empty.
         */
        public ThemeProvider theme = new ThemeProvider() {
            @Override
            public int getThemeRes() {
                return R.style.Theme_AppCompat_DayNight;
            }

            @Override
            public ChartTheme getChartTheme() {
                return ChartTheme.DEFAULT;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onLargeFileOpen() {
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onBindItem(ViewGroup container, int position) {

            }

            @Override
            public void onScanComplete() {

            }

            @Override
            public void onAttachAd(Context context, int width) {

            }

            @Override
            public Drawable getPlaceholder() {
                return null;
            }

            @Override
            public boolean hasAd() {
                return false;
            }

            @Override
            public void onAdAttached(ViewGroup container) {

            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        };
    }

    /**
     * Null until a host assigns it; every static helper below reads it.
     */
    public static AnalyzeState state;

    /**
     * Creates the executor on the first request and keeps it in state, so later calls share it.
     * Its pool of two threads is built on the first execute, not here.
     */
    public static TaskExecutor getTaskExecutor() {
        if (state.executor == null) {
            state.executor = new TaskExecutor() {
                public ExecutorService pool;

                @Override
                public void execute(Runnable r) {
                    if (pool == null) {
                        pool = Executors.newFixedThreadPool(2);
                    }
                    pool.execute(r);
                }
            };
        }
        return state.executor;
    }

    /**
     * Resolves a string resource through the stored context.
     */
    public static String getString(int res) {
        return state.context.getString(res);
    }

    public static ChartTheme getChartColors() {
        return state.theme.getChartTheme();
    }

}

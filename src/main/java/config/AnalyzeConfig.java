package config;

import android.content.Context;

/**
 * Settings of the storage analyzer, set once when the app starts.
 */
public final class AnalyzeConfig {
    public static Options options;

    public static final class Options {
        public final Context context;
        /** Category rows in display order (see CategoryItem.itemType). */
        public final int[] categoryTypes;

        public Options(Context context, int[] categoryTypes) {
            this.context = context;
            this.categoryTypes = categoryTypes;
        }
    }
}

package analysis;

import android.app.Activity;

import com.velvonor.file.explorer.R;

import adload.AdLoadParams;
import app.prefs.AppSettings;
import app.styling.StyleProvider;
import app.util3.ViewUtils;

/**
 * What the app analyzer (AppsAnalyzeActivity) asks of the app that hosts it: its styling and
 * theme, and the prompt (an ad) it may show when the page opens.
 */
public final class AnalyzerModule {
    public static Host host = new DefaultHost();

    private AnalyzerModule() {
    }

    public interface Host {
        StyleProvider getThemeHelper();

        int getThemeRes();

        void onActivityCreated(Activity activity);

        boolean shouldShowPrompt();

        void onPromptShown();

        AdLoadParams getPromptConfig();

        void onPageCreated();

        void handleMessage(String message);
    }

    /** This app as host: its own styling, no prompt, and the page's last run recorded. */
    public static class DefaultHost implements Host {
        @Override
        public StyleProvider getThemeHelper() {
            return ViewUtils.instance;
        }

        @Override
        public int getThemeRes() {
            return R.style.AppTheme;
        }

        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public boolean shouldShowPrompt() {
            return false;
        }

        @Override
        public void onPromptShown() {
        }

        @Override
        public AdLoadParams getPromptConfig() {
            return new AdLoadParams();
        }

        /** The boost screen suggests the app analysis again 30 minutes after this. */
        @Override
        public void onPageCreated() {
            AppSettings.setLongPref("last_appana_time", System.currentTimeMillis());
        }

        @Override
        public void handleMessage(String message) {
        }
    }
}

package unnamed;

import androidx.preference.Preference;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;

import fragment.DirectoryFragment;

/**
 * Hears a display preference of the settings (kind 15: the video progress switch): the change is
 * kept and the open folder pages of the main screen are drawn anew with it.
 */
public final class PreferenceActionListener implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PreferenceActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DocumentsActivity main = FileApp.findActivity(DocumentsActivity.class);
        if (main != null && main.tabManager != null) {
            main.tabManager.refreshFragment(DirectoryFragment.class);
        }
        return true;
    }
}

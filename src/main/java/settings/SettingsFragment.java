/*
 * Builds the settings screen from R.xml.pref_settings and removes the entries that this device or
 * build cannot use. It handles two actions itself: clearing saved default openers, and toggling
 * app security. The security toggle goes through the system credential prompt and is only flipped
 * in onActivityResult after the user confirms.
 */
package settings;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.RunnerDatabase;

import app.fileutil.PermissionList;
import app.prefs.PrefStore;
import app.ui.BasePreferenceFragment;

public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    public static final int UNSET_CODE = 0;
    public Preference securityPreference;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.pref_settings);

        // A TV has no theme style choice.
        if (FileApp.tvMode) {
            // findPreference returns null when a key is absent, so each removal is guarded and a
            // missing key is simply skipped.
            PreferenceGroup theme = findPreference("pref_theme");
            if (theme != null) {
                Preference style = findPreference("theme_style");
                if (style != null) {
                    theme.removePreference(style);
                }
            }
        }
        // The security section is removed on a TV or TV box, or when the device has no screen
        // lock. Otherwise this fragment hears the security_enable switch.
        if (FileApp.tvBox || FileApp.tvMode || !PermissionList.isSecuritySupported()) {
            Preference preference = findPreference("pref_security");
            if (preference != null) {
                getPreferenceScreen().removePreference(preference);
            }
        } else {
            // Kept in a field because onActivityResult flips this same switch after the credential
            // check.
            this.securityPreference = findPreference("security_enable");
            if (securityPreference != null) {
                securityPreference.setOnPreferenceChangeListener(this);
            }
        }

        Preference clearOpenType = findPreference("clear_default_file_runner_open");
        if (clearOpenType != null) {
            clearOpenType.setOnPreferenceClickListener(preference -> {
                // Clears the stored default runners and confirms with a short toast. Returning
                // true marks the click as handled.
                RunnerDatabase.clearDefaultRunners();
                Toast.makeText(requireContext(), R.string.default_runner_cleared, Toast.LENGTH_SHORT).show();
                return true;
            });
        }
        // A restricted build has no root access: root_mode goes first, then the whole
        // category_advanced group is removed from the screen.
        if (PermissionList.restrictedMode) {
            PreferenceGroup advanced = findPreference("category_advanced");
            if (advanced != null) {
                Preference preference = findPreference("root_mode");
                if (preference != null) {
                    advanced.removePreference(preference);
                }
                // The group is removed even when root_mode was not found in it.
                getPreferenceScreen().removePreference(advanced);
            }
        }
    }

    /**
     * The security switch flips only once the user has confirmed the device credential
     * (request 1212, see onActivityResult).
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each change attempt opens a fresh credential prompt titled with the app name.
        KeyguardManager keyguard = (KeyguardManager) requireContext().getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguard.createConfirmDeviceCredentialIntent(getString(R.string.app_name),
                getString(R.string.use_device_pattern_to_continue));
        // The intent is null when the device has no secure lock screen. Then no prompt opens and
        // the switch stays as it was.
        if (intent != null) {
            startActivityForResult(intent, 1212);
        }
        // Returning false rejects the change, so the switch is neither moved nor saved here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started in onPreferenceChange is handled here; other codes go only to
        // the super call.
        if (requestCode == 1212) {
            if (resultCode == Activity.RESULT_OK) {
                // The field is always set by the time this runs, because request 1212 is only
                // started from the listener attached to this preference.
                TwoStatePreference preference = (TwoStatePreference) securityPreference;
                // Flips the stored value. If security_enable is saved as false or is absent, the
                // switch becomes checked and setChecked saves true.
                preference.setChecked(!PrefStore.getBoolean("security_enable", false));
            }
        }
    }
}

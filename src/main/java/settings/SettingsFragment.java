package settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import app.bus.BusContext;
import app.fileutil.PermissionList;
import app.livedata.LiveDataObserver;
import app.prefinflate.PreferenceXmlInflater;
import app.prefs.AppSettings;
import app.ui.BasePreferenceFragment;

public class SettingsFragment extends BasePreferenceFragment implements Preference.d_2 {
    public static final int UNSET_CODE = 0;
    public BusContext securityHelper;
    public Preference securityPreference;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        PreferenceManager preferenceManager = this.m0;
        // This runs only after super.onCreate has set the manager; otherwise it fails immediately
        // with the message below.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        } else {
            Context context = B0();
            PreferenceScreen oldScreen = this.m0.g;
            // This flag stays true only while the XML is inflated and bound. It is reset once
            // pending edits are applied.
            preferenceManager.e = true;
            PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, preferenceManager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.pref_settings);

            Object result;
            try {
                result = inflater.inflate(parser, oldScreen);
            } finally {
                // The parser is closed even when inflation throws.
                parser.close();
            }

            PreferenceScreen screen = (PreferenceScreen) result;
            screen.z(preferenceManager);
            // A held editor's edits are committed with apply(), which writes asynchronously and
            // does not block the UI thread.
            SharedPreferences.Editor editor = preferenceManager.d;
            if (editor != null) {
                editor.apply();
            }

            preferenceManager.e = false;
            boolean result1 = false;
            PreferenceManager manager = this.m0;
            PreferenceGroup preferenceScreen = manager.g;
            // The old screen is replaced only when inflation returned a different one. The old
            // screen gets C() first, and the change is recorded.
            if (screen != preferenceScreen) {
                if (preferenceScreen != null) {
                    preferenceScreen.C();
                }

                manager.g = screen;
                result1 = true;
            }

            if (result1) {
                o0 = true;
                // Message 1 is queued at most once. It is skipped while one is pending, and it is
                // sent only when p0 is set.
                if (p0 && !r0.hasMessages(1)) {
                    r0.obtainMessage(1).sendToTarget();
                }
            }

            if (FileApp.y) {
                androidx.preference.PreferenceGroup theme = (PreferenceGroup) this.i("pref_theme");
                if (theme != null) {
                    androidx.preference.Preference style = this.i("theme_style");
                    if (style != null) {
                        com.velvonor.file.explorer.R(style);
                    }
                }
            }
            // The security section is removed when either FileApp flag is set or security is
            // unsupported. Otherwise this fragment is attached to the security_enable preference.
            if (FileApp.z || FileApp.y || !PermissionList.isSecuritySupported()) {
                Preference preference = this.i("pref_security");
                if (preference != null) {
                    this.m0.g.R(preference);
                }
            } else {
                this.securityHelper = new BusContext(this);
                this.securityPreference = this.i("security_enable");
                if (securityPreference != null) {
                    securityPreference.s = SettingsFragment.this;
                }
            }

            androidx.preference.Preference clearOpenType = this.i("clear_default_file_runner_open");
            if (clearOpenType != null) {
                clearOpenType.t = new LiveDataObserver(this, 18);
            }
            // With root enabled, root_mode is handled first. Then the whole category_advanced
            // group is removed from the screen.
            if (PermissionList.rootEnabled) {
                androidx.preference.PreferenceGroup advanced = (PreferenceGroup) this.i("category_advanced");
                if (advanced != null) {
                    androidx.preference.Preference preference = this.i("root_mode");
                    if (preference != null) {
                        com.velvonor.file.explorer.R(preference);
                    }
                }
                androidx.preference.Preference advancedPreference = this.i("category_advanced");
                if (advancedPreference != null) {
                    this.m0.g.R(advancedPreference);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1212 with RESULT_OK is handled. The switch is set to the inverse of the
        // stored security_enable value, which defaults to false.
        if (requestCode == 1212) {
            if (resultCode == Activity.RESULT_OK) {
                // This needs securityPreference to be found and to be a SwitchPreferenceCompat;
                // otherwise the cast or the call throws.
                TwoStatePreference preference = (SwitchPreferenceCompat) securityPreference;
                preference.O(!AppSettings.getBoolean("security_enable", false));
            }
        }
    }

    @Override
    public void l(Preference preference) {
        super.l(preference);
    }
}

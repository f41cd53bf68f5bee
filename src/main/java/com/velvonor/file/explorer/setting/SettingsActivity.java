/*
 * Hosts the preference pages in the activity's content view. Whenever a preference names a
 * fragment, it swaps that sub-page in and puts the swap on the back stack.
 */
package com.velvonor.file.explorer.setting;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.velvonor.file.explorer.R;

import app.ui.BaseActivity;
import settings.SettingsFragment;

/**
 * The settings screen (menu_settings): the preference page settings.SettingsFragment, whose
 * entries open the sub-pages (display, files task, media player) in its place; Back returns.
 */
public class SettingsActivity extends BaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_settings);
        enableHomeAsUp();
        // On recreation the fragment manager restores the current page itself; adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        // Returning false leaves a preference that names no fragment to its normal click handling.
        if (pref.getFragment() == null) {
            return false;
        }
        Fragment page = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), pref.getFragment());
        // The preference's extras become the sub-page's arguments. Adding the swap to the back
        // stack under the preference's key is what lets Back return to the previous page.
        page.setArguments(pref.getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, page)
                .addToBackStack(pref.getKey())
                .commit();
        return true;
    }
}

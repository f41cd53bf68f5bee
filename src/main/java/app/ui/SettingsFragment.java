/*
 * Settings page on BaseSettingsFragment that only adds a DEFAULT_MODE constant of 0.
 */
package app.ui;

import app.folder.BaseSettingsFragment;

public class SettingsFragment extends BaseSettingsFragment {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }
}

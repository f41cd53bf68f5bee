package com.velvonor.module.texteditor.ui.settings;

import android.os.Bundle;

import unnamed.SettingsContent;
import app.ui.BaseActivity;
import unnamed.ComposeHost;
import unnamed.ComposableContent;

public final class TextEditorSettingsActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsContent settingsContent = new SettingsContent(this, 1);
        // The screen is composed content, not an inflated layout.
        ComposeHost.setContent(this, new ComposableContent(settingsContent, 1068981519, true));
    }
}

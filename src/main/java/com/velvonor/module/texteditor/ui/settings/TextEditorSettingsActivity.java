/*
 * Shows the text editor settings screen by setting Compose content on the activity.
 */
package com.velvonor.module.texteditor.ui.settings;

import android.os.Bundle;

import unnamed.SettingsContent;
import app.ui.BaseActivity;
import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class TextEditorSettingsActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsContent settingsContent = new SettingsContent(this, 1);
        // The settings content is wrapped in a composable lambda; the null argument means no
        // parent composition is supplied.
        ComponentActivityKt.setContent(this, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambdaInstance(1068981519, true, settingsContent));
    }
}

/*
 * Shows a screen for the uri in the launching intent's data. If there is no uri, it shows an error
 * toast and closes. Otherwise it wraps the uri in a UriSource and passes it to the Compose content
 * set on this activity.
 */
package com.velvonor.file.explorer.apkx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velvonor.file.explorer.R;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;
import unnamed.Toaster;
import unnamed.UriSource;

public final class ApkxActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Finishing and returning here means no content is set and no UriSource is built for a
        // missing uri.
        if (uri == null) {
            Toaster.showToast(this, R.string.invalid_uri_source);
            finish();
            return;
        }
        UriSource source = new UriSource(uri, 0, (byte) 0);
        // Show the content built for the given uri
        ComponentActivityKt.setContent(this, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambdaInstance(1165628033, true, source));
    }
}

/*
 * Takes a URL from the launching intent's data, drops empty or unsupported ones, and hands the
 * decoded URL to DocumentsActivity as a download request before closing.
 */
package com.velvonor.file.explorer.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import android.text.TextUtils;

import app.ui.BaseActivity;

import wl.UrlUtils;

public final class DownloaderActivity extends BaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read url from intent data
        String url = getIntent().getDataString();
        if (url == null || TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Unsupported URLs get a short toast and nothing is forwarded.
        if (!UrlUtils.isSupportedUrl(url)) {
            Toast.makeText(this, R.string.unsupported_url, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Decoding comes after the support check, so isSupportedUrl sees the still-encoded string.
        url = Uri.decode(url);

        // open DocumentsActivity
        Intent intent = new Intent(this,DocumentsActivity.class);
        intent.setAction("com.velvonor.file.explorer.Action.Download");
        intent.putExtra("extra.url", url);
        startActivity(intent);
        // Finishing keeps this forwarding activity from remaining behind the opened screen.
        finish();
    }

}

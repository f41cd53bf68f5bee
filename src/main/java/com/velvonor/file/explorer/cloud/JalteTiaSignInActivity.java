/*
 * Runs a web sign-in for the cloud file system named by the cloud_fs extra. The provider's page
 * shows in a WebView in a transparent, centred window, with a spinner until the page has content.
 * When a navigation starts at a URL that isValidPath accepts, the query's code goes to
 * requestLogin on a background executor. On success the activity returns RESULT_OK with the file
 * system's authority under CloudConst.KEY_CLOUD_PATH; otherwise it just finishes.
 */
package com.velvonor.file.explorer.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import jaltetia.CloudFileSystem;
import jaltetia.JalteTiaRegistry;

import com.velvonor.file.explorer.R;

import styles.DimenUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import app.concurrent.BackgroundExecutor;

import app.ui.BaseActivity;

public class JalteTiaSignInActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    /** The sign-in page's client: it watches for the redirect and reports to its activity. */
    public static class SignInClient extends WebViewClient {
        public final JalteTiaSignInActivity activity;

        public SignInClient(JalteTiaSignInActivity activity) {
            this.activity = activity;
        }
    }

    public WebView webView;
    public ProgressBar progressBar;
    public CloudFileSystem jalteTia;

    /**
     * Sizes the WebView to its content. While getContentHeight is 0, it uses a 300px-high box four
     * fifths of the base width and checks again every 100 ms. Once there is content, it wraps the
     * height, caps the width and swaps the spinner for the page. In landscape the base is
     * DimenUtils.getScreenHeight, so a base of 1080 gives 864 px.
     */
    public final void updateWebViewSize() {
        int contentHeight = webView.getContentHeight();

        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        int screenWidth = DimenUtils.isLandscape(getResources()) ? DimenUtils.getScreenHeight(this)
                : DimenUtils.getScreenWidth(this);
        if (contentHeight != 0) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Math.min keeps the current width when the view is already narrower than the
            // four-fifths cap.
            lp.width = Math.min(webView.getWidth(), (int) (screenWidth * 4.0f / 5));
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        } else {
            lp.width = (int) (screenWidth * 4.0f / 5);
            lp.height = 300;
            webView.postDelayed(() -> {
                updateWebViewSize();
            }, 100);
        }
        webView.setLayoutParams(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String jalteTiaName = getIntent().getStringExtra("cloud_fs");
        // If the registry has no file system for this name, the activity closes before creating
        // any view.
        jalteTia = JalteTiaRegistry.getFileSystem(jalteTiaName);
        if (jalteTia == null) {
            finish();
            return;
        }

        try {
            // Catches Throwable because creating the WebView can fail with an Error, not only an
            // Exception, when no system WebView is available.
            webView = new WebView(this);
        } catch (Throwable e) {
            Toast.makeText(this, R.string.system_webview_not_installed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a transparent window and touches outside ignored, the activity behaves like a modal
        // dialog around the centred page.
        setFinishOnTouchOutside(false);

        setContentView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 300, Gravity.CENTER));

        progressBar = new ProgressBar(this);
        addContentView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // INVISIBLE rather than GONE, so the WebView keeps its layout and can load while the
        // spinner shows.
        webView.setVisibility(View.INVISIBLE);
        webView.setMinimumHeight(DimenUtils.dpToPx(100.0f, getResources()));

        webView.setWebViewClient(new SignInClient(this) {

            // Set once the redirect is seen, so later onPageFinished calls no longer resize the
            // view or swap the spinner away.
            boolean authHandled = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (authHandled)
                    return;
                webView.postDelayed(() -> {
                    updateWebViewSize();
                }, 100);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!jalteTia.isValidPath(url))
                    return;

                authHandled = true;
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);

                Map<String, String> result;

                Uri uri = Uri.parse(url);
                // Keeps one value per parameter name, the first one as getQueryParameter returns
                // it. A URL without a query gives an empty map.
                Set<String> argNames = uri.getQueryParameterNames();
                if (argNames != null && !argNames.isEmpty()) {
                    result = new HashMap<>();
                    for (String argName : argNames) {
                        result.put(argName, uri.getQueryParameter(argName));
                    }
                } else {
                    result = Collections.emptyMap();
                }

                String code = null;
                // An error parameter wins over any code. For example, ?error=access_denied&code=x
                // only logs the error, code stays null, and the activity finishes.
                if (result.containsKey("error")) {
                    String error = result.get("error");
                    String description = result.get("error_description");
                    Log.d("JalteTiaSignIn", "handleAuthResult: error = " + error
                            + "; error_description=" + description);
                } else {
                    code = result.get("code");
                }

                // Covers a missing code as well as an empty one.
                if (TextUtils.isEmpty(code)) {
                    finish();
                    return;
                }

                final String finalCode = code;
                try {
                    // requestLogin runs off the UI thread. Its result is handled back on the UI
                    // thread, where setResult and finish are called.
                    BackgroundExecutor.executor.execute(() -> {
                        int ret = jalteTia.requestLogin(null, finalCode);

                        runOnUiThread(() -> {
                            // On failure the activity finishes without calling setResult, so the
                            // caller receives the default RESULT_CANCELED.
                            if (!CloudFileSystem.isLoginSucceeded(ret)) {
                                finish();
                                return;
                            }

                            Intent intent = new Intent();
                            intent.putExtra(CloudConst.KEY_CLOUD_PATH, jalteTia.buildJalteTiaAuthority());
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                    });
                } catch (RejectedExecutionException e) {
                    // A rejected login task is ignored
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= 23) {
                    Objects.toString(error.getDescription());
                } else {
                    Objects.toString(error);
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // The file system's sign-in page is loaded as the starting URL.
        webView.loadUrl(jalteTia.getSignInUrl());
    }
}

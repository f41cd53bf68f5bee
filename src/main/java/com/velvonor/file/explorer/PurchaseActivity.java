/*
 * Sets up a screen with a toolbar and two buttons. onCreate inflates activity_purchase and tints
 * the toolbar, app bar and status bar with AppSettings' primary color. It titles the bar with
 * support_app, then enables the restore and purchase buttons. Each button's clicks go to
 * RestoreClickListener or PurchaseClickListener, both built with this activity. getPageName
 * reports the class's simple name.
 */
package com.velvonor.file.explorer;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.explorer.core.common.PurchaseClickListener;
import app.explorer.core.common.RestoreClickListener;
import app.ui.BaseActivity;
import app.prefs.AppSettings;

import com.google.android.material.appbar.AppBarLayout;

public class PurchaseActivity extends BaseActivity {

    /**
     * Computed from the class itself, so the page name stays equal to the simple class name even
     * after a rename.
     */
    public static final String className = PurchaseActivity.class.getSimpleName();

    public Button purchaseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        int color = AppSettings.getPrimaryColor();
        toolbar.setBackgroundColor(color);
        appBarLayout.setBackgroundColor(color);
        // setSupportActionBar has to run first, because the next two lines call
        // getSupportActionBar and dereference it without a null check.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.support_app));
        int statusBarColor = AppSettings.getPrimaryColor();
        getWindow().setStatusBarColor(statusBarColor);
        getString(R.string.purchase);
        Button restoreButton = findViewById(R.id.restore_button);
        purchaseButton = findViewById(R.id.purchase_button);
        restoreButton.setEnabled(true);
        purchaseButton.setEnabled(true);
        purchaseButton.setTextColor(AppSettings.getAccentColor());
        restoreButton.setOnClickListener(new RestoreClickListener(this));
        purchaseButton.setOnClickListener(new PurchaseClickListener(this));
    }

    @Override
    public String getPageName() {
        return className;
    }
}

/*
 * Opened when a USB device is attached; it forwards the event to DocumentsActivity as a custom
 * action and closes at once.
 */
package com.velvonor.file.explorer.usb;

import android.content.Intent;
import android.os.Bundle;

import com.velvonor.file.explorer.DocumentsActivity;

import app.ui.BaseActivity;

public final class UsbMonitorActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CLEAR_TOP brings an existing DocumentsActivity forward instead of stacking a new one.
        Intent intent = (new Intent("com.velvonor.file.explorer.Action.UsbDeviceAttached")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, DocumentsActivity.class);
        this.startActivity(intent);
        this.finish();
    }
}

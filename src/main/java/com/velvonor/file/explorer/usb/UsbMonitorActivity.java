package com.velvonor.file.explorer.usb;

import android.content.Intent;
import android.os.Bundle;

import com.velvonor.file.explorer.DocumentsActivity;

import app.ui.BaseActivity;

/**
 * Has no UI of its own: it forwards the USB attach event to DocumentsActivity and finishes.
 */
public final class UsbMonitorActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 335544320 is FLAG_ACTIVITY_NEW_TASK (0x10000000) combined with FLAG_ACTIVITY_CLEAR_TOP
        // (0x04000000).
        Intent intent = (new Intent("com.velvonor.file.explorer.Action.UsbDeviceAttached")).setFlags(335544320);
        intent.setClass(this, DocumentsActivity.class);
        this.startActivity(intent);
        this.finish();
    }
}

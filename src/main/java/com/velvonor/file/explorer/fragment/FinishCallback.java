/*
 * Finishes the held activity when the ad fails to show; onShow and onClicked do nothing, so
 * finishing after a shown ad is left to other code.
 */
package com.velvonor.file.explorer.fragment;

import androidx.fragment.app.FragmentActivity;

import ads.AdShowCallback;

public final class FinishCallback implements AdShowCallback {

    public final FragmentActivity activity;

    public FinishCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onFailed(String msg) {
        activity.finish();
    }

    @Override
    public void onClicked() {

    }
}

/*
 * Reacts to an ad-show outcome for StorageCleanFragment: a shown ad defers the finish state to a
 * ShowCleanObserver, while a failure shows it at once.
 */
package com.velvonor.file.explorer.fragment;

import ads.AdShowCallback;

public final class CleanCallback implements AdShowCallback {

    public final StorageCleanFragment fragment;

    public CleanCallback(StorageCleanFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onShow() {
        fragment.getLifecycle().addObserver(new ShowCleanObserver(fragment));
    }

    @Override
    public void onFailed(String msg) {
        fragment.showFinishState();
    }

    @Override
    public void onClicked() {

    }
}

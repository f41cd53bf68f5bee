/*
 * One-shot observer that CleanCallback registers on StorageCleanFragment's lifecycle once an ad is
 * shown; of its callbacks only c acts.
 */
package com.velvonor.file.explorer.fragment;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ShowCleanObserver implements DefaultLifecycleObserver {
    public final StorageCleanFragment fragment;

    public ShowCleanObserver(StorageCleanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c(LifecycleOwner owner) {
        // Removing itself before acting means a later c call cannot replay the finish animation.
        fragment.getLifecycle().removeObserver(this);
        fragment.showFinishState();
    }

    @Override
    public void d(LifecycleOwner owner) {

    }

    @Override
    public void e(LifecycleOwner owner) {

    }

    @Override
    public void onStart() {

    }
}

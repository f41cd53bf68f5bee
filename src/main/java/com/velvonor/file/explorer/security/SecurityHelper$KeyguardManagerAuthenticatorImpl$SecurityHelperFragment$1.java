/*
 * Hands a prepared Intent to the host's launcher when the lifecycle delivers c; the other
 * callbacks do nothing.
 */
package com.velvonor.file.explorer.security;

import android.content.Intent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

class SecurityHelper$KeyguardManagerAuthenticatorImpl$SecurityHelperFragment$1 implements DefaultLifecycleObserver {
    public final /* synthetic */ KeyguardPromptHost fragment;
    public final /* synthetic */ Intent intent;

    public SecurityHelper$KeyguardManagerAuthenticatorImpl$SecurityHelperFragment$1(KeyguardPromptHost fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    /**
     * Launches the exact Intent captured at construction, not one built when the callback fires.
     */
    public void c(LifecycleOwner owner) {
        final KeyguardPromptHost fragment = this.fragment;
        fragment.getLifecycle().b(this);
        final Intent intent = this.intent;
        fragment.launcher.a(intent);
    }

    public void e(LifecycleOwner owner) {
    }

    public void k(LifecycleOwner owner) {
    }

    public void onDestroy(LifecycleOwner owner) {
    }

    public void onStart(LifecycleOwner owner) {
    }

    public void onStop(LifecycleOwner owner) {
    }
}

/*
 * Clears the system UI visibility listener from the view supplied by a captured ViewProvider once
 * onDestroy fires; every other callback does nothing.
 */
package com.velvonor.module.player.video;

import android.view.View;

import androidx.lifecycle.f_2;
import androidx.lifecycle.w_2;

import vm.ViewProvider;

public final class NavigationBarManager$2 implements f_2 {
    /**
     * Read only in onDestroy, so the view is fetched at destroy time instead of being stored here.
     */
    public final ViewProvider val$viewProvider;

    public NavigationBarManager$2(ViewProvider viewProvider) {
        this.val$viewProvider = viewProvider;
    }

    @Override // androidx.lifecycle.f_2
    public final void b(w_2 owner) {
    }

    @Override // androidx.lifecycle.f_2
    public final void c(w_2 owner) {
    }

    @Override // androidx.lifecycle.f_2
    public final void h(w_2 owner) {
    }

    @Override // androidx.lifecycle.f_2
    public final void onDestroy(w_2 owner) {
        // Detach the system UI visibility listener when the owner is destroyed
        View view = this.val$viewProvider.getView();
        // When getView returns null there is nothing to detach, so the call is skipped rather than
        // throwing a NullPointerException.
        if (view != null) {
            view.setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override // androidx.lifecycle.f_2
    public final void onStart(w_2 owner) {
    }

    @Override // androidx.lifecycle.f_2
    public final void onStop(w_2 owner) {
    }
}

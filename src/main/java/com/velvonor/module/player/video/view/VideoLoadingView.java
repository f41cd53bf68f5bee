/*
 * A progress bar that is shown or hidden from the bound player's current state. bindPlayer stores
 * the player and registers this view with it through the player's o field, so the player then
 * calls the p1_2 callbacks. Every callback is empty except n and x, which both call
 * updateVisibility to re-read the player instead of using their arguments.
 */
package com.velvonor.module.player.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import c9.z_2;

import j7.d0_2;
import j7.e2_2;
import j7.g2_2;
import j7.j_2;
import j7.k_2;
import j7.n1_2;
import j7.o1_2;
import j7.o_2;
import j7.p1_2;
import j7.q1_2;
import j7.x0_2;
import j7.z0_2;

import java.util.Arrays;
import java.util.List;

import player.PlayerComponent;

import s8.c_2;

public final class VideoLoadingView extends ProgressBar implements PlayerComponent, p1_2 {
    /**
     * Set only by bindPlayer. updateVisibility casts it to d0_2 and dereferences it, so it must be
     * bound to a d0_2 before any callback arrives.
     */
    public o_2 player;

    public VideoLoadingView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void A(e2_2 data, int value) {
    }

    @Override
    public final void B(int value) {
    }

    @Override
    public final void C(c_2 data) {
    }

    @Override
    public final void D(z0_2 data) {
    }

    @Override
    public final void E(boolean flag) {
    }

    @Override
    public final void F(List list) {
    }

    @Override
    public final void G(int value, boolean flag) {
    }

    @Override
    public final void K(int first, int second) {
    }

    @Override
    public final void L(x0_2 data, int value) {
    }

    @Override
    public final void M(boolean flag) {
    }

    @Override
    public final void a(int value) {
    }

    @Override
    public final void b(z_2 data) {
    }

    @Override
    public final void bindPlayer(o_2 player) {
        // Any player that is not a d0_2 makes the cast on the next line throw ClassCastException
        // after the field is already set.
        this.player = player;
        ((d0_2) player).o.a(this);
    }

    @Override
    public final void d(j_2 data) {
    }

    public final void updateVisibility() {
        // Shown only while there is no playback error and the state is 1 or 2.
        boolean z = false;
        d0_2 playerImpl = (d0_2) player;
        playerImpl.Y0();
        if (playerImpl.d0.f == null) {
            List<Integer> states = Arrays.asList(2, 1);
            // F0 supplies the state. For example, 2 gives z true and the view is shown, while 3
            // leaves z false and the view is hidden.
            if (states.contains(Integer.valueOf(((d0_2) player).F0()))) {
                z = true;
            }
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden spinner also gives up its layout
        // space.
        setVisibility(z ? 0 : 8);
    }

    @Override
    public final void f(o1_2 data) {
    }

    @Override
    public final void g(int value, q1_2 first, q1_2 second) {
    }

    @Override
    public final void i(boolean flag) {
    }

    @Override
    public final void j() {
    }

    @Override
    public final void l(
            g2_2 data) {
    }

    @Override
    public final void m(int value, boolean flag) {
    }

    @Override
    public final void n(int value) {
        // The int argument is ignored, and visibility is recomputed from the player itself.
        updateVisibility();
    }

    @Override
    public final void o(n1_2 data) {
    }

    @Override
    public final void p(k_2 data) {
    }

    @Override
    public final void r(f9.o_2 data) {
    }

    @Override
    public final void s(b8.c_2 data) {
    }

    @Override
    public final void w(int value, boolean flag) {
    }

    @Override
    public final void x(k_2 error) {
        // The k_2 argument is ignored, and the d0.f null check is re-evaluated through
        // updateVisibility.
        updateVisibility();
    }
}

/*
 * A Lottie view whose isShown checks only its own visibility flag, not the visibility and
 * attachment of its ancestors as the base View does.
 */
package com.velvonor.file.explorer.boost.result;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class FixedLottieAnimationView extends LottieAnimationView {
    public FixedLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }
}

/*
 * Switch preference that toggles only for pro users. For others, a click opens a pro dialog that
 * shows a message read from the preference's styled attributes.
 */
package com.velvonor.file.explorer.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.velvonor.file.explorer.base.theme.ThemedSwitchPreferenceCompat;

import unnamed.AppFlags;
import unnamed.DispatchFunction;
import kotlin.LazyKt;
import unnamed.ProDialogs;
import unnamed.ProManager;
import unnamed.StyleableAttrs;

public final class SwitchPreferenceWithPro extends ThemedSwitchPreferenceCompat {
    public String proMessage = "";

    public SwitchPreferenceWithPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        DispatchFunction initializer = new DispatchFunction(22, this);
        LazyKt.lazy(initializer);
        TypedArray attr = context.obtainStyledAttributes(attrs, StyleableAttrs.switchPreferenceWithPro, 0, 0);
        // Attribute 0 holds the dialog message; when it is absent the message is the empty string.
        String message = attr.getString(0);
        this.proMessage = message != null ? message : "";
        attr.recycle();
    }

    @Override
    public final void onClick() {
        boolean flag = AppFlags.enabled;
        // For a non-pro user the switch state is left unchanged and only the dialog appears;
        // super.onClick is what toggles the value.
        if (!ProManager.instance.isPro()) {
            Context context = getContext();
            context.getClass();
            ProDialogs.show(context, this.proMessage);
        } else {
            super.onClick();
        }
    }
}

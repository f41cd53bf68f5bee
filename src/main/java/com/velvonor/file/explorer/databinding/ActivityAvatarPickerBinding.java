/*
 * Gives the avatar crop screen's three views as final fields, each looked up once when the binding
 * is built. ViewCompat.requireViewById throws IllegalArgumentException when an id is not in the
 * layout, so a renamed or removed id fails inside inflate instead of showing up later as a null
 * view.
 */
package com.velvonor.file.explorer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.ClipImageEditorView;

/**
 * The views of R.layout.activity_avatar_picker (the avatar crop screen).
 */
public final class ActivityAvatarPickerBinding {
    public final View root;
    public final ClipImageEditorView clipImageView;
    public final Button btnCancel;
    public final Button btnConfirm;

    private ActivityAvatarPickerBinding(View root) {
        this.root = root;
        clipImageView = ViewCompat.requireViewById(root, R.id.clip_image_view);
        btnCancel = ViewCompat.requireViewById(root, R.id.btn_cancel);
        btnConfirm = ViewCompat.requireViewById(root, R.id.btn_confirm);
    }

    public static ActivityAvatarPickerBinding inflate(LayoutInflater inflater) {
        // No parent and no attach: the caller places root, usually with setContentView, and root
        // gets its layout params only then.
        return new ActivityAvatarPickerBinding(inflater.inflate(R.layout.activity_avatar_picker, null, false));
    }
}

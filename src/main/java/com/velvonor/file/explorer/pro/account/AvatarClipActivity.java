/*
 * Receives an image Uri through its arguments, shows it in a clip editor with cancel and confirm
 * buttons, and loads the image in a coroutine. onCreate applies system bar styles through kk4.a,
 * finds the required views and fills the binding. It pads the bottom toolbar by the navigation bar
 * height and wires the buttons. Without a Uri it finishes with result 0. Otherwise it disables the
 * controls and launches the coroutine with the Uri.
 */
package com.velvonor.file.explorer.pro.account;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.ClipImageEditorView;

import unnamed.ActivityAvatarPickerBinding;
import unnamed.AvatarClipArgs;
import unnamed.SystemBarUtils;
import unnamed.b4;
import unnamed.cn3;
import unnamed.e51;
import unnamed.el3;
import unnamed.f2d;
import unnamed.i14;
import unnamed.k2d;
import unnamed.kk4;
import unnamed.kwb;
import unnamed.mb9;
import unnamed.moe;
import unnamed.ny0;
import unnamed.pcf;
import unnamed.q4;
import unnamed.w36;

public final class AvatarClipActivity extends e51 {

    public static final int DEFAULT_VALUE = 0;
    public ActivityAvatarPickerBinding viewBinding;
    /**
     * Built in the instance initializer from a q4 that holds this activity; getValue yields the
     * AvatarClipArgs read in onCreate.
     */
    public final f2d clipArgs;

    {
        q4 q4aVar = new q4(11, this);
        this.clipArgs = new f2d(q4aVar);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        kwb lightScrim = new kwb(25);
        k2d lightStyle = new k2d(0, 0, 2, lightScrim);
        kwb darkScrim = new kwb(25);
        kk4.a(this, lightStyle, new k2d(0, 0, 2, darkScrim));
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_avatar_picker, null, false);
        int missingId;
        // 逐个查找必需的视图，缺失时报错
        missing: {
            // Same pattern as the other screens: missingId names the view being looked up, so a
            // break reports the first one absent.
            missingId = R.id.bottom_tools_container;
            FrameLayout bottomToolsContainer = (FrameLayout) w36.L(R.id.bottom_tools_container, root);
            if (bottomToolsContainer == null) break missing;
            missingId = R.id.btn_cancel;
            MaterialButton btnCancel = (MaterialButton) w36.L(R.id.btn_cancel, root);
            if (btnCancel == null) break missing;
            missingId = R.id.btn_confirm;
            MaterialButton btnConfirm = (MaterialButton) w36.L(R.id.btn_confirm, root);
            if (btnConfirm == null) break missing;
            missingId = R.id.clip_image_view;
            ClipImageEditorView clipImageView = (ClipImageEditorView) w36.L(R.id.clip_image_view, root);
            if (clipImageView == null) break missing;
            missingId = R.id.loading;
            ProgressBar loading = (ProgressBar) w36.L(R.id.loading, root);
            if (loading == null) break missing;

            FrameLayout frameLayoutB = (FrameLayout) root;
            ActivityAvatarPickerBinding binding = new ActivityAvatarPickerBinding();
            binding.bottomToolsContainer = bottomToolsContainer;
            binding.btnCancel = btnCancel;
            binding.btnConfirm = btnConfirm;
            binding.clipImageView = clipImageView;
            binding.loading = loading;
            this.viewBinding = binding;
            setContentView(frameLayoutB);

            // 底部工具栏留出导航栏高度，导航栏高度只读取一次并缓存
            View bottomTools = (FrameLayout) this.viewBinding.bottomToolsContainer;
            // -1 marks the cached height as not read yet; getIdentifier returns 0 when the system
            // dimen is absent, and then the cache is left unchanged.
            if (SystemBarUtils.navigationBarHeight == -1) {
                int identifier = getResources()
                        .getIdentifier("navigation_bar_height", "dimen", "android");
                if (identifier > 0) {
                    SystemBarUtils.navigationBarHeight = getResources().getDimensionPixelSize(identifier);
                }
            }
            // The height is kept in a static field, so later instances skip the resource lookup.
            int navBarHeight = SystemBarUtils.navigationBarHeight;
            // Only the bottom padding changes; the other three keep their layout values.
            bottomTools.setPadding(bottomTools.getPaddingLeft(), bottomTools.getPaddingTop(),
                    bottomTools.getPaddingRight(), navBarHeight);

            ((MaterialButton) this.viewBinding.btnCancel).setOnClickListener(new ny0(this, 0));
            ((MaterialButton) this.viewBinding.btnConfirm).setOnClickListener(new ny0(this, 1));
            AvatarClipArgs args = (AvatarClipArgs) this.clipArgs.getValue();
            // The Uri is read through the property delegate for the first entry in
            // AvatarClipArgs.PROPERTIES.
            Uri uri = (Uri) args.uri.getValue(args, AvatarClipArgs.PROPERTIES[0]);
            if (uri == null) {
                // Result code 0 equals RESULT_CANCELED, so the caller sees a cancelled pick when
                // no Uri was passed.
                setResult(0);
                finish();
                return;
            }
            ((MaterialButton) this.viewBinding.btnConfirm).setEnabled(false);
            ((MaterialButton) this.viewBinding.btnCancel).setEnabled(false);
            ((ClipImageEditorView) this.viewBinding.clipImageView).setEnabled(false);
            cn3 defaultDispatcher = i14.a;
            // The coroutine on the activity's scope receives the activity and the Uri.
            pcf.D(mb9.r(this), el3.c, null, new b4(this, uri, null, 20), 2);
            return;
        }
        // Reached only via a break, with the resource name of the first missing view.
        moe.q("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }
}

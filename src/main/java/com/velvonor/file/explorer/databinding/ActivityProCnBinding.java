/*
 * Holds the purchase screen's views as final fields, each found once in the constructor from the
 * inflated root. inflate is the only way to get a binding, and the lookups run inside it, so a
 * layout missing any of the fourteen ids makes inflate throw IllegalArgumentException rather than
 * leave a null field. Callers then wire the buttons and pay method rows and fill the account texts
 * through these fields.
 */
package com.velvonor.file.explorer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.velvonor.file.explorer.R;

/**
 * The views of R.layout.activity_pro_cn (the China pro purchase screen).
 */
public final class ActivityProCnBinding {
    public final View root;
    public final Toolbar toolbar;
    public final ImageView ivAvatar;
    public final TextView tvNickname;
    public final TextView tvUserInfo;
    public final TextView btnLoginNow;
    public final TextView tagUserPro;
    public final TextView featureMultiPlatform;
    public final TextView tvPayMethod;
    /**
     * Typed as plain View, so the layout may use any view class for these two rows; without a
     * cast, only View methods such as click listeners and selection are reachable.
     */
    public final View payMethodWx;
    public final View payMethodAlipay;
    public final Button btnPurchase;
    public final Button btnRestore;
    public final TextView privacyPolicy;
    public final TextView termOfService;

    private ActivityProCnBinding(View root) {
        this.root = root;
        toolbar = ViewCompat.requireViewById(root, R.id.toolbar);
        ivAvatar = ViewCompat.requireViewById(root, R.id.iv_avatar);
        tvNickname = ViewCompat.requireViewById(root, R.id.tv_nickname);
        tvUserInfo = ViewCompat.requireViewById(root, R.id.tv_user_info);
        btnLoginNow = ViewCompat.requireViewById(root, R.id.btn_login_now);
        tagUserPro = ViewCompat.requireViewById(root, R.id.tag_user_pro);
        featureMultiPlatform = ViewCompat.requireViewById(root, R.id.feature_multi_platform);
        tvPayMethod = ViewCompat.requireViewById(root, R.id.tv_pay_method);
        payMethodWx = ViewCompat.requireViewById(root, R.id.pay_method_wx);
        payMethodAlipay = ViewCompat.requireViewById(root, R.id.pay_method_alipay);
        btnPurchase = ViewCompat.requireViewById(root, R.id.btn_purchase);
        btnRestore = ViewCompat.requireViewById(root, R.id.btn_restore);
        privacyPolicy = ViewCompat.requireViewById(root, R.id.privacy_policy);
        termOfService = ViewCompat.requireViewById(root, R.id.term_of_service);
    }

    public static ActivityProCnBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent or attaching, so root gets layout params only when the caller
        // sets it as content.
        return new ActivityProCnBinding(inflater.inflate(R.layout.activity_pro_cn, null, false));
    }
}

/*
 * Shows the account card and the Pro purchase offer, and starts either a purchase or the login
 * flow. onCreate inflates the layout, checks every required view, fills the binding, wires click
 * listeners, registers billingListener with ProAccountManager and subscribes to the view model's
 * user and Pro LiveData; onDestroy removes the listener again. updateUi reads login and Pro state
 * from ProAccountManager and ProManager, then switches view visibility and builds the purchase
 * button label. purchaseOrLogin either launches a purchase coroutine on the view model with the
 * selected payment method and sku id, or opens the login launcher. The binding and sku fields are
 * set in onCreate, so updateUi and purchaseOrLogin must not run before that.
 */
package com.velvonor.file.explorer.pro.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.button.MaterialButton;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.pro.account.login.LogInActivity;
import com.velvonor.file.explorer.ui.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.WeakHashMap;

import unnamed.AccountProViewModel;
import unnamed.ActivityProCnBinding;
import unnamed.ProAccountManager;
import unnamed.ProManager;
import unnamed.ProSku;
import unnamed.SkuRepository;
import unnamed.UserInfo;
import unnamed.afe;
import unnamed.ag;
import unnamed.b6;
import unnamed.bc;
import unnamed.cc;
import unnamed.cn3;
import unnamed.dc;
import unnamed.e51;
import unnamed.ec;
import unnamed.el3;
import unnamed.fc;
import unnamed.gc;
import unnamed.gya;
import unnamed.i14;
import unnamed.i2;
import unnamed.jc;
import unnamed.kc;
import unnamed.kvc;
import unnamed.la7;
import unnamed.mb9;
import unnamed.moe;
import unnamed.mve;
import unnamed.pcf;
import unnamed.py7;
import unnamed.qc;
import unnamed.ree;
import unnamed.sy7;
import unnamed.vk2;
import unnamed.w36;
import unnamed.yc3;

public final class AccountProActivity extends e51 {
    public static final int DEFAULT_MODE = 0;
    /**
     * getViewModel takes this holder's value and casts it to AccountProViewModel, so every call
     * site goes through the same holder.
     */
    public final la7 viewModel = new la7(gya.a(AccountProViewModel.class), new kc(this, 1), new kc(this, 0), new kc(this, 2));
    /**
     * The same instance is added to ProAccountManager in onCreate and removed in onDestroy, so it
     * must stay final for the removal to match.
     */
    public final gc billingListener = new gc(0, this);
    /**
     * Read by updateUi for prices and by purchaseOrLogin for the id, so it is assigned first in
     * onCreate, before either can run.
     */
    public ProSku sku;
    /**
     * purchaseOrLogin calls a(true) on it to start login, so it has to be created in onCreate
     * before any click can reach that method.
     */
    public ag loginLauncher;
    /**
     * Null until every required view has been found; updateUi and purchaseOrLogin dereference it
     * without a check.
     */
    public ActivityProCnBinding binding;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sku = SkuRepository.getSku();
        View root = getLayoutInflater().inflate(R.layout.activity_pro_cn, null, false);
        // Holds the id of the view being looked up, so that when a lookup returns null the error
        // after the block names that view.
        int missingId;
        // 逐个查找必需的视图，缺失时报错
        missing: {
            // Each step sets missingId before its lookup, so a break leaves it pointing at the
            // first missing view; for example, if pay_method_wx is absent, the break happens with
            // missingId equal to R.id.pay_method_wx.
            missingId = R.id.btn_login_now;
            TextView btnLoginNow = (TextView) w36.L(R.id.btn_login_now, root);
            if (btnLoginNow == null) break missing;
            missingId = R.id.btn_purchase;
            Button btnPurchase = (Button) w36.L(R.id.btn_purchase, root);
            if (btnPurchase == null) break missing;
            missingId = R.id.btn_restore;
            MaterialButton btnRestore = (MaterialButton) w36.L(R.id.btn_restore, root);
            if (btnRestore == null) break missing;
            missingId = R.id.compose_view;
            ComposeView composeView = (ComposeView) w36.L(R.id.compose_view, root);
            if (composeView == null) break missing;
            missingId = R.id.feature_ads;
            // Some views are only checked for presence and are not stored in the binding.
            if ((TextView) w36.L(R.id.feature_ads, root) == null) break missing;
            missingId = R.id.feature_auto_clean_recycle_bin;
            if ((TextView) w36.L(R.id.feature_auto_clean_recycle_bin, root) == null) break missing;
            missingId = R.id.feature_desktop_widget;
            TextView featureDesktopWidget = (TextView) w36.L(R.id.feature_desktop_widget, root);
            if (featureDesktopWidget == null) break missing;
            missingId = R.id.feature_multi_platform;
            TextView featureMultiPlatform = (TextView) w36.L(R.id.feature_multi_platform, root);
            if (featureMultiPlatform == null) break missing;
            missingId = R.id.feature_smart_selection;
            if ((TextView) w36.L(R.id.feature_smart_selection, root) == null) break missing;
            missingId = R.id.feature_themes;
            if ((TextView) w36.L(R.id.feature_themes, root) == null) break missing;
            missingId = R.id.head_card;
            if ((CardView) w36.L(R.id.head_card, root) == null) break missing;
            missingId = R.id.iv_avatar;
            CircleImageView ivAvatar = (CircleImageView) w36.L(R.id.iv_avatar, root);
            if (ivAvatar == null) break missing;
            missingId = R.id.iv_bg;
            if ((ImageView) w36.L(R.id.iv_bg, root) == null) break missing;
            missingId = R.id.nickname_container;
            if ((LinearLayout) w36.L(R.id.nickname_container, root) == null) break missing;
            missingId = R.id.pay_method_alipay;
            TextView payMethodAlipay = (TextView) w36.L(R.id.pay_method_alipay, root);
            if (payMethodAlipay == null) break missing;
            missingId = R.id.pay_method_wx;
            TextView payMethodWx = (TextView) w36.L(R.id.pay_method_wx, root);
            if (payMethodWx == null) break missing;
            missingId = R.id.privacy_policy;
            TextView privacyPolicy = (TextView) w36.L(R.id.privacy_policy, root);
            if (privacyPolicy == null) break missing;
            missingId = R.id.scroll_view;
            ScrollView scrollView = (ScrollView) w36.L(R.id.scroll_view, root);
            if (scrollView == null) break missing;
            missingId = R.id.tag_user_pro;
            TextView tagUserPro = (TextView) w36.L(R.id.tag_user_pro, root);
            if (tagUserPro == null) break missing;
            missingId = R.id.term_of_service;
            TextView termOfService = (TextView) w36.L(R.id.term_of_service, root);
            if (termOfService == null) break missing;
            missingId = R.id.title;
            if ((AppCompatTextView) w36.L(R.id.title, root) == null) break missing;
            missingId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) w36.L(R.id.toolbar, root);
            if (toolbar == null) break missing;
            missingId = R.id.tv_nickname;
            TextView tvNickname = (TextView) w36.L(R.id.tv_nickname, root);
            if (tvNickname == null) break missing;
            missingId = R.id.tv_pay_method;
            TextView tvPayMethod = (TextView) w36.L(R.id.tv_pay_method, root);
            if (tvPayMethod == null) break missing;
            missingId = R.id.tv_user_info;
            TextView tvUserInfo = (TextView) w36.L(R.id.tv_user_info, root);
            if (tvUserInfo == null) break missing;

            // The layout root is cast to FrameLayout, so the layout must keep a FrameLayout at its
            // top.
            FrameLayout rootLayout = (FrameLayout) root;
            ActivityProCnBinding views = new ActivityProCnBinding();
            views.root = rootLayout;
            views.btnLoginNow = btnLoginNow;
            views.btnPurchase = btnPurchase;
            views.btnRestore = btnRestore;
            views.featureDesktopWidget = featureDesktopWidget;
            views.featureMultiPlatform = featureMultiPlatform;
            views.ivAvatar = ivAvatar;
            views.payMethodAlipay = payMethodAlipay;
            views.payMethodWx = payMethodWx;
            views.privacyPolicy = privacyPolicy;
            views.scrollView = scrollView;
            views.tagUserPro = tagUserPro;
            views.termOfService = termOfService;
            views.toolbar = toolbar;
            views.tvNickname = tvNickname;
            views.tvPayMethod = tvPayMethod;
            views.tvUserInfo = tvUserInfo;
            binding = views;

            bc composeContent = new bc(this, 0);
            // The Compose content is attached before setContentView places the root in the window.
            composeView.setContent(new vk2(composeContent, 1062823786, true));
            setContentView((FrameLayout) views.root);

            ((TextView) views.featureDesktopWidget).setOnClickListener(new cc(this, 5));
            s((Toolbar) views.toolbar);
            w();

            FrameLayout content = (FrameLayout) views.root;
            fc insetsListener = new fc(this);
            WeakHashMap viewCompatState = afe.a;
            ree.c(content, insetsListener);

            // Login results come back through the fc callback.
            loginLauncher = (ag) m(new fc(this), LogInActivity.LOGIN_CONTRACT);
            // Paired with removeListener in onDestroy.
            ProAccountManager.addListener(billingListener);

            TextView wechat = (TextView) views.payMethodWx;
            TextView alipay = (TextView) views.payMethodAlipay;
            ((TextView) views.featureMultiPlatform).setOnClickListener(new cc(this, 6));
            ((TextView) views.privacyPolicy).setOnClickListener(new cc(this, 0));
            ((TextView) views.termOfService).setOnClickListener(new cc(this, 1));

            ((MaterialButton) views.btnRestore).setOnClickListener(new cc(this, 2));
            ((TextView) views.btnLoginNow).setOnClickListener(new cc(this, 3));
            ((Button) views.btnPurchase).setOnClickListener(new cc(this, 4));

            // WeChat is the default payment method; the two dc listeners switch selection between
            // the options, and purchaseOrLogin reads only the Alipay selection.
            alipay.setSelected(false);
            wechat.setSelected(true);
            alipay.setOnClickListener(new dc(views, 0));
            wechat.setOnClickListener(new dc(views, 1));

            // Fills the views once with the current state before the LiveData observers are
            // attached.
            updateUi();
            sy7 userData = getViewModel().userLiveData;
            ec userObserver = new ec(this, 0);
            userData.e(this, new jc(0, userObserver));
            py7 proData = getViewModel().proLiveData;
            ec proObserver = new ec(this, 1);
            proData.e(this, new jc(0, proObserver));
            // With the doPurchase extra set, a purchase is started automatically; the flag on the
            // view model is set before posting, so it fires once per view-model instance, and post
            // defers it until the root view's queue runs.
            if (getIntent().getBooleanExtra("doPurchase", false)) {
                if (!getViewModel().purchaseStarted) {
                    getViewModel().purchaseStarted = true;
                    ((FrameLayout) views.root).post(new b6(3, this));
                }
            }
            // Leaves onCreate on success so the missing-view report below is reached only through
            // a break.
            return;
        }
        // Reached only via a break; getResourceName turns missingId into its resource name for the
        // message.
        moe.q("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public final AccountProViewModel getViewModel() {
        return (AccountProViewModel) viewModel.getValue();
    }

    public final void updateUi() {
        // May be null; the else branch below shows the not-logged-in avatar in that case.
        UserInfo user = ProAccountManager.getUser();
        ActivityProCnBinding views = binding;
        TextView tvUserInfo = (TextView) views.tvUserInfo;
        TextView tvNickname = (TextView) views.tvNickname;
        CircleImageView avatar = (CircleImageView) views.ivAvatar;
        boolean isPro = ProManager.INSTANCE.isPro();
        boolean login = ProAccountManager.isLogin();
        // The nickname and registration line are shown only when logged in, and the login button
        // only when not.
        tvNickname.setVisibility(login ? View.VISIBLE : View.GONE);
        tvUserInfo.setVisibility(login ? View.VISIBLE : View.GONE);
        ((TextView) views.btnLoginNow).setVisibility(login ? View.GONE : View.VISIBLE);
        avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        if (user != null) {
            tvNickname.setText(user.getNickname());
            tvUserInfo.setText(getString(R.string.registered_at,
                    new SimpleDateFormat("yyyy/MM/dd").format(user.getRegisterTime())));
            avatar.setImageResource(
                    isPro ? R.drawable.ic_avatar_pro : R.drawable.ic_avatar_default);

            cn3 defaultDispatcher = i14.a;
            // Starts a coroutine on the activity's scope that receives the binding.
            pcf.D(mb9.r(this), el3.c, null,
                    new i2(views, null, 3), 2);
        } else {
            avatar.setImageResource(R.drawable.ic_avatar_not_login);
        }

        ((TextView) views.tvPayMethod).setVisibility(isPro ? View.GONE : View.VISIBLE);
        ((TextView) views.payMethodWx).setVisibility(isPro ? View.GONE : View.VISIBLE);
        ((TextView) views.payMethodAlipay).setVisibility(isPro ? View.GONE : View.VISIBLE);

        ((TextView) views.tagUserPro).setVisibility(isPro ? View.VISIBLE : View.GONE);
        ((MaterialButton) views.btnRestore).setVisibility(isPro ? View.INVISIBLE : View.VISIBLE);

        TextView btnPurchase = (Button) views.btnPurchase;
        // For Pro users the label is fixed text and the price formatting below is skipped.
        if (isPro) {
            btnPurchase.setText(getString(R.string.purchased_the_pro_version));
            return;
        }
        // 按钮第二行显示价格，有原价时在前面加删除线显示
        String label = getString(R.string.purchase);
        // Prices are integer hundredths divided by 100; for example, getPrice 1800 gives "¥18.00/"
        // followed by the sku unit.
        String price = String.format(
                "\u00a5%.2f/".concat(sku.getUnit()), sku.getPrice() / 100f
        );
        // A struck-out original price is added only when it is higher than the current price;
        // original 3000 with price 1800 yields "¥30.00 ¥18.00/" plus the unit.
        String oldPrice = sku.getOriginalPrice() > sku.getPrice() ? String.format(
                "\u00a5%.2f ", sku.getOriginalPrice() / 100f
        ) : "";
        price = oldPrice.concat(price);
        SpannableString spannable = new SpannableString(mve.i(label, "\n", price));
        // Spans start right after the label text, so the purchase word keeps the button's own size
        // and colour while the price line is restyled.
        int start = label.length();
        int end = spannable.length();
        // The price part is sized to 11 in density-independent units (the true flag).
        spannable.setSpan(new AbsoluteSizeSpan(11, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(pcf.J(0.78f, Color.WHITE)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // When an original price was added, the length of that prefix limits the strikethrough and
        // the smaller size 10 to the old price, leaving the current price at 11.
        if (!kvc.V0(oldPrice)) {
            spannable.setSpan(
                    new StrikethroughSpan(),
                    start,
                    start + oldPrice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannable.setSpan(
                    new AbsoluteSizeSpan(10, true),
                    start,
                    start + oldPrice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        btnPurchase.setText(spannable);
    }

    /**
     * Not logged in: login opens only when resolution is true, otherwise nothing happens. Logged
     * in but already Pro: returns at once.
     */
    public final void purchaseOrLogin(boolean resolution) {
        boolean success = ProAccountManager.isLogin();
        if (success) {
            if (ProManager.INSTANCE.isPro()) return;
            ActivityProCnBinding views = this.binding;
            // Payment method code is 1 when Alipay is selected and 0 otherwise, so WeChat maps to
            // 0.
            int method = ((TextView) views.payMethodAlipay).isSelected() ? 1 : 0;
            AccountProViewModel viewModel = getViewModel();
            String accountId = ProAccountManager.getAccountId();
            long skuId = sku.getId();
            // The purchase runs on the view model's coroutine scope with the method, sku id and
            // account id.
            pcf.D(yc3.F(viewModel), null, null, new qc(method, skuId, viewModel, null, accountId), 3);
            return;
        }
        if (resolution) {
            loginLauncher.a(Boolean.valueOf(true));
        }
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        ProAccountManager.removeListener(billingListener);
    }
}

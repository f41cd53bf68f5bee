/*
 * Shows an upgrade-to-pro screen and closes itself as soon as the user is, or becomes, pro.
 * onCreate finishes at once for users who are already pro. Otherwise it inflates the layout and
 * checks that every required child view is present, failing with the missing view's resource name.
 * It then wires the click handlers, records today's show count and an analytics event, and
 * subscribes to ProManager before connecting the purchase connector. Pro-state callbacks arrive
 * through onProStateChanged until onDestroy unsubscribes.
 */
package com.velvonor.file.explorer.pro.insert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.velvonor.file.explorer.R;

import unnamed.ActivityUtils;
import analytics.Analytics;
import app.ui.BaseActivity;
import unnamed.BillingHelper;
import unnamed.InsertProBinding;
import unnamed.InsertProClickListener;
import unnamed.InsertProCounter;
import unnamed.InsetsListener;
import kotlin.jvm.internal.Intrinsics;
import app.prefs.PrefStore;
import unnamed.ProManager;
import unnamed.ProPurchaseFlow;
import unnamed.ProStateListener;
import unnamed.PurchaseConnectionCallback;
import unnamed.SubscriptionNoticeFormatter;
import unnamed.Throwables;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ProStateListener so ProManager can push pro-state changes here; registration happens
 * near the end of onCreate and removal in onDestroy.
 */
public final class InsertProActivity extends BaseActivity implements ProStateListener {

    public static final int defaultAction = 0;
    public BillingHelper billingHelper;
    /**
     * Set once in onCreate after every required view is found; stays null when onCreate finishes
     * early for a user who is already pro.
     */
    public InsertProBinding binding;

    @Override
    public final void onProStateChanged(boolean isPro) {
        if (!ActivityUtils.isFinishingOrDestroyed(this) && isPro) {
            ProPurchaseFlow.onSuccess(this, "insertProSuc");
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ConstraintLayout rootLayout;
        super.onCreate(bundle);
        // The same ProManager instance is reused below to register this activity as a listener, so
        // its pro check and subscription refer to one object.
        ProManager pro = ProManager.instance;
        // finish() only schedules the close, so returning here is what stops the rest of the setup
        // from running.
        if (pro.isPro()) {
            finish();
            return;
        }
        // Inflated without a parent and not attached; the root is attached later through
        // setContentView once all child lookups have passed.
        View inflate = getLayoutInflater().inflate(R.layout.activity_pro_insert, null, false);
        // i always holds the ID of the view currently being looked up. When a lookup returns null,
        // control drops out of the nested ifs to the throw at the end of the method, which reports
        // that ID. For example, if the close icon is missing, i is R.id.close when the chain
        // stops.
        int i = R.id.bottom_container;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(inflate, R.id.bottom_container);
        if (constraintLayout != null) {
            i = R.id.btn_freetry;
            Button button = (Button) ViewBindings.findChildViewById(inflate, R.id.btn_freetry);
            if (button != null) {
                i = R.id.close;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.close);
                if (imageView != null) {
                    // Several views, including the feature texts for ads, auto-clean, smart
                    // selection and themes and the three feature rows, are required to exist but
                    // are not stored in the binding.
                    i = R.id.feature_ads;
                    TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.feature_ads);
                    if (textView != null) {
                        i = R.id.feature_auto_clean_recycle_bin;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.feature_auto_clean_recycle_bin);
                        if (textView2 != null) {
                            i = R.id.feature_row1;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.feature_row1);
                            if (linearLayout != null) {
                                i = R.id.feature_row2;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.feature_row2);
                                if (linearLayout2 != null) {
                                    i = R.id.feature_row3;
                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.feature_row3);
                                    if (linearLayout3 != null) {
                                        i = R.id.feature_smart_selection;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.feature_smart_selection);
                                        if (textView3 != null) {
                                            i = R.id.feature_themes;
                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, R.id.feature_themes);
                                            if (textView4 != null) {
                                                i = R.id.feature_widgets;
                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(inflate, R.id.feature_widgets);
                                                if (textView5 != null) {
                                                    i = R.id.freetry_price;
                                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(inflate, R.id.freetry_price);
                                                    if (textView6 != null) {
                                                        i = R.id.header_bg;
                                                        // header_bg is only checked for presence; its type
                                                        // is never cast or kept.
                                                        if (ViewBindings.findChildViewById(inflate, R.id.header_bg) != null) {
                                                            i = R.id.more_plan;
                                                            Button button2 = (Button) ViewBindings.findChildViewById(inflate, R.id.more_plan);
                                                            if (button2 != null) {
                                                                i = R.id.policy_container;
                                                                LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.policy_container);
                                                                if (linearLayout4 != null) {
                                                                    i = R.id.privacy_policy;
                                                                    TextView textView7 = (TextView) ViewBindings.findChildViewById(inflate, R.id.privacy_policy);
                                                                    if (textView7 != null) {
                                                                        i = R.id.progressBar;
                                                                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(inflate, R.id.progressBar);
                                                                        if (progressBar != null) {
                                                                            i = R.id.restore;
                                                                            TextView textView8 = (TextView) ViewBindings.findChildViewById(inflate, R.id.restore);
                                                                            if (textView8 != null) {
                                                                                i = R.id.sub_notice;
                                                                                TextView textView9 = (TextView) ViewBindings.findChildViewById(inflate, R.id.sub_notice);
                                                                                if (textView9 != null) {
                                                                                    i = R.id.term_of_service;
                                                                                    TextView textView10 = (TextView) ViewBindings.findChildViewById(inflate, R.id.term_of_service);
                                                                                    if (textView10 != null) {
                                                                                        i = R.id.title;
                                                                                        TextView textView11 = (TextView) ViewBindings.findChildViewById(inflate, R.id.title);
                                                                                        if (textView11 != null) {
                                                                                            // The layout's root must itself be a
                                                                                            // ConstraintLayout, or this cast throws
                                                                                            // ClassCastException.
                                                                                            rootLayout = (ConstraintLayout) inflate;
                                                                                            // Only the views that later code reads are copied
                                                                                            // into the binding, and the field is assigned before
                                                                                            // setContentView.
                                                                                            InsertProBinding insertProBinding = new InsertProBinding();
                                                                                            insertProBinding.bottomContainer = constraintLayout;
                                                                                            insertProBinding.freeTryButton = button;
                                                                                            insertProBinding.closeButton = imageView;
                                                                                            insertProBinding.featureWidgets = textView5;
                                                                                            insertProBinding.freeTryPrice = textView6;
                                                                                            insertProBinding.morePlanButton = button2;
                                                                                            insertProBinding.policyContainer = linearLayout4;
                                                                                            insertProBinding.privacyPolicy = textView7;
                                                                                            insertProBinding.progressBar = progressBar;
                                                                                            insertProBinding.restore = textView8;
                                                                                            insertProBinding.subNotice = textView9;
                                                                                            insertProBinding.termOfService = textView10;
                                                                                            insertProBinding.title = textView11;
                                                                                            this.binding = insertProBinding;
                                                                                            // Attaches the inflated tree, so the views held by
                                                                                            // the binding are the ones on screen.
                                                                                            setContentView(rootLayout);
                                                                                            // The insets listener goes on the decor view, not on
                                                                                            // the inflated root, and receives this activity
                                                                                            // along with the integer 10.
                                                                                            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new InsetsListener(10, this));
                                                                                            InsertProBinding viewBinding = this.binding;
                                                                                            // binding was assigned a few lines above, so this
                                                                                            // null check and the similar ones that follow cannot
                                                                                            // fire on this path. They only keep the
                                                                                            // uninitialized-property error if the order of steps
                                                                                            // is ever changed.
                                                                                            if (viewBinding == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((TextView) viewBinding.title).setText(getString(R.string.app_pro));
                                                                                            // Each clickable view gets its own
                                                                                            // InsertProClickListener code: 0 for close, 1 for
                                                                                            // more plans, 2 for the free-try button, 3 for
                                                                                            // restore, 4 for the privacy policy, 5 for the terms
                                                                                            // and 6 for the widgets feature text. The code is
                                                                                            // the only thing that tells these listeners apart
                                                                                            // here, so swapping or reusing a code changes which
                                                                                            // action a view triggers.
                                                                                            InsertProBinding viewBinding2 = this.binding;
                                                                                            if (viewBinding2 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((ImageView) viewBinding2.closeButton).setOnClickListener(new InsertProClickListener(this, 0));
                                                                                            InsertProBinding viewBinding3 = this.binding;
                                                                                            if (viewBinding3 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((Button) viewBinding3.morePlanButton).setOnClickListener(new InsertProClickListener(this, 1));
                                                                                            InsertProBinding viewBinding4 = this.binding;
                                                                                            if (viewBinding4 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((Button) viewBinding4.freeTryButton).setOnClickListener(new InsertProClickListener(this, 2));
                                                                                            InsertProBinding viewBinding5 = this.binding;
                                                                                            if (viewBinding5 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((TextView) viewBinding5.restore).setOnClickListener(new InsertProClickListener(this, 3));
                                                                                            InsertProBinding viewBinding6 = this.binding;
                                                                                            if (viewBinding6 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((TextView) viewBinding6.privacyPolicy).setOnClickListener(new InsertProClickListener(this, 4));
                                                                                            InsertProBinding viewBinding7 = this.binding;
                                                                                            if (viewBinding7 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((TextView) viewBinding7.termOfService).setOnClickListener(new InsertProClickListener(this, 5));
                                                                                            InsertProBinding viewBinding8 = this.binding;
                                                                                            if (viewBinding8 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            ((TextView) viewBinding8.featureWidgets).setOnClickListener(new InsertProClickListener(this, 6));
                                                                                            InsertProBinding viewBinding9 = this.binding;
                                                                                            if (viewBinding9 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                throw null;
                                                                                            }
                                                                                            // The subscription notice text view is handed to
                                                                                            // SubscriptionNoticeFormatter, which sets it up from
                                                                                            // there.
                                                                                            SubscriptionNoticeFormatter.format((TextView) viewBinding9.subNotice);
                                                                                            // The stored count is one more than the count read
                                                                                            // back for today. For example, with a today key K
                                                                                            // and a current count of 2, the stored value is
                                                                                            // "K_3". Because the key and the count are joined
                                                                                            // with an underscore in a single string, the day and
                                                                                            // the count are saved together under one preference.
                                                                                            int showCount = InsertProCounter.getTodayShowCount() + 1;
                                                                                            String str = InsertProCounter.getTodayKey() + "_" + showCount;
                                                                                            // This runs on every successful creation, including
                                                                                            // recreation after a configuration change, so each
                                                                                            // of those adds one to today's count.
                                                                                            PrefStore.putString("today_insertpro_show_count", str);
                                                                                            // Logged with a null first argument right after the
                                                                                            // counter update, once per successful onCreate.
                                                                                            Analytics.logEvent(null, "proinsert_show");
                                                                                            // Subscribes only after the binding and listeners
                                                                                            // are in place, so a pro-state callback cannot
                                                                                            // arrive before the screen is fully built.
                                                                                            pro.addListener(this);
                                                                                            // The callback holds a reference to this activity,
                                                                                            // and the connection is started last, after the
                                                                                            // listener registration above.
                                                                                            ProManager.purchaseConnector.connect(this, new PurchaseConnectionCallback(this));
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required child view is missing. It fails with a message that ends in
        // the full resource name of the ID held in i.
        Throwables.throwNullPointer("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ProManager.instance.removeListener(this);
    }
}

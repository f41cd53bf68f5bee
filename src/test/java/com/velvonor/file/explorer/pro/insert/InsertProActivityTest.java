/*
 * Builds InsertProActivity, the pro upsell, and checks it both unpaid and after a purchase. Each
 * start counts one show in the today_insertpro_show_count preference, stored as InsertProCounter's
 * day key, an underscore and the count. Unpaid under the default delegate, it lists three plans
 * with no product details to buy. A TestStore that offers the yearly plan enables the buy button
 * and sells it, after which the upsell finishes and stops counting. The buttons lead to restore,
 * the plans screen, the policy pages and close.
 */
package com.velvonor.file.explorer.pro.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.ComposeScreen;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.pro.ProActivity;
import com.velvonor.file.explorer.pro.SkusContainerView;
import com.velvonor.file.explorer.pro.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.billing.BillingManager;
import app.prefs.PrefStore;
import app.util.AppPaths;
import unnamed.InsertProCounter;
import unnamed.ProFeatureListKt;

/** The pro upsell: plans, buttons and today's shows while unpaid; it closes once paid. */
@RunWith(RobolectricTestRunner.class)
public class InsertProActivityTest extends AppHostTest {

    private static InsertProActivity start() {
        return Robolectric.buildActivity(InsertProActivity.class).setup().get();
    }

    private static String todayCount() {
        // Null when the upsell has never been shown; otherwise the day key followed by an
        // underscore and the count.
        return PrefStore.getString("today_insertpro_show_count", null);
    }

    @Test
    public void unpaidWithoutProductsShowsThePlansAndCountsTodaysShows() {
        InsertProActivity upsell = start();

        assertFalse(upsell.isFinishing());
        assertEquals(upsell.getString(R.string.app_pro), upsell.binding.title.getText().toString());
        SkusContainerView plans = upsell.findViewById(R.id.skus_container);
        // Three plans are shown even without product details, with file_sub_yearly selected; with
        // no price the buy button stays disabled and its price line reads as unavailable.
        assertEquals(3, plans.getChildCount());
        assertEquals("file_sub_yearly", plans.getSelectedSku().getId());
        assertEquals(View.GONE, upsell.binding.progressBar.getVisibility());
        assertFalse(upsell.binding.freeTryButton.isEnabled());
        assertEquals(upsell.getString(R.string.pro_plans_unavailable), upsell.binding.freeTryPrice.getText().toString());
        // The first show today writes count 1, and the second start makes it 2.
        assertEquals(InsertProCounter.getTodayKey() + "_1", todayCount());

        start();
        assertEquals(InsertProCounter.getTodayKey() + "_2", todayCount());
        // A count of another day starts over.
        PrefStore.putString("today_insertpro_show_count", "19990101_7");
        start();
        assertEquals(InsertProCounter.getTodayKey() + "_1", todayCount());
    }

    @Test
    public void showsTheProFeatures() {
        InsertProActivity upsell = start();
        // The feature list is composed UI, so the looper is drained before ComposeScreen.texts
        // collects the shown strings; every string in PRO_FEATURES must appear.
        ShadowLooper.idleMainLooper();

        List<String> texts = ComposeScreen.texts(upsell);
        for (int feature : ProFeatureListKt.getPRO_FEATURES()) {
            assertTrue(texts.contains(upsell.getString(feature)));
        }
    }

    @Test
    public void buttonsRestoreOpenPlansLinksAndClose() {
        InsertProActivity upsell = start();

        upsell.binding.restore.performClick();
        assertEquals(upsell.getString(R.string.pro_restore_none), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.INSTANCE.isProUser());

        upsell.binding.morePlanButton.performClick();
        Intent plans = shadowOf(upsell).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), plans.getComponent().getClassName());
        // The plans screen is told where it was opened from through the source extra.
        assertEquals("insertPro", plans.getStringExtra("source"));
        // The plans screen of this version closes as soon as it opens.
        assertTrue(Robolectric.buildActivity(ProActivity.class, plans).setup().get().isFinishing());

        upsell.binding.privacyPolicy.performClick();
        assertEquals(AppPaths.PRIVACY_POLICY_URL, shadowOf(upsell).getNextStartedActivity().getDataString());
        upsell.binding.termOfService.performClick();
        assertEquals(AppPaths.SERVICE_URL, shadowOf(upsell).getNextStartedActivity().getDataString());

        upsell.binding.featureWidgets.performClick();
        // Tapping the widgets feature only shows a hint toast.
        assertEquals(upsell.getString(R.string.pro_widget_add_hint), ShadowToast.getTextOfLatestToast());

        upsell.binding.closeButton.performClick();
        assertTrue(upsell.isFinishing());
    }

    @Test
    public void paidThroughTheTestStoreTheUpsellClosesAndStaysClosed() {
        TestStore store = new TestStore();
        // Offering only file_sub_yearly, the default selection, gives the buy button product
        // details, so it is enabled.
        store.offered.add("file_sub_yearly");
        BillingManager.delegate = store;
        InsertProActivity upsell = start();
        assertTrue(upsell.binding.freeTryButton.isEnabled());

        // TestStore.purchase moves the offered SKU into owned and answers at once, so the user is
        // pro and the upsell has finished by the time performClick returns.
        upsell.binding.freeTryButton.performClick();

        assertTrue(BillingManager.INSTANCE.isProUser());
        assertTrue(upsell.isFinishing());
        assertEquals(upsell.getString(R.string.pro_purchase_success), ShadowToast.getTextOfLatestToast());

        String count = todayCount();
        // Once the user is pro, a new upsell finishes before binding its layout, leaves binding
        // null and leaves today's count untouched.
        InsertProActivity again = start();
        assertTrue(again.isFinishing());
        assertNull(again.binding);
        assertEquals(count, todayCount());
    }
}

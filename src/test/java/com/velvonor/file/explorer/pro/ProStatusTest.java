/*
 * Checks how the app queries the purchase store: a resumed DocumentsActivity asks for subscription
 * details and owned subscriptions, and a pro state update asks for subscriptions, then one-time
 * purchases. The first test swaps BillingManager.delegate for a TestStore that logs every query.
 * The second compares the unpaid state under the default delegate with the state once the
 * TestStore reports an owned one-time SKU.
 */
package com.velvonor.file.explorer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import app.billing.BillingManager;
import app.billing.UnpaidPurchaseProvider;
import app.fileutil.PermissionList;
import app.prefs.PrefStore;
import policy.AdPolicy;
import unnamed.ProManager;

/** Pro status: what the main screen asks the store on each resume, and what unpaid keeps locked. */
@RunWith(RobolectricTestRunner.class)
public class ProStatusTest extends AppHostTest {

    @Test
    public void eachResumeOfTheMainScreenAsksForSubscriptionsAndPurchases() {
        // The default delegate is UnpaidPurchaseProvider; replacing it with a TestStore logs each
        // query the main screen makes in asked.
        assertTrue(BillingManager.delegate instanceof UnpaidPurchaseProvider);
        TestStore store = new TestStore();
        BillingManager.delegate = store;
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();

        ActivityController<DocumentsActivity> main = Robolectric.buildActivity(DocumentsActivity.class).setup();
        // Setup asks twice: for details of the three subscription SKUs (type 2) and for owned
        // subscriptions; nothing is offered or owned, so both answers are empty.
        assertEquals(Arrays.asList("skus 2 [file_sub_monthly, file_sub_quarterly, file_sub_yearly]", "purchases 2"),
                store.asked);
        main.pause().resume();
        // One pause and resume adds the same two queries again, four in all, so the queries repeat
        // on every resume, not once per launch.
        assertEquals(4, store.asked.size());
        main.pause().stop().destroy();
    }

    @Test
    public void unpaidKeepsProLockedUntilTheStoreVerifiesAPurchase() {
        // Run first under the default delegate: not pro, ads shown, and an empty name suffix.
        ProManager.instance.updateProState(FileApp.instance);
        assertFalse(ProManager.instance.isPro());
        assertFalse(AdPolicy.instance.isAdDisabled());
        assertEquals("", PermissionList.getNameSuffix());

        TestStore store = new TestStore();
        // bdfm_inapp_pro lacks the file_sub_ prefix, so the TestStore returns it only for the type
        // 0 query.
        store.owned.add("bdfm_inapp_pro");
        BillingManager.delegate = store;
        ProManager.instance.updateProState(FileApp.instance);
        assertTrue(BillingManager.INSTANCE.isProUser());
        assertTrue(AdPolicy.instance.isAdDisabled());
        assertEquals(" Pro", PermissionList.getNameSuffix());
        // Subscriptions first, then the one-time purchase.
        assertEquals(Arrays.asList("purchases 2", "purchases 0"), store.asked);
    }
}

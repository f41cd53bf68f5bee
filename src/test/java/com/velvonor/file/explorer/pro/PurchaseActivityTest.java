/*
 * Opens PurchaseActivity under the default billing delegate and checks that buying ends in the
 * failure toast, restoring ends in the nothing-to-restore toast, and the user is still not pro
 * afterwards.
 */
package com.velvonor.file.explorer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.PurchaseActivity;
import com.velvonor.file.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.billing.BillingManager;

/** The purchase screen: buy and restore, against the store that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest extends AppHostTest {

    @Test
    public void purchaseAndRestoreStayUnpaid() {
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertEquals(screen.getString(R.string.support_app), screen.getSupportActionBar().getTitle());

        screen.purchaseButton.performClick();
        // Each toast is read right after its click, so both answers arrive before performClick
        // returns.
        assertEquals(screen.getString(R.string.pro_purchase_failed), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.restore_button).performClick();
        assertEquals(screen.getString(R.string.pro_restore_none), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.INSTANCE.isProUser());
    }
}

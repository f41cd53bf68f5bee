/*
 * Exercises AccountProActivity and AccountActivity with no signed-in account: the price text on
 * the purchase button, the choice of pay method, the sign-in and policy links, and the account
 * centre's refusal. Prices come from the cn_sku_config preference, and each test builds a fresh
 * screen with start, so a changed preference is read again. Sign-in is followed into
 * LogInActivity, which here declines at once.
 */
package com.velvonor.file.explorer.pro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.pro.account.login.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PrefStore;
import app.util.AppPaths;

/** China pro purchase and the account centre, with the account server's stand-in (never signed in). */
@RunWith(RobolectricTestRunner.class)
public class AccountProActivityTest extends AppHostTest {

    private static AccountProActivity start() {
        return Robolectric.buildActivity(AccountProActivity.class).setup().get();
    }

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void signedOutUnpaidSeesTheDefaultPriceAndThePayMethods() {
        AccountProActivity screen = start();
        CharSequence label = view(screen, R.id.btn_purchase).getText();
        // With no sku config the label is the purchase string, a newline, then two prices: the
        // first is struck through by exactly one StrikethroughSpan and the second carries the
        // lifetime period.
        assertEquals(screen.getString(R.string.purchase) + "\n\u00A5128.00 \u00A599.00/lifetime", label.toString());
        assertEquals(1, ((Spanned) label).getSpans(0, label.length(), StrikethroughSpan.class).length);
        assertEquals(View.VISIBLE, view(screen, R.id.pay_method_wx).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.btn_restore).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.tag_user_pro).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.btn_login_now).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.tv_nickname).getVisibility());
        // The first pay method starts selected, and selection is exclusive: tapping the other
        // moves it.
        assertTrue(view(screen, R.id.pay_method_wx).isSelected());

        view(screen, R.id.pay_method_alipay).performClick();
        assertTrue(view(screen, R.id.pay_method_alipay).isSelected());
        assertFalse(view(screen, R.id.pay_method_wx).isSelected());
    }

    @Test
    public void priceComesFromTheSkuConfigAndABadOneFallsBackToTheDefault() {
        // Amounts are in hundredths, so 4900 shows as 49.00; with equal original and sale amounts
        // only one price is shown, and a duration of 365 prints as days instead of lifetime.
        PrefStore.putString("cn_sku_config", "{\"sku_id\": 3, \"ori_amount\": 4900, \"amount\": 4900, \"duration\": 365}");
        AccountProActivity screen = start();
        assertEquals(screen.getString(R.string.purchase) + "\n\u00A549.00/365 days",
                view(screen, R.id.btn_purchase).getText().toString());

        // Unparseable JSON falls back to the same default label as having no config at all.
        PrefStore.putString("cn_sku_config", "{not json");
        screen = start();
        assertTrue(view(screen, R.id.btn_purchase).getText().toString().endsWith("\u00A5128.00 \u00A599.00/lifetime"));
    }

    @Test
    public void buyingSignedOutAsksToSignInAndTheLinksOpenTheirPages() {
        AccountProActivity screen = start();
        view(screen, R.id.btn_purchase).performClick();
        // Buying while signed out starts LogInActivity instead of a payment.
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), signIn.getComponent().getClassName());
        // Built from the exact intent the screen sent; sign-in is unavailable here, so it finishes
        // with RESULT_CANCELED and a toast.
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, signIn).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(login.getString(R.string.account_sign_in_unavailable), ShadowToast.getTextOfLatestToast());

        view(screen, R.id.privacy_policy).performClick();
        // Each link starts an intent whose data string is the page URL from AppPaths.
        assertEquals(AppPaths.PRIVACY_POLICY_URL, shadowOf(screen).getNextStartedActivity().getDataString());
        view(screen, R.id.term_of_service).performClick();
        assertEquals(AppPaths.SERVICE_URL, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void theAccountCentreNeedsASignedInUser() {
        // AccountActivity checks for a signed-in user during setup and finishes with a toast when
        // there is none.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(account.isFinishing());
        assertEquals(account.getString(R.string.you_have_not_logged_in_yet), ShadowToast.getTextOfLatestToast());
    }
}

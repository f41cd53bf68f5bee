/*
 * Drives the two OpenSDK callback screens directly: each case builds a fresh entry activity, hands
 * its onResp a response made by auth or pay, and checks that the screen finishes and which toast
 * it left. No network or WeChat app is involved, since the answers are built in the test. The
 * account side is never signed in, so an OK login or payment is refused with a toast.
 */
package com.velvonor.file.explorer.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answers to a sign-in and to a payment, as the OpenSDK hands them to the entry screens,
 * with the account server's stand-in: nobody is signed in and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest extends AppHostTest {

    /**
     * Only errCode and state vary between cases. The state string is what separates the login
     * request from the bind request, and code carries a fixed value so an OK answer has something
     * to pass on.
     */
    private static SendAuth.Resp auth(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = "code";
        return resp;
    }

    /**
     * Only errCode varies; prepayId is filled so an OK payment answer looks complete.
     */
    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "prepay";
        return resp;
    }

    /**
     * There are three fresh activities, one per answer, because each screen finishes after its
     * first onResp and cannot be reused for the next case.
     */
    @Test
    public void signInCodesMeetTheServerAndEveryOtherAnswerCloses() {
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(login.isFinishing());
        login.onResp(auth(BaseResp.ErrCode.ERR_OK, "com.velvonor.file.explorer_login"));
        assertTrue(login.isFinishing());
        // An OK login reaches the account side, which is unavailable here, so the screen both
        // closes and reports it.
        assertEquals("The account server is not available", ShadowToast.getTextOfLatestToast());

        // Binding needs a signed-in account.
        WXEntryActivity bind = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        bind.onResp(auth(BaseResp.ErrCode.ERR_OK, "com.velvonor.file.explorer_bind"));
        assertTrue(bind.isFinishing());

        // For a denied sign-in the test asks only that the screen closes, not what it shows.
        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        denied.onResp(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, "com.velvonor.file.explorer_login"));
        assertTrue(denied.isFinishing());
    }

    /**
     * Each payment outcome has its own string resource, and the test compares against getString so
     * it follows the app's own text for those strings.
     */
    @Test
    public void aPaymentIsConfirmedOnlyForASignedInUser() {
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.onResp(pay(BaseResp.ErrCode.ERR_OK));
        assertTrue(paid.isFinishing());
        // With nobody signed in, an OK payment is not confirmed; the screen shows the
        // not-logged-in message instead.
        assertEquals(paid.getString(R.string.you_have_not_logged_in_yet), ShadowToast.getTextOfLatestToast());

        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        cancelled.onResp(pay(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(cancelled.isFinishing());
        assertEquals(cancelled.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());

        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        failed.onResp(pay(BaseResp.ErrCode.ERR_COMM));
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.pay_failure), ShadowToast.getTextOfLatestToast());
    }
}

package policy;

import app.billing.BillingManager;

/**
 * Decides whether ads may be shown: pro users see none.
 */
public class AdPolicy {
    public static final AdPolicy instance = new AdPolicy();

    public boolean isAdDisabled() {
        return BillingManager.INSTANCE.isProUser();
    }

    public boolean isPro() {
        return BillingManager.INSTANCE.isProUser();
    }
}

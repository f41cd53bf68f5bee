/*
 * Lists the three subscription product ids that BillingManager queries; Arrays.asList returns a
 * fixed-size list.
 */
package app.billing;

import java.util.Arrays;
import java.util.List;

public class SubscriptionSkus {

    public static final List<String> SUBSCRIPTION_SKUS = Arrays.asList(
            "file_sub_monthly",
            "file_sub_quarterly",
            "file_sub_yearly"
    );
}

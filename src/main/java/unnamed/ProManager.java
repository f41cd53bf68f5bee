package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.billing.BillingManager;
import app.billing.SubscriptionSkus;
import purchase.PurchasesListener;

/**
 * The user's pro state: what the store last verified, kept in BillingManager's pro pref, and the
 * screens that listen for it (BillingManager's listener list).
 */
public final class ProManager {
    public static final ProManager instance = new ProManager();

    /** Connects a screen to the store (see PurchaseConnectionCallback). */
    public static final PurchaseConnector purchaseConnector = new PurchaseConnector();

    public boolean isPro() {
        return BillingManager.INSTANCE.isProUser();
    }

    public void addListener(ProStateListener listener) {
        BillingManager.INSTANCE.listeners.addIfAbsent(listener);
    }

    public void removeListener(ProStateListener listener) {
        BillingManager.INSTANCE.listeners.remove(listener);
    }

    /** Keeps the state the store verified and tells the listeners when it changed. */
    public void setPro(boolean isPro) {
        if (isPro == isPro()) return;
        BillingManager.INSTANCE.prefs.edit().putBoolean("is_pro_user", isPro).apply();
        for (Object listener : BillingManager.INSTANCE.listeners) {
            if (listener instanceof ProStateListener) {
                ((ProStateListener) listener).onProStateChanged(isPro);
            }
        }
    }

    /** Asks the store what the user owns and keeps it. */
    public void updateProState(Context context) {
        queryPro(context, this::setPro);
    }

    /**
     * Asks the store for the user's subscriptions, then for the one-time purchases; owning one of
     * the pro SKUs is pro.
     */
    public static void queryPro(Context context, final ProStateListener result) {
        final Context appContext = context.getApplicationContext();
        BillingManager.INSTANCE.queryPurchases(appContext, 2, new PurchasesListener() {
            @Override
            public void onPurchasesResult(List<String> subscriptions) {
                if (ownsPro(subscriptions)) {
                    result.onProStateChanged(true);
                    return;
                }
                BillingManager.INSTANCE.queryPurchases(appContext, 0, new PurchasesListener() {
                    @Override
                    public void onPurchasesResult(List<String> purchases) {
                        result.onProStateChanged(ownsPro(purchases));
                    }
                });
            }
        });
    }

    public static boolean ownsPro(List<String> purchasedSkus) {
        for (String sku : purchasedSkus) {
            if (SubscriptionSkus.SUBSCRIPTION_SKUS.contains(sku) || BillingHelper.PRO_INAPP_SKU.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public static final class PurchaseConnector {
        /** Hands the screen its store helper, then reads the user's purchases again. */
        public void connect(Activity activity, PurchaseConnectionCallback callback) {
            callback.onConnected(new BillingHelper(activity));
            instance.updateProState(activity);
        }
    }
}

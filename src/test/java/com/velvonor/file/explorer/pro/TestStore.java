package com.velvonor.file.explorer.pro;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import purchase.PurchaseProvider;
import purchase.PurchasesListener;
import purchase.SkuDetailsListener;

/**
 * A store for tests only: it offers the plans it is given and sells them, so a test can make the
 * user paid. It records what the app asked.
 */
public class TestStore implements PurchaseProvider {
    public final List<String> offered = new ArrayList<>();
    public final List<String> owned = new ArrayList<>();
    public final List<String> asked = new ArrayList<>();

    @Override
    public void queryPurchases(Context context, int skuType, PurchasesListener callback) {
        asked.add("purchases " + skuType);
        // Subscriptions (type 2) are the file_sub_* SKUs; the rest are one-time purchases (type 0).
        List<String> result = new ArrayList<>();
        for (String sku : owned) {
            if (sku.startsWith("file_sub_") == (skuType == 2)) result.add(sku);
        }
        callback.onPurchasesResult(result);
    }

    @Override
    public void querySkuDetails(Context context, int skuType, List<String> skus, SkuDetailsListener callback) {
        asked.add("skus " + skuType + " " + skus);
        List<String> result = new ArrayList<>(skus);
        result.retainAll(offered);
        callback.onSkuDetailsResult(result);
    }

    @Override
    public void purchase(Activity activity, String sku, PurchasesListener callback) {
        if (offered.contains(sku)) owned.add(sku);
        callback.onPurchasesResult(new ArrayList<>(owned));
    }
}

// Stand-in for the in-app billing library's BillingProcessor: answers unpaid unless a test marked a product bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    private static final String TAG = "BillingStandIn";
    /** Error code answered when a purchase is not paid (user cancelled). */
    private static final int NOT_PAID = 1;
    private static final Set<String> purchased = new HashSet<>();

    private final IBillingHandler handler;

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    /** Test switch: marks a product as bought or not. */
    public static void setPurchased(String sku, boolean bought) {
        if (bought) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    /** Initialize: reports billing ready, then purchase history restored. */
    public void L() {
        Log.i(TAG, "initialize");
        new Handler(Looper.getMainLooper()).post(() -> {
            handler.b();
            handler.h();
        });
    }

    /** Release. */
    public void d0() {
        Log.i(TAG, "release");
    }

    /** Is the product purchased. */
    public boolean P(String sku) {
        return purchased.contains(sku);
    }

    /** Purchase: only products marked bought succeed; otherwise answers unpaid. */
    public boolean b0(Activity activity, String sku) {
        final boolean bought = purchased.contains(sku);
        Log.i(TAG, "purchase " + sku + (bought ? ": paid" : ": unpaid"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bought) {
                handler.onProductPurchased(sku, new TransactionDetails(sku));
            } else {
                handler.onBillingError(NOT_PAID, null);
            }
        });
        return true;
    }

    public interface IBillingHandler {
        /** Billing initialized. */
        void b();

        /** Purchase history restored. */
        void h();

        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);
    }
}

// Stand-in for the in-app billing library behind com.b.a.a.a (its billing processor), under the names the app calls.
// It answers unpaid: no purchase goes through it, and one exists only when a test records it itself.
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    /** The error code a purchase reports: billing is not available here. */
    private static final int BILLING_UNAVAILABLE = 3;

    private final b_2 handler;
    private final Map<String, h> purchases = new HashMap<String, h>();

    /** The billing handler. */
    public interface b_2 {
        /** Billing is initialised. */
        void o_();

        /** Purchase history was restored. */
        void p_();

        /** A billing error. */
        void a(int errorCode, Throwable error);

        /** A product was purchased. */
        void a(String productId, h details);
    }

    private c_2(b_2 handler) {
        this.handler = handler;
    }

    /** A billing processor; the licence key is not checked here and never makes a purchase valid. */
    public static c_2 a(Context context, String licenseKey, b_2 handler) {
        return new c_2(handler);
    }

    /** Initialises, and reports o_(). */
    public void c() {
        handler.o_();
    }

    /** Releases the processor. */
    public void d() {
    }

    /** Loads the owned purchases; there are none to load. */
    public void f() {
    }

    /** Whether the product is purchased. */
    public boolean b(String productId) {
        return purchases.containsKey(productId);
    }

    /** The purchase details of the product, or null. */
    public h d(String productId) {
        return purchases.get(productId);
    }

    /** A purchase: it does not go through; reports a(BILLING_UNAVAILABLE, error) and returns false. */
    public boolean a(Activity activity, String productId) {
        handler.a(BILLING_UNAVAILABLE, new IllegalStateException("Purchases are not available: " + productId));
        return false;
    }

    /** Handles an activity result; none is the billing library's. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only for tests; nothing in the app or its start calls it. Records a purchase of the product
     * and reports it to the handler with a(productId, details), as a completed purchase is reported.
     */
    public void recordPurchaseForTest(String productId, h details) {
        purchases.put(productId, details);
        handler.a(productId, details);
    }
}

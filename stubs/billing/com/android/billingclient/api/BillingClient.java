// Stand-in for Google Play Billing's BillingClient: no billing service here. The catalogue comes from
// the class path resource store.json; flows answer unpaid unless a test switched paying on.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // Owned, unconsumed purchases by token, shared by all clients like the store's server side.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static volatile boolean paidByTest;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: when on, a launched billing flow pays; when off (the default), it is cancelled. */
    public static void setPaidByTest(boolean paid) {
        paidByTest = paid;
    }

    /**
     * The context is ignored here, whereas Play Billing binds to its service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or a call to enablePendingPurchases, which does nothing here,
         * whereas Play Billing's build throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready turns true at once and onBillingServiceDisconnected never comes, whereas Play
        // Billing is ready only after its service connects, and that connection can drop.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("store.json")) {
            JSONArray products = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                String sku = p.getString("google_product_id");
                if (params.getSkusList().contains(sku)) {
                    found.add(new SkuDetails(sku, p.getString("price"),
                            p.getLong("price_amount_micros"), p.getString("price_currency_code")));
                }
            }
        } catch (IOException | JSONException e) {
            post(() -> responseListener.onSkuDetailsResponse(
                    new BillingResult(BillingResponseCode.ERROR, "store.json: " + e.getMessage()), null));
            return;
        }
        post(() -> responseListener.onSkuDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paidByTest) {
            post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null));
            return ok();
        }
        ArrayList<String> skus = new ArrayList<>();
        skus.add(params.skuDetails.getSku());
        Purchase purchase = new Purchase(skus, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED,
                new AccountIdentifiers(params.obfuscatedProfileId));
        synchronized (owned) {
            owned.put(purchase.getPurchaseToken(), purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> listener.onPurchasesUpdated(ok(), purchases));
        return ok();
    }

    /**
     * The sku type is ignored and every unconsumed purchase from any client is listed, whereas
     * Play Billing lists the user's purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned.values());
        }
        post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        boolean consumed;
        synchronized (owned) {
            consumed = owned.remove(token) != null;
        }
        BillingResult result = consumed ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}

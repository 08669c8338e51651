// Stand-in for Google Play Billing's Purchase: skus, token, state and account identifiers.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class Purchase {

    public static final class PurchaseState {
        /**
         * Only PURCHASED exists here, whereas Play Billing also has PENDING and UNSPECIFIED_STATE.
         */
        public static final int PURCHASED = 1;
    }

    private final ArrayList<String> skus;
    private final String purchaseToken;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(ArrayList<String> skus, String purchaseToken, int purchaseState, AccountIdentifiers accountIdentifiers) {
        this.skus = skus;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = accountIdentifiers;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}

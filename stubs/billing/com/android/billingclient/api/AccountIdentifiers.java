// Stand-in for Google Play Billing's AccountIdentifiers: the obfuscated ids given when buying.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedProfileId;
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedProfileId, String obfuscatedAccountId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}

// Stand-in for the Facebook SDK's FacebookSdk: there is no Facebook service here to configure.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
    }
}

// Stand-in for the Facebook SDK's AccessToken: a token and its expiry. There is no sign-in service
// here; a test signs in by setting the current token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.function.Function;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * How the stand-in's login and share answer, on the main thread: cancel unless a test has set a
     * current, unexpired token, and then success with the result made from it. No callback, no answer.
     */
    public static <R> void answer(FacebookCallback<R> callback, Function<AccessToken, R> success) {
        AccessToken token = current;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || token.isExpired()) {
                callback.onCancel();
            } else {
                callback.onSuccess(success.apply(token));
            }
        });
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return expires.before(new Date());
    }

    @Override
    public String toString() {
        return "AccessToken{expires=" + expires + "}";
    }
}

package com.alvinex.overseasdk.http.callback;

import com.alvinex.overseasdk.OverseaSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The SDK server answers {"code":200,"message":..,"data":..}. The body becomes T, the callback's own type
 * argument (String keeps the body as it is); a success code reaches onCallBackSuccess, any other code and a
 * failed request reach onCallBackError. The session token that the server sends in the Authorization header
 * is stored as preferences.userAuth before either runs.
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {
    public static final int SUCCESS_CODE = 200;
    private static final Gson GSON = new Gson();

    private final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public abstract void onCallBackSuccess(T data);

    public abstract void onCallBackError(String errorMsg, int code);

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Throwable {
        String auth = response.header("Authorization");
        if (auth != null && !auth.isEmpty()) {
            OverseaSdk.INSTANCE.getPreferences().setUserAuth(auth);
        }
        String body = response.body().string();
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if (code != SUCCESS_CODE) {
            throw new ServerException(code, json.has("message") ? json.get("message").getAsString() : null);
        }
        return type == String.class ? (T) body : GSON.fromJson(json, type);
    }

    @Override
    public void onSuccess(Response<T> response) {
        onCallBackSuccess(response.body());
    }

    @Override
    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e instanceof ServerException) {
            onCallBackError(e.getMessage(), ((ServerException) e).code);
        } else {
            onCallBackError(e == null ? null : e.getMessage(), response.code());
        }
    }

    /** A non-success code in the server's answer. */
    private static class ServerException extends Exception {
        final int code;

        ServerException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

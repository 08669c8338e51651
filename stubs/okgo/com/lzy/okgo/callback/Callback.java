/*
 * Part of the OkGo replacement (see OkGo.java): what a request reports, each on the main thread, in this
 * order: onStart, onCacheSuccess (cached requests only), onSuccess or onError, onFinish. convertResponse
 * turns the answer into T on OkHttp's thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}

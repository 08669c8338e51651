/*
 * Part of the OkGo replacement (see OkGo.java): a request being built, then sent through OkHttp by execute.
 * The callback hears each step on the main thread.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.DBHelper;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final HttpHeaders headers = new HttpHeaders();
    private Object tag;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private volatile Call call;
    private volatile boolean canceled;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** A null value is left out. */
    public R params(String key, String value) {
        if (value != null) params.put(key, value);
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
        if (call != null) call.cancel();
    }

    /** The request with its method and body; url, tag and headers are set by the caller. */
    protected abstract okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder);

    public void execute(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable start = () -> {
            callback.onStart(this);
            // Only FIRST_CACHE_THEN_REQUEST reads or stores the cache in this stub, and a stored
            // entry never expires. OkGo's other caching modes, such as REQUEST_FAILED_READ_CACHE
            // and IF_NONE_CACHE_REQUEST, act here like NO_CACHE.
            if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                String cached = DBHelper.get(OkGo.getInstance().getContext()).getCache(cacheKey());
                if (cached != null) {
                    try {
                        okhttp3.Response raw = new okhttp3.Response.Builder().request(build())
                                .protocol(Protocol.HTTP_1_1).code(200).message("cache")
                                .body(ResponseBody.create(null, cached)).build();
                        callback.onCacheSuccess(Response.success(callback.convertResponse(raw), raw));
                    } catch (Throwable e) {
                        // a stored body that no longer converts is skipped; the network answers next
                    }
                }
            }
            send(callback, main, OkGo.getInstance().getRetryCount());
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else main.post(start);
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return generateRequest(builder).build();
    }

    private String cacheKey() {
        return url + "?" + params;
    }

    private void send(Callback<T> callback, Handler main, int retriesLeft) {
        call = OkGo.getInstance().getOkHttpClient().newCall(build());
        if (canceled) call.cancel();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (retriesLeft > 0 && !c.isCanceled()) {
                    send(callback, main, retriesLeft - 1);
                    return;
                }
                finish(callback, main, Response.error(null, e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> response;
                try (ResponseBody body = raw.body()) {
                    // Every non-2xx status becomes an error here. OkGo reports only 404 and 5xx as
                    // network errors and passes other statuses on to convertResponse.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    String text = body.string();
                    okhttp3.Response copy = raw.newBuilder().body(ResponseBody.create(body.contentType(), text)).build();
                    response = Response.success(callback.convertResponse(copy), raw);
                    if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                        DBHelper.get(OkGo.getInstance().getContext()).putCache(cacheKey(), text);
                    }
                } catch (Throwable e) {
                    response = Response.error(raw, e);
                }
                finish(callback, main, response);
            }
        });
    }

    private void finish(Callback<T> callback, Handler main, Response<T> response) {
        main.post(() -> {
            if (response.getException() == null) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}

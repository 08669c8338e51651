/*
 * Logs the method and URL before each call, then the response code, URL and body after it.
 */
package com.alvinex.overseasdk.http

import android.util.Log
import com.alvinex.overseasdk.constants.LOG_TAG
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request to the SDK server and its answer.
 */
class PrintIntercepter : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(LOG_TAG, "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // peekBody copies at most 4096 bytes and leaves the real body unread for the caller;
        // longer bodies are cut short in the log.
        Log.d(LOG_TAG, "<-- ${response.code()} ${request.url()} ${response.peekBody(4096).string()}")
        return response
    }
}

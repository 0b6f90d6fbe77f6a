/*
 * OkHttp interceptor that writes one debug line before and one after each request, then hands the
 * response on unchanged.
 */
package com.belnovel.mobile;

import com.belnovel.common.BelnovelLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each API call's method, path and status. Headers and bodies are not logged, since they
 * carry the access token.
 */
class BelnovelApiLogger implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        BelnovelLog.d("--> " + request.method() + " " + request.url().encodedPath());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Elapsed nanoseconds divided by 1,000,000 gives whole milliseconds, truncated, so
        // 2,499,999 ns logs as 2 ms; if proceed throws, this line is never written.
        BelnovelLog.d("<-- " + response.code() + " " + request.url().encodedPath() + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
        return response;
    }
}

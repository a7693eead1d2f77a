/*
 * Common part of GetRequest and PostRequest on OkHttp 4.12: headers (RequestHeaders, applied with
 * RequestUtils.applyHeaders), URL parameters, the shared client (platform trust through
 * SystemTrustManager) and execute(). execute runs the call asynchronously; a call that fails with
 * no response is tried again up to retryCount times. The result reaches the callback on the main
 * thread: 2xx to onSuccess, everything else (401 included) to onError.
 */
package app.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.automation.SystemTrustManager;
import app.callback.ResponseCallback;
import app.http.RequestUtils;
import app.net.ContentTypes;
import app.net.HttpResponse;
import httpconfig.RequestHeaders;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Subclasses supply the method, the body and, optionally, the full URL; execute combines them with
 * the headers into one OkHttp request. A failure while building the request goes straight to
 * onError with code -1 and no call. Each retry enqueues a clone, because an OkHttp call can be
 * enqueued only once. Every outcome is posted through one main-looper Handler, so callbacks run on
 * the main thread rather than OkHttp's threads.
 */
public abstract class HttpRequest<T> {
    /**
     * Built once when the class loads and shared by every request and by DownloadRetryAction; if
     * buildClient throws, the error surfaces as a class initialization failure.
     */
    public static final OkHttpClient CLIENT = buildClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String url;
    public final RequestHeaders headers = new RequestHeaders();
    public ContentTypes params = new ContentTypes();
    /**
     * Counts tries after the first one: with 3, a failing request is sent up to 4 times.
     */
    public int retryCount = 3;

    protected HttpRequest(String url) {
        this.url = url;
    }

    public static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SystemTrustManager trustManager = new SystemTrustManager();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
        } catch (Exception e) {
            // Wrapped as unchecked so it can leave the static initializer that calls buildClient.
            throw new IllegalStateException(e);
        }
        return builder.build();
    }

    public void header(String name, String value) {
        headers.put(name, value);
    }

    protected abstract String method();

    protected abstract RequestBody body();

    protected String fullUrl() {
        return url;
    }

    public void execute(final ResponseCallback callback) {
        final Call call;
        try {
            Request.Builder builder = new Request.Builder().url(fullUrl());
            RequestUtils.applyHeaders(builder, headers);
            // method() and body() must agree, because OkHttp rejects a body on GET and a missing
            // body on POST; such a mismatch lands in the catch below.
            builder.method(method(), body());
            call = CLIENT.newCall(builder.build());
        } catch (Exception e) {
            deliver(callback, new HttpResponse<String>(-1, null, null, e), false);
            return;
        }
        enqueue(call, callback, 0);
    }

    private void enqueue(final Call call, final ResponseCallback callback, final int attempt) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // attempt starts at 0, so with retryCount 3 the attempts 0, 1 and 2 retry and
                // attempt 3 reports; a canceled call is reported at once.
                if (attempt < retryCount && !c.isCanceled()) {
                    enqueue(c.clone(), callback, attempt + 1);
                    return;
                }
                deliver(callback, new HttpResponse<String>(-1, null, c, e), false);
            }

            @Override
            public void onResponse(Call c, Response response) {
                String text = null;
                // try-with-resources closes the body, which releases the connection; text stays
                // null when there is no body.
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        text = body.string();
                    }
                } catch (IOException e) {
                    // A failed body read keeps the HTTP code but always counts as an error, even
                    // for 2xx.
                    deliver(callback, new HttpResponse<String>(response.code(), null, c, e), false);
                    return;
                }
                // isSuccessful holds only for codes 200 to 299, so redirects left unfollowed and
                // 4xx/5xx go to onError with their text.
                deliver(callback, new HttpResponse<String>(response.code(), text, c, null), response.isSuccessful());
            }
        });
    }

    private static void deliver(final ResponseCallback callback, final HttpResponse<String> response, final boolean success) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}

/*
 * The outcome of one request: HTTP status (-1 without a response), body text, the OkHttp call and
 * the exception when the call failed before a response arrived.
 */
package app.net;

import okhttp3.Call;

public final class HttpResponse<T> {
    public T body;
    public Call rawCall;
    public Throwable exception;
    private final int code;

    public HttpResponse(int code, T body, Call rawCall, Throwable exception) {
        this.code = code;
        this.body = body;
        this.rawCall = rawCall;
        this.exception = exception;
    }

    public int code() {
        return code;
    }
}

/*
 * Result listener of GetRequest/PostRequest. Runs on the main thread. onSuccess gets a 2xx
 * response; every other outcome (any other HTTP status, 401 included, or no response at all) goes
 * to onError, with code() -1 and the exception set when no response arrived.
 */
package app.callback;

import app.net.HttpResponse;

public abstract class ResponseCallback {
    public abstract void onSuccess(HttpResponse<String> response);

    public abstract void onError(HttpResponse<String> response);
}

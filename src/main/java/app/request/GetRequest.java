/*
 * An asynchronous GET; URL parameters are appended with RequestUtils.buildQueryUrl.
 */
package app.request;

import app.http.RequestUtils;
import okhttp3.RequestBody;

/**
 * Sends no body; the URL is the bare url unless query values were added, in which case
 * RequestUtils.buildQueryUrl appends params.urlParams.
 */
public final class GetRequest<T> extends HttpRequest<T> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "GET";
    }

    @Override
    protected RequestBody body() {
        return null;
    }

    @Override
    protected String fullUrl() {
        return params.urlParams.isEmpty() ? url : RequestUtils.buildQueryUrl(url, params.urlParams);
    }
}

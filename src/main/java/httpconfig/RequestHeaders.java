/*
 * The headers of one request, in the order they were added; RequestUtils.applyHeaders copies them
 * onto the OkHttp request.
 */
package httpconfig;

import java.util.LinkedHashMap;

public final class RequestHeaders {
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String name, String value) {
        values.put(name, value);
    }
}

/*
 * Describes a callback URL for the log without its secrets: scheme://host[:port]/path, and the
 * query parameter names with their values hidden. Text that is not an http(s) URL is described by
 * its length only. Never throws.
 */
package app.automation;

import okhttp3.HttpUrl;

public final class LogTargets {
    private LogTargets() {
    }

    public static String describe(String url) {
        if (url == null) {
            return "<null>";
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return "<unparsable length=" + url.length() + ">";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(parsed.scheme()).append("://").append(parsed.host());
        if (parsed.port() != HttpUrl.defaultPort(parsed.scheme())) {
            builder.append(':').append(parsed.port());
        }
        builder.append(parsed.encodedPath());
        for (int i = 0; i < parsed.querySize(); i++) {
            builder.append(i == 0 ? '?' : '&').append(parsed.queryParameterName(i)).append("=***");
        }
        return builder.toString();
    }
}

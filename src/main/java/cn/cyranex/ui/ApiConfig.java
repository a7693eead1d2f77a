/*
 * The identity API base that IdentityApiClient builds its request URLs from. The base must be an
 * absolute https URL with a host and no user info, query or fragment; a trailing "/" is dropped so
 * endpoint can append paths that start with "/". An invalid base throws IllegalArgumentException.
 */
package cn.cyranex.ui;

import java.net.URI;
import java.net.URISyntaxException;

public final class ApiConfig {
    private final String base;

    public ApiConfig(String base) {
        String trimmed = base.trim();
        while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        URI uri;
        try {
            uri = new URI(trimmed);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid API base.");
        }
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()
                || uri.getRawUserInfo() != null || uri.getRawQuery() != null
                || uri.getRawFragment() != null)
            throw new IllegalArgumentException("Invalid API base.");
        this.base = trimmed;
    }

    /** The base followed by the path, which starts with "/". */
    public String endpoint(String path) {
        return base + path;
    }
}

/*
 * Builds a robot API URL: base URL + path + "?robotId=<encoded id>", so callers can append more
 * query parameters with '&'. The boolean is ignored; callers pass true only for
 * /robot/robotInfo/get, and the URL is the same either way.
 */
package app.automation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class RobotConfigUrlBuilder {
    private RobotConfigUrlBuilder() {
    }

    public static String build(String baseUrl, String path, String robotId, boolean flag) {
        try {
            return baseUrl + path + "?robotId=" + URLEncoder.encode(robotId == null ? "" : robotId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return baseUrl + path + "?robotId=";
        }
    }
}

/*
 * The backend routes the WebSocket connection can use. The current route starts as the host
 * configured in AccountSession; switchRoute() moves on to the built-in ROUTES in turn (and back to
 * the configured host after the last) and marks a switch in progress until a connection on the new
 * route opens (finishRouteSwitch). useConfiguredHost() goes back to the configured host, as when the
 * user picks one.
 */
package app.automation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import account.AccountSession;

public final class RouteManager {
    public static final List<Route> ROUTES = Collections.unmodifiableList(Arrays.asList(
            new Route("https://api.service.example"),
            new Route("https://app.service.example")));

    /** -1: the host configured in AccountSession; otherwise an index into ROUTES. */
    private static int index = -1;
    private static boolean switching;

    private RouteManager() {
    }

    public static synchronized Route getCurrentRoute() {
        return index < 0 ? new Route(AccountSession.baseUrl()) : ROUTES.get(index);
    }

    public static synchronized void switchRoute() {
        index = index + 1 >= ROUTES.size() ? -1 : index + 1;
        switching = true;
    }

    public static synchronized void useConfiguredHost() {
        index = -1;
        switching = false;
    }

    public static synchronized boolean isRouteSwitching() {
        return switching;
    }

    public static synchronized void finishRouteSwitch() {
        switching = false;
    }

    public static final class Route {
        private final String host;

        public Route(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }

        @Override
        public String toString() {
            return "Route(host=" + host + ')';
        }
    }
}

/*
 * Stand-in for the robot backend and the event-callback receiver (the real ones are outside
 * servers). An okhttp3 MockWebServer on 127.0.0.1 that keeps what the app sends and serves it back:
 *   POST /login                          {account,password} -> {code,data:{token}} (accounts from addAccount)
 *   GET  /robot/robotInfo/get            robot fields + clientSettings (null until configSupported / first save)
 *   POST /robot/robotInfo/config/update  {field:value} merged into clientSettings (initializeOnly=true keeps a stored key)
 *   POST /robot/robotInfo/update         {field:value} merged into the robot (replyAll, weworkMP, ...)
 *   GET  /robot/robotInfo/callBack/get   {eventCallbackEnabled, eventCallbackUrl} of the robot
 *   GET  /appUpdate/checkUpdate/{app}    the version published with publishUpdate, or data null
 *   POST /fileUpload/upload              multipart; each part kept in uploads()
 *   GET  /robot/ws                       WebSocket; pushCommand(json) sends a command to every open socket
 *   POST anything else                   the event-callback receiver: the body is kept in events()
 * answer401Once(prefix) makes the next request whose path starts with prefix answer HTTP 401.
 * Every request is recorded (requests(), awaitRequest).
 */
package cn.cyranex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class RobotBackendStandIn {
    /** One request as the stand-in received it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final HttpUrl url;
        public final Headers headers;
        public final String body;
        public final int status;

        Call(String method, String path, HttpUrl url, Headers headers, String body, int status) {
            this.method = method;
            this.path = path;
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.status = status;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + status;
        }
    }

    /** One uploaded file part. */
    public static final class Upload {
        public final String fileName;
        public final String content;

        Upload(String fileName, String content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<Call> events = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> robots = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> updates = new ConcurrentHashMap<>();
    private final List<String> unauthorizedOnce = new CopyOnWriteArrayList<>();
    private volatile String lastToken = "";
    private int tokenCount;

    public RobotBackendStandIn start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void closeSockets() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "going away");
        }
        sockets.clear();
    }

    public void shutdown() throws IOException {
        closeSockets();
        server.shutdown();
    }

    /** http://127.0.0.1:<port> — give it to AccountSession.setHost. */
    public String baseUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** A full URL on this server, e.g. an event-callback URL "/events?x-token=abc". */
    public String url(String pathAndQuery) {
        return baseUrl() + pathAndQuery;
    }

    public void addAccount(String account, String password) {
        accounts.put(account, password);
    }

    /** The robot's stored fields (eventCallbackUrl, eventCallbackEnabled, robotType, ...); edit to seed it. */
    public JsonObject robot(String robotId) {
        return robots.computeIfAbsent(robotId, id -> {
            JsonObject robot = new JsonObject();
            robot.addProperty("robotId", id);
            return robot;
        });
    }

    /** Makes the backend answer robotInfo/get with a (so far empty) clientSettings object. */
    public void configSupported(String robotId) {
        if (!robot(robotId).has("clientSettings")) {
            robot(robotId).add("clientSettings", new JsonObject());
        }
    }

    public void publishUpdate(String app, JsonObject appUpdate) {
        updates.put(app, appUpdate);
    }

    public void answer401Once(String pathPrefix) {
        unauthorizedOnce.add(pathPrefix);
    }

    public String lastToken() {
        return lastToken;
    }

    public List<Call> requests() {
        return new ArrayList<>(calls);
    }

    public List<Call> events() {
        return new ArrayList<>(events);
    }

    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public int openSockets() {
        return sockets.size();
    }

    /** Waits until the count-th request (1-based) whose path starts with prefix has arrived. */
    public Call awaitRequest(String pathPrefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            int seen = 0;
            for (Call call : calls) {
                if (call.path.startsWith(pathPrefix) && ++seen == count) {
                    return call;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no request #" + count + " to " + pathPrefix + "; got " + calls);
            }
            Thread.sleep(20);
        }
    }

    /** Sends a command (WeworkMessageBean JSON) to every open WebSocket; returns how many got it. */
    public int pushCommand(String json) {
        int sent = 0;
        for (WebSocket socket : sockets) {
            if (socket.send(json)) {
                sent++;
            }
        }
        return sent;
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? request.getPath() : url.encodedPath();
        String body = request.getBody().readUtf8();
        for (String prefix : unauthorizedOnce) {
            if (path.startsWith(prefix) && unauthorizedOnce.remove(prefix)) {
                return record(request, url, path, body, new MockResponse().setResponseCode(401).setBody("{\"code\":401,\"message\":\"unauthorized\"}"));
            }
        }
        if (path.equals("/robot/ws")) {
            calls.add(new Call(request.getMethod(), path, url, request.getHeaders(), body, 101));
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    sockets.add(webSocket);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    sockets.remove(webSocket);
                    webSocket.close(code, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sockets.remove(webSocket);
                }
            });
        }
        String robotId = url == null ? null : url.queryParameter("robotId");
        JsonElement data = JsonNull.INSTANCE;
        int code = 200;
        String message = "ok";
        if (path.equals("/login")) {
            JsonObject login = JsonParser.parseString(body).getAsJsonObject();
            String account = login.has("account") ? login.get("account").getAsString() : "";
            String password = login.has("password") ? login.get("password").getAsString() : "";
            if (accounts.containsKey(account) && accounts.get(account).equals(password)) {
                synchronized (this) {
                    lastToken = "token-" + (++tokenCount);
                }
                JsonObject token = new JsonObject();
                token.addProperty("token", lastToken);
                data = token;
            } else {
                code = 500;
                message = "账号或密码错误";
            }
        } else if (path.equals("/robot/robotInfo/get") && robotId != null) {
            data = robot(robotId).deepCopy();
        } else if (path.equals("/robot/robotInfo/config/update") && robotId != null) {
            JsonObject robot = robot(robotId);
            if (!robot.has("clientSettings") || !robot.get("clientSettings").isJsonObject()) {
                robot.add("clientSettings", new JsonObject());
            }
            JsonObject settings = robot.getAsJsonObject("clientSettings");
            boolean initializeOnly = "true".equals(url.queryParameter("initializeOnly"));
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (!initializeOnly || !settings.has(entry.getKey())) {
                    settings.add(entry.getKey(), entry.getValue());
                }
            }
        } else if (path.equals("/robot/robotInfo/update") && robotId != null) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                robot(robotId).add(entry.getKey(), entry.getValue());
            }
        } else if (path.equals("/robot/robotInfo/callBack/get") && robotId != null) {
            JsonObject robot = robot(robotId);
            JsonObject callback = new JsonObject();
            callback.add("eventCallbackEnabled", robot.has("eventCallbackEnabled") ? robot.get("eventCallbackEnabled") : JsonNull.INSTANCE);
            callback.add("eventCallbackUrl", robot.has("eventCallbackUrl") ? robot.get("eventCallbackUrl") : JsonNull.INSTANCE);
            data = callback;
        } else if (path.startsWith("/appUpdate/checkUpdate/")) {
            JsonObject update = updates.get(path.substring("/appUpdate/checkUpdate/".length()));
            data = update == null ? JsonNull.INSTANCE : update;
        } else if (path.equals("/fileUpload/upload") && "POST".equals(request.getMethod())) {
            readParts(request, body);
        } else if ("POST".equals(request.getMethod())) {
            Call event = new Call(request.getMethod(), path, url, request.getHeaders(), body, 200);
            events.add(event);
        } else {
            return record(request, url, path, body, new MockResponse().setResponseCode(404));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return record(request, url, path, body, new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString()));
    }

    private void readParts(RecordedRequest request, String body) {
        String type = request.getHeader("Content-Type");
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return;
        }
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                String content = part.substring(start + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                uploads.add(new Upload(name.group(1), content));
            }
        }
    }

    private MockResponse record(RecordedRequest request, HttpUrl url, String path, String body, MockResponse response) {
        int status = Integer.parseInt(response.getStatus().split(" ")[1]);
        calls.add(new Call(request.getMethod(), path, url, request.getHeaders(), body, status));
        return response;
    }
}

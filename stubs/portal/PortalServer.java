// Stand-in for the portal server, which can't be had here: a small HTTP server on this machine that
// keeps what it is given and sent (client config, advert, logins, devices, crash logs, visits) and
// answers the app's requests from that.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

    /** The client config's flags. */
    public volatile boolean enterAppTag;
    public volatile boolean enterBottomTag;
    /** The advert handed out; none while null. */
    public volatile JSONObject advert;
    /** Logged-in users: id to token. */
    public final Map<Long, String> sessions = new ConcurrentHashMap<>();
    /** Devices registered for notifications: user id to device ids. */
    public final Map<Long, Set<String>> devices = new ConcurrentHashMap<>();
    public final List<String> crashLogs = new CopyOnWriteArrayList<>();
    /** Longest crash log accepted. */
    public volatile int maxRemarkLength = 65536;
    public final List<Map<String, String>> visits = new CopyOnWriteArrayList<>();
    /** Each request: its path and the user agent it was sent with. */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();

    private final HttpServer http;

    public PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public HttpServer http() {
        return http;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(new String[]{path, exchange.getRequestHeaders().getFirst("User-Agent")});
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", "1");
            switch (path) {
                case "/mobile/clientConfig":
                    answer.put("enterAppTag", enterAppTag).put("enterBottomTag", enterBottomTag);
                    break;
                case "/mobile/advert":
                    if (advert == null) {
                        answer.put("result", "0").put("reason", "no advert");
                    } else {
                        answer.put("advert", advert);
                    }
                    break;
                case "/mobile/checkAuth":
                    String token = sessions.get(Long.parseLong(params.getOrDefault("userId", "0")));
                    if (token == null || !token.equals(params.get("token"))) {
                        answer.put("result", "0").put("reason", "login expired");
                    }
                    break;
                case "/mobile/regApns":
                    devices.computeIfAbsent(Long.parseLong(params.get("userId")), id -> ConcurrentHashMap.newKeySet())
                            .add(params.get("mobileId"));
                    break;
                case "/mobile/saveErrorLog":
                    String remark = params.getOrDefault("remark", "");
                    if (remark.isEmpty() || remark.length() > maxRemarkLength) {
                        answer.put("result", "0").put("reason", "remark empty or longer than " + maxRemarkLength);
                    } else {
                        crashLogs.add(remark);
                    }
                    break;
                case "/mobile/saveVisitStatistic":
                    visits.add(params);
                    break;
                default:
                    answer.put("result", "0").put("reason", "unknown path " + path);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, answer.toString());
    }

    /** Sends a JSON body with status 200. */
    public static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

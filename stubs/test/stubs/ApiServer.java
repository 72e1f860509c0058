package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's API server, on 127.0.0.1: registers devices, lists the servers of the
 * data file stubs/test/servers.json with a notice and the newest version
 * code, binds a sign-in account to a user, and grants VIP for a purchase only when a test's own
 * call has marked its token or order id paid.
 */
public class ApiServer {
    public static final long VIP_SECONDS = 30L * 24 * 3600;

    public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    public final JSONArray locations;
    public volatile String notice;
    public volatile int versionCode;
    public volatile boolean fakeMode;
    private final HttpServer http;

    public ApiServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/test/servers.json")),
                StandardCharsets.UTF_8));
        locations = data.getJSONArray("locations");
        notice = data.optString("notice");
        versionCode = data.optInt("versionCode");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = handle(exchange.getRequestURI().getPath(),
                    params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (Exception e) {
            reply = "{\"code\":500,\"msg\":\"server error\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject handle(String path, Map<String, String> q) throws Exception {
        String username = String.valueOf(q.get("username"));
        if (path.equals("/api/register.json")) {
            if (!users.containsKey(username)) {
                users.put(username, new JSONObject().put("username", username).put("password", UUID.randomUUID().toString())
                        .put("loginType", 0).put("vipType", 0).put("vipTime", 0));
            }
            return ok().put("user", users.get(username));
        }
        JSONObject user = users.get(username);
        if (user == null || !user.getString("password").equals(q.get("password"))) {
            return error(1, "wrong username or password");
        }
        switch (path) {
            case "/api/location.json":
                JSONObject answered = new JSONObject(user.toString());
                // The sign-in goes with the user only while the app still sends it.
                if (!answered.optString("signInUsername").equals(q.get("signInUsername"))
                        || !answered.optString("signInPassword").equals(q.get("signInPassword"))) {
                    answered.remove("signInUsername");
                    answered.remove("signInPassword");
                    answered.remove("displayName");
                }
                return ok().put("user", answered).put("locations", locations)
                        .put("notice", notice).put("versionCode", versionCode).put("fakeMode", fakeMode);
            case "/api/googleSignIn.json":
                user.put("signInUsername", q.get("idToken")).put("signInPassword", UUID.randomUUID().toString())
                        .put("displayName", q.get("idToken"));
                return ok().put("user", user);
            case "/api/payment/applyGooglePayment.json":
                return grant(user, paid.contains(String.valueOf(q.get("token"))));
            case "/api/payment/applyRecoverPayment.json":
                boolean any = false;
                for (String id : String.valueOf(q.get("purchaseList")).split(",")) {
                    any |= paid.contains(id);
                }
                return grant(user, any);
            default:
                return error(404, "no such path");
        }
    }

    private static JSONObject grant(JSONObject user, boolean isPaid) throws Exception {
        if (!isPaid) {
            return error(4, "unpaid");
        }
        user.put("vipType", 1).put("vipTime", VIP_SECONDS);
        return ok().put("user", user);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> params(String body) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}

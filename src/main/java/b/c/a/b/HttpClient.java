/*
 * Sends one form-encoded POST per call on a new thread and reads the whole reply as JSON. The
 * outcome goes back through the main-thread handler, so callers never block on the network and
 * their callbacks may update views. post does the blocking I/O, and send decides between success
 * and failure and picks which callback runs.
 */
package b.c.a.b;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts a request off the main thread and tells the callback on the main thread. A reply whose
 * code is not 0 is a failure with the reply's msg.
 */
public class HttpClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void send(final HttpRequest request, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                String error;
                try {
                    reply = new JSONObject(post(request));
                    // A missing code counts as -1 and so as a failure, and a missing msg gives
                    // "error". For {"code":0} onSuccess gets the whole reply; for
                    // {"code":3,"msg":"expired"} onFailure gets "expired".
                    error = reply.optInt("code", -1) == 0 ? null : reply.optString("msg", "error");
                } catch (Exception e) {
                    // Network errors, HTTP error statuses and a body that is not JSON all end up
                    // here, reported as the exception's text.
                    error = String.valueOf(e);
                }
                final JSONObject result = reply;
                final String failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(HttpRequest request) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // No slash is added between the two parts, so the path must carry its own, as
        // "/api/register.json" does.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.baseUrl + request.path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With \A as the delimiter, the single token is the whole body. An empty body makes
            // next() throw, and send reports that as a failure.
            return in.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}

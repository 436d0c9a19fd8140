/*
 * Runs each POST as a Request on one shared thread pool: post records the request under its tag
 * and then executes it, run does the HTTP exchange, and answer takes the request out of its tag's
 * list on the main thread before it delivers the result. clear removes a tag's list and cancels
 * each request in it, so that request's answer is discarded and its open connection is cut. The
 * map, pool and handler are static, so a tag is shared by every HttpClient instance.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a JSON body on a background thread. The reply, parsed into an org.json.JSONObject, goes
 * to the callback's onResponse on the main thread; a failed request, an HTTP error or a reply that
 * is not a JSON object goes to onError. Requests are kept under their tag until answered, and
 * clear(tag) cancels them: their answers are dropped.
 */
public class HttpClient {

    /**
     * A cached pool makes a new thread whenever none is idle, so the number of concurrent requests
     * is not capped.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, List<Request>> requests = new HashMap<>();

    /**
     * Copied into each Request when it is posted, so a later setCallback does not reach requests
     * that are already running.
     */
    private TokenCallback callback;

    public void setCallback(TokenCallback callback) {
        this.callback = callback;
    }

    public void post(String tag, String url, String body) {
        Request request = new Request(tag, url, body, callback);
        // The request is listed before it is executed, so a clear(tag) made after post returns
        // finds it.
        synchronized (requests) {
            List<Request> tagged = requests.get(tag);
            if (tagged == null) {
                tagged = new ArrayList<>();
                requests.put(tag, tagged);
            }
            tagged.add(request);
        }
        executor.execute(request);
    }

    public static void clear(String tag) {
        List<Request> tagged;
        synchronized (requests) {
            tagged = requests.remove(tag);
        }
        // Cancelling happens outside the lock; a request that answers afterwards finds its list
        // gone and is stopped by its cancelled flag.
        if (tagged != null) {
            for (Request request : tagged) {
                request.cancel();
            }
        }
    }

    private static final class Request implements Runnable {
        private final String tag;
        private final String url;
        private final String body;
        private final TokenCallback callback;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Request(String tag, String url, String body, TokenCallback callback) {
            this.tag = tag;
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        void cancel() {
            cancelled = true;
            // Read once into a local so the null check and the disconnect see the same connection.
            HttpURLConnection open = connection;
            if (open != null) {
                open.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // A code outside 200 to 299, such as 404, becomes an IOException, so it reaches
                // onError like a network failure.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                }
                JSONObject reply;
                try (InputStream in = connection.getInputStream()) {
                    reply = new JSONObject(read(in));
                }
                answer(true, reply);
            } catch (IOException | JSONException | RuntimeException e) {
                // Also reached by a RuntimeException, for example a NullPointerException from a
                // null body, so every failure produces an answer; onError gets the exception's
                // toString, e.g. "java.io.IOException: HTTP 500 Internal Server Error".
                answer(false, e.toString());
            } finally {
                HttpURLConnection open = connection;
                if (open != null) {
                    open.disconnect();
                }
            }
        }

        private void answer(boolean ok, Object result) {
            mainHandler.post(() -> {
                synchronized (requests) {
                    List<Request> tagged = requests.get(tag);
                    // Request does not override equals, so remove(this) matches this object only;
                    // the tag's entry goes only once its list is empty, so other pending requests
                    // with the same tag stay listed and can still be cancelled.
                    if (tagged != null && tagged.remove(this) && tagged.isEmpty()) {
                        requests.remove(tag);
                    }
                }
                if (cancelled || callback == null) {
                    return;
                }
                if (ok) {
                    callback.onResponse(result);
                } else {
                    callback.onError((String) result);
                }
            });
        }

        /**
         * The bytes are gathered before decoding, so a UTF-8 character split across two 4096-byte
         * reads is decoded whole.
         */
        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}

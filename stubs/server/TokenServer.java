// Stand-in for the game's token server (POST https://token.example:8080/FirebaseAdmin/Token), which can't
// be had here: a small HTTP server on this machine. It answers the app's TokenRequest {json, checkSum}:
// when the checksum is the SHA-1 of json and json asks for "custom_tkn" with a uid and a server id (db),
// it answers {status: true, app_id, api_key, db_url, custem_token} for that game server, the token being
// a signed JWT whose "uid" claim is the uid asked; otherwise {status: false}. start() runs it on a free
// port of the loopback address and points the app at it through the system property "facex.tokenUrl".
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TokenServer {

    private static HttpServer server;
    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private TokenServer() {
    }

    /** Starts the server once for this process and sets "facex.tokenUrl" to its address. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/FirebaseAdmin/Token", TokenServer::answer);
            server.start();
        }
        System.setProperty("facex.tokenUrl", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/FirebaseAdmin/Token");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        try {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String json = request.get("json").getAsString();
            JsonObject asked = JsonParser.parseString(json).getAsJsonObject();
            String uid = asked.getAsJsonObject("data").get("uid").getAsString();
            String db = asked.getAsJsonObject("data").get("db").getAsString();
            if ("POST".equals(exchange.getRequestMethod()) && hex(MessageDigest.getInstance("SHA-1").digest(json.getBytes(StandardCharsets.UTF_8))).equals(request.get("checkSum").getAsString())
                    && "custom_tkn".equals(asked.getAsJsonObject("header").get("call").getAsString()) && !uid.isEmpty() && !db.isEmpty()) {
                reply.addProperty("status", true);
                reply.addProperty("app_id", "1:" + db + ":android:facex");
                reply.addProperty("api_key", "key-" + db);
                reply.addProperty("db_url", "https://facex-server-" + db + ".example");
                reply.addProperty("custem_token", token(uid));
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            // a request of another form is refused with status false
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A custom token as Firebase Admin makes one: header.payload.signature, here signed with HMAC-SHA256. */
    private static String token(String uid) throws GeneralSecurityException {
        JsonObject payload = new JsonObject();
        payload.addProperty("uid", uid);
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        return signed + "." + base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}

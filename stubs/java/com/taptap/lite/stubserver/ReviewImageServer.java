package com.taptap.lite.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's image storage service, which review images are uploaded to (not in the first
 * commit). It holds the key pair it shares with the Lite API server (LiteApiServer), which grants the
 * upload tokens, and answers on 127.0.0.1 over https with that server's certificate, so a client that
 * trusts the one trusts the other:
 * - GET /v4/query?ak=..&bucket=.. (upload host discovery): the hosts a known access key uploads the
 *   bucket's files to, {"hosts":[{"up":{"domains":["127.0.0.1:port"]}}]}, which is this server;
 * - POST / (the upload, a multipart form of token and file): the token must be one the key pair signed
 *   ("ak:signature:policy", the signature HMAC-SHA1 of the policy, base64url), its policy's scope naming
 *   the bucket and its deadline not passed; the image (20 MiB at most) is kept in memory and its address
 *   answered, {"url":"https://127.0.0.1:port/images/<name>"};
 * - GET /images/<name>: the kept image.
 * useAsQueryOrigin() points the app's discovery setting (lite.upload.queryOrigin) at it.
 */
public final class ReviewImageServer {
    public static final String QUERY_ORIGIN_SETTING = "lite.upload.queryOrigin";
    static final String BUCKET = "review-images";
    static final int MAX_IMAGE_BYTES = 20971520;

    private final HttpsServer server;
    private final String origin;
    private final String accessKey, secretKey;
    /** Uploaded images by name: {content type, bytes}. */
    private final Map<String, Object[]> images = new HashMap<>();

    private ReviewImageServer(LiteApiServer api) throws IOException {
        if (api.serverContext == null) throw new IllegalStateException("the API server serves https only with startTls()");
        accessKey = api.uploadKey;
        secretKey = api.uploadSecret;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(api.serverContext));
        server.createContext("/", this::handle);
        server.start();
        origin = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ReviewImageServer start(LiteApiServer api) throws IOException {
        return new ReviewImageServer(api);
    }

    public ReviewImageServer useAsQueryOrigin() {
        System.setProperty(QUERY_ORIGIN_SETTING, origin);
        return this;
    }

    public void stop() {
        if (origin.equals(System.getProperty(QUERY_ORIGIN_SETTING))) {
            System.clearProperty(QUERY_ORIGIN_SETTING);
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("GET".equals(method) && "/v4/query".equals(uri.getPath())) {
                answer = query(parameters(uri.getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
            } else if ("POST".equals(method) && "/".equals(uri.getPath())) {
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(method) && uri.getPath().startsWith("/images/")) {
                Object[] image;
                synchronized (this) {
                    image = images.get(uri.getPath().substring("/images/".length()));
                }
                if (image == null) throw new Refusal(404, "no such image");
                type = (String) image[0];
                answer = (byte[]) image[1];
            } else {
                throw new Refusal(404, "no such route");
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = ("{\"error\":" + JSONObject.quote(refusal.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 500;
            answer = "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The upload hosts of a known access key's bucket: this server. */
    private JSONObject query(Map<String, String> parameters) throws Refusal, JSONException {
        if (!accessKey.equals(parameters.get("ak"))) throw new Refusal(401, "unknown access key");
        if (!BUCKET.equals(parameters.get("bucket"))) throw new Refusal(404, "no such bucket");
        JSONObject up = new JSONObject().put("domains", new JSONArray().put(origin.substring("https://".length())));
        return new JSONObject().put("hosts", new JSONArray().put(new JSONObject().put("up", up)));
    }

    private JSONObject upload(String contentType, byte[] body) throws Refusal, JSONException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) throw new Refusal(400, "not a multipart form");
        Map<String, Object[]> parts = multipart(body, contentType.substring(at + "boundary=".length()));
        Object[] token = parts.get("token");
        Object[] file = parts.get("file");
        if (token == null || file == null) throw new Refusal(400, "token and file are required");
        checkToken(new String((byte[]) token[1], StandardCharsets.UTF_8));
        byte[] content = (byte[]) file[1];
        if (content.length == 0 || content.length > MAX_IMAGE_BYTES) throw new Refusal(413, "file size not accepted");
        String mime = file[0] == null ? "application/octet-stream" : (String) file[0];
        String name = UUID.randomUUID() + (mime.startsWith("image/") ? "." + mime.substring(6) : "");
        synchronized (this) {
            images.put(name, new Object[] {mime, content});
        }
        return new JSONObject().put("url", origin + "/images/" + name);
    }

    /** A token of this key pair, for the bucket, still in date. */
    private void checkToken(String token) throws Refusal {
        String[] parts = token.split(":", -1);
        if (parts.length != 3 || !accessKey.equals(parts[0])) throw new Refusal(401, "bad token");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = Base64.getUrlEncoder().encode(mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8)));
            if (!MessageDigest.isEqual(expected, parts[1].getBytes(StandardCharsets.US_ASCII))) {
                throw new Refusal(401, "bad token");
            }
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            if (!BUCKET.equals(policy.optString("scope").split(":", 2)[0])) throw new Refusal(403, "token not for this bucket");
            if (policy.optLong("deadline") * 1000L <= System.currentTimeMillis()) throw new Refusal(401, "token expired");
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            throw new Refusal(401, "bad token");
        }
    }

    /** The form's parts by name: {content type or null, bytes}. */
    private static Map<String, Object[]> multipart(byte[] body, String boundary) throws Refusal {
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes stay as they are.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new HashMap<>();
        String[] chunks = text.split("--" + java.util.regex.Pattern.quote(boundary), -1);
        for (int i = 1; i < chunks.length - 1; i++) {
            String chunk = chunks[i];
            int split = chunk.indexOf("\r\n\r\n");
            if (!chunk.startsWith("\r\n") || split < 0 || !chunk.endsWith("\r\n")) throw new Refusal(400, "bad form part");
            String headers = chunk.substring(2, split);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(headers);
            if (!name.find()) throw new Refusal(400, "bad form part");
            parts.put(name.group(1), new Object[] {type.find() ? type.group(1).trim() : null,
                    chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1)});
        }
        return parts;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

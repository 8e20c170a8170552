/*
 * Every archive call goes through request, which returns a failed envelope until initialize has
 * stored a key id and the base address property is set. request signs each call with a new
 * timestamp and nonce, and it turns any transport failure into a failed envelope. read checks the
 * per-mini-game cache before asking the server and fills the cache when the server answers with
 * success. deleteSave removes an archive's cached files only after the server reports success.
 */
package com.taptap.minigame.cloudsave.internal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud save SDK inside the native library cloudsave_sdk (stubs/native/cloudsave_sdk
 * forwards each TapCloudSaveRemote call here). It keeps the config that initialize gets, talks to the
 * mini-game API server at the base address setting (lite.games.base) with the signed-in user's MAC
 * token, and keeps the archives it has read in a cache under the config's data_dir, one directory
 * a mini-game (the directory clearCache empties).
 *
 * Results are what the Java side parses: the server's envelope {success, now, data} as a string, and
 * for archive bytes one status byte (0 = the file follows, else an envelope follows).
 */
public final class CloudSaveSdkStandIn {

    private static final String BASE_URL_SETTING = "lite.games.base";

    /** initialize's codes: no access token (no signed-in user), no server to reach. */
    private static final int ERROR_NO_TOKEN = -1;
    private static final int ERROR_NO_SERVER = -2;

    private static volatile String dataDir;
    private static volatile String kid;
    private static volatile String macKey;

    private CloudSaveSdkStandIn() {
    }

    public static String version() {
        return "1.0.0-standin";
    }

    public static void setLogLevel(int level, int toConsole) {
    }

    public static int initialize(String config) {
        String id = field(config, "kid");
        String key = field(config, "key");
        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            return ERROR_NO_TOKEN;
        }
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null || base.isEmpty()) {
            return ERROR_NO_SERVER;
        }
        dataDir = field(config, "data_dir");
        kid = id;
        macKey = key;
        return 0;
    }

    /** Drops the archives cached for the config's client_id under its data_dir. */
    public static int clearCache(String config) {
        String dir = field(config, "data_dir");
        String clientId = field(config, "client_id");
        if (dir == null || clientId == null || clientId.isEmpty()) {
            return -1;
        }
        delete(new File(dir, clientId));
        return 0;
    }

    public static String createSave(String metadata, byte[] saveData, byte[] coverData, String extra) {
        return request("POST", "/cloudsave/v1/create", extra, "", archiveBody(metadata, saveData, coverData));
    }

    public static String updateSave(String uuid, String metadata, byte[] saveData, byte[] coverData, String extra) {
        return request("POST", "/cloudsave/v1/update", extra, "&uuid=" + encode(uuid), archiveBody(metadata, saveData, coverData));
    }

    public static String deleteSave(String uuid, String extra) {
        String result = request("POST", "/cloudsave/v1/delete", extra, "&uuid=" + encode(uuid), "{}");
        String miniApp = miniApp(extra);
        if (dataDir != null && miniApp != null && succeeded(result)) {
            delete(new File(dataDir, miniApp + "/" + uuid));
        }
        return result;
    }

    public static String listSaves(String extra) {
        return request("GET", "/cloudsave/v1/list", extra, "", null);
    }

    public static byte[] readSave(String uuid, String fileId, String extra) {
        return read("data", uuid, fileId, extra);
    }

    public static byte[] readCover(String uuid, String fileId, String extra) {
        return read("cover", uuid, fileId, extra);
    }

    /** A file of an archive: from the cache, else from the server (then cached). */
    private static byte[] read(String kind, String uuid, String fileId, String extra) {
        String miniApp = miniApp(extra);
        File cached = dataDir == null || miniApp == null ? null
                : new File(dataDir, miniApp + "/" + uuid + "/" + fileId + "." + kind);
        try {
            if (cached != null && cached.isFile()) {
                return withStatus((byte) 0, Files.readAllBytes(cached.toPath()));
            }
            String result = request("GET", "/cloudsave/v1/" + kind, extra, "&uuid=" + encode(uuid) + "&fileId=" + encode(fileId), null);
            if (!succeeded(result)) {
                return withStatus((byte) 1, result.getBytes(StandardCharsets.UTF_8));
            }
            JsonObject data = JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("data");
            byte[] content = Base64.getDecoder().decode(data.get("content").getAsString());
            if (cached != null) {
                cached.getParentFile().mkdirs();
                Files.write(cached.toPath(), content);
            }
            return withStatus((byte) 0, content);
        } catch (IOException | RuntimeException e) {
            return withStatus((byte) 1, failure(e.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String archiveBody(String metadata, byte[] saveData, byte[] coverData) {
        JsonObject body = new JsonObject();
        try {
            body.add("metadata", JsonParser.parseString(metadata).getAsJsonObject());
        } catch (RuntimeException e) {
            body.add("metadata", new JsonObject());
        }
        body.addProperty("data", saveData == null ? null : Base64.getEncoder().encodeToString(saveData));
        body.addProperty("cover", coverData == null ? null : Base64.getEncoder().encodeToString(coverData));
        return body.toString();
    }

    /** One call to the server; any failure to reach it comes back as a failed envelope. */
    private static String request(String method, String path, String extra, String moreQuery, String body) {
        String base = System.getProperty(BASE_URL_SETTING);
        if (kid == null || base == null || base.isEmpty()) {
            return failure("not initialized");
        }
        String miniApp = miniApp(extra);
        String uri = path + "?miniappId=" + encode(miniApp == null ? "" : miniApp) + moreQuery;
        try {
            URL url = new URL(base + uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", authorization(method, url));
            String ua = field(extra == null ? "" : extra, "X-UA");
            if (ua != null) {
                connection.setRequestProperty("X-UA", ua);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in == null ? failure("http " + status) : new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return failure(e.toString());
        }
    }

    /** The MAC token header: the HMAC-SHA1 of time, nonce, method, address and port, by the token's key. */
    private static String authorization(String method, URL url) {
        long ts = System.currentTimeMillis() / 1000;
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        String normalized = ts + "\n" + nonce + "\n" + method + "\n" + url.getFile() + "\n" + url.getHost() + "\n" + port + "\n\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
            return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String failure(String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", -1);
        error.addProperty("msg", msg);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.add("data", error);
        return envelope.toString();
    }

    private static boolean succeeded(String result) {
        try {
            return JsonParser.parseString(result).getAsJsonObject().get("success").getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String miniApp(String extra) {
        return extra == null ? null : field(extra, "miniappId");
    }

    /**
     * A field of the config: a quoted string, or a bare value up to the end of its line.
     */
    private static String field(String config, String name) {
        Matcher quoted = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(config);
        if (quoted.find()) {
            return quoted.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        Matcher bare = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*([^\",\\n{]+?)\\s*,?\\s*\\n").matcher(config);
        return bare.find() ? bare.group(1) : null;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] withStatus(byte status, byte[] payload) {
        byte[] out = new byte[payload.length + 1];
        out[0] = status;
        System.arraycopy(payload, 0, out, 1, payload.length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

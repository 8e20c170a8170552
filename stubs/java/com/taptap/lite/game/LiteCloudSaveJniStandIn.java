package com.taptap.lite.game;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for litecloudsave_jni, the cloud-save protocol engine, which its JNI shim forwards here.
 * It takes the request that CloudSaveTask builds (operation, params, config, files), checks its files
 * against the allowed roots, and runs the operation as HTTP calls made back through
 * LiteCloudSaveSession.http(byte[]): each call is a descriptor (method, url, headers, body or
 * uploadFile, downloadFile) and comes back as {status, body, headers}. Calls carry a MAC
 * Authorization (HMAC-SHA1 over ts, nonce, method, path, host and port with the access token key),
 * the client token and the common parameters. The answer is {ok, data} or {ok:false, error:{kind,
 * message, code}}.
 *
 * Server routes, under https://host/cloud-save/v1: POST archives (meta data; answers the archive),
 * PUT archives/{uuid} (meta data), PUT archives/{uuid}/file and /cover (the bytes), DELETE
 * archives/{uuid}, GET archives (the list), GET archives/{uuid}/file/{fileId} and /cover/{fileId}.
 * A server error body {code, msg} is a business_code_error.
 */
final class LiteCloudSaveJniStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Failure extends Exception {
        final String kind;
        final int code;

        Failure(String kind, int code, String message) {
            super(message);
            this.kind = kind;
            this.code = code;
        }
    }

    static byte[] nExecute(LiteCloudSaveSession session, byte[] descriptor) {
        JSONObject answer = new JSONObject();
        try {
            try {
                JSONObject data = run(session, new JSONObject(new String(descriptor, StandardCharsets.UTF_8)));
                answer.put("ok", true);
                answer.put("data", data);
            } catch (Failure failure) {
                JSONObject error = new JSONObject();
                error.put("kind", failure.kind);
                error.put("message", failure.getMessage() == null ? "" : failure.getMessage());
                if (failure.code > 0) {
                    error.put("code", failure.code);
                }
                answer.put("ok", false);
                answer.put("error", error);
            }
        } catch (JSONException e) {
            return null;
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject run(LiteCloudSaveSession session, JSONObject request) throws Failure, JSONException {
        String operation = request.optString("operation");
        JSONObject params = request.optJSONObject("params");
        JSONObject config = request.optJSONObject("config");
        JSONObject files = request.optJSONObject("files");
        if (params == null || config == null || files == null || config.optString("host").isEmpty()) {
            throw new Failure("invalid_request", 0, "malformed request");
        }
        JSONArray roots = files.optJSONArray("allowedRoots");
        switch (operation) {
            case "createArchive":
            case "updateArchive": {
                String archive = allowed(files.optString("archiveFile"), roots);
                String cover = files.has("coverFile") ? allowed(files.optString("coverFile"), roots) : null;
                JSONObject meta = new JSONObject();
                meta.put("metaData", params.opt("archiveMetaData"));
                String uuid = params.optString("archiveUUID");
                JSONObject saved = operation.equals("createArchive")
                        ? call(session, config, "POST", "/archives", meta, null, null)
                        : call(session, config, "PUT", "/archives/" + segment(uuid), meta, null, null);
                uuid = saved.optString("uuid", uuid);
                call(session, config, "PUT", "/archives/" + segment(uuid) + "/file", null, archive, null);
                if (cover != null) {
                    call(session, config, "PUT", "/archives/" + segment(uuid) + "/cover", null, cover, null);
                }
                return call(session, config, "GET", "/archives/" + segment(uuid), null, null, null);
            }
            case "deleteArchive":
                return call(session, config, "DELETE", "/archives/" + segment(params.optString("archiveUUID")), null, null, null);
            case "getArchiveList":
                return call(session, config, "GET", "/archives", null, null, null);
            case "getArchiveData":
            case "getArchiveCover": {
                String target = files.optString("targetFile");
                if (target.isEmpty() || !under(target, roots)) {
                    throw new Failure("file_error", 0, "target file outside the game's files");
                }
                String part = operation.equals("getArchiveData") ? "/file/" : "/cover/";
                call(session, config, "GET", "/archives/" + segment(params.optString("archiveUUID")) + part
                        + segment(params.optString("archiveFileId")), null, null, target);
                JSONObject data = new JSONObject();
                data.put("filePath", files.optString("resultPath"));
                return data;
            }
            default:
                throw new Failure("invalid_request", 0, "unknown operation");
        }
    }

    private static String segment(String value) throws Failure {
        if (value == null || value.isEmpty() || !value.matches("[A-Za-z0-9_.-]+") || value.startsWith(".")) {
            throw new Failure("invalid_request", 0, "bad archive id");
        }
        return value;
    }

    private static String allowed(String path, JSONArray roots) throws Failure {
        if (path == null || path.isEmpty() || !under(path, roots) || !new File(path).isFile()) {
            throw new Failure("file_error", 0, "archive file not found");
        }
        return path;
    }

    private static boolean under(String path, JSONArray roots) {
        if (roots == null) return false;
        try {
            String canonical = new File(path).getCanonicalPath();
            for (int i = 0; i < roots.length(); i++) {
                String root = new File(roots.optString(i)).getCanonicalPath();
                if (!roots.optString(i).isEmpty() && canonical.startsWith(root + File.separator)) return true;
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    private static JSONObject call(LiteCloudSaveSession session, JSONObject config, String method, String path,
                                   JSONObject body, String uploadFile, String downloadFile) throws Failure, JSONException {
        String host = config.getString("host");
        String fullPath = "/cloud-save/v1" + path;
        JSONObject headers = new JSONObject();
        headers.put("authorization", mac(config, method, fullPath, host));
        headers.put("x-client-token", config.optString("clientToken"));
        JSONObject common = config.optJSONObject("commonParams");
        if (common != null) {
            headers.put("x-ua", common.optString("X-UA"));
            headers.put("x-miniapp-id", common.optString("miniappId"));
            headers.put("x-runtime-version", common.optString("runtimeVersion"));
        }
        if (!config.optString("userAgent").isEmpty()) {
            headers.put("user-agent", config.optString("userAgent"));
        }
        JSONObject descriptor = new JSONObject();
        descriptor.put("method", method);
        descriptor.put("url", "https://" + host + fullPath);
        if (body != null) {
            headers.put("content-type", "application/json");
            descriptor.put("body", body.toString());
        } else if (uploadFile != null) {
            headers.put("content-type", "application/octet-stream");
            descriptor.put("uploadFile", uploadFile);
            descriptor.put("uploadOffset", 0L);
            descriptor.put("uploadLength", new File(uploadFile).length());
        }
        if (downloadFile != null) {
            descriptor.put("downloadFile", downloadFile);
            descriptor.put("maxBytes", 64L * 1024 * 1024);
        }
        descriptor.put("headers", headers);
        JSONObject response;
        try {
            byte[] raw = session.http(descriptor.toString().getBytes(StandardCharsets.UTF_8));
            response = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (IOException e) {
            if (session.cancelled()) throw new Failure("cancelled", 0, "cancelled");
            throw new Failure("network_error", 0, String.valueOf(e.getMessage()));
        }
        int status = response.optInt("status");
        String text = response.optString("body");
        JSONObject parsed = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (status < 200 || status > 299) {
            int code = parsed.optInt("code", 0);
            if (code > 0) throw new Failure("business_code_error", code, parsed.optString("msg"));
            throw new Failure("http_error", 0, "HTTP " + status);
        }
        return parsed;
    }

    private static String mac(JSONObject config, String method, String path, String host) throws Failure {
        String kid = config.optString("accessTokenKid");
        String key = config.optString("accessTokenKey");
        if (kid.isEmpty() || key.isEmpty()) throw new Failure("invalid_request", 0, "no access token");
        String ts = Long.toString(System.currentTimeMillis() / 1000L);
        byte[] nonceBytes = new byte[8];
        RANDOM.nextBytes(nonceBytes);
        String nonce = Base64.encodeToString(nonceBytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        String normalized = ts + "\n" + nonce + "\n" + method + "\n" + path + "\n" + host + "\n443\n\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\"";
        } catch (Exception e) {
            throw new Failure("invalid_request", 0, "signing failed");
        }
    }
}

package unnamed;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.host.CrashHost;
import com.taptap.lite.host.VerificationRequests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host call's work on the bridge's pool. Kind 11 hands a crash flow the page submits
 * (lite.crash) to the crash host; kind 13 uploads one review image the page picked
 * (lite.uploadReviewImage) and resolves the image's address.
 */
public final class NshHostReplyRunnable implements Runnable {
    /** Largest image taken for a review (the upload plan's own limit). */
    public static final long MAX_IMAGE_BYTES = 20971520L;

    public final NativeBridge host;
    public final Object first;
    public final Object second;
    public final int kind;

    public NshHostReplyRunnable(NativeBridge host, Map<String, Object> body, NshHostReply reply, int kind) {
        this.host = host;
        this.first = body;
        this.second = reply;
        this.kind = kind;
    }

    public NshHostReplyRunnable(NativeBridge host, PendingRequest pending, String url, int kind) {
        this.host = host;
        this.first = pending;
        this.second = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 11) {
            submitCrashFlow((Map<String, Object>) first, (NshHostReply) second);
        } else {
            uploadReviewImage((PendingRequest) first, (String) second);
        }
    }

    private void submitCrashFlow(Map<String, Object> body, NshHostReply reply) {
        CrashHost crash = host.ensureCrashHost();
        if (crash == null) {
            // Crash reporting is optional; without it a submitted flow is not accepted.
            JSONObject result = new JSONObject();
            try {
                result.put("accepted", false);
            } catch (JSONException ignored) {
            }
            reply.resolve(result);
            return;
        }
        reply.resolve(crash.submitFlow(body));
    }

    /**
     * The image is a file the picker imported under the review-image media root; the account
     * server grants an upload token for it, the token's plan names the upload host, and the
     * upload's answer names the image's address.
     */
    private void uploadReviewImage(PendingRequest pending, String path) {
        try {
            if (!pending.tryAcquire()) {
                return;
            }
            File root = new File(host.appContext.getFilesDir(), "nsh/review-images");
            EditTextHelperInternal image = VerificationRequests.readImageFile(root, path);
            JSONObject grant = host.transport.request("/v1/review-images/upload-token", "POST",
                    new HashMap<>(), null, pending.gate);
            String token = grant.optString("token", "");
            FpsMonitor plan = VerificationRequests.parseToken(MAX_IMAGE_BYTES, token);
            String uploadHost = VerificationRequests.extractUploadHost(
                    exchange(VerificationRequests.buildDiscoveryRequest(plan)));
            String address = VerificationRequests.parseUploadUrl(
                    exchange(VerificationRequests.buildUploadRequest(uploadHost, token, image)));
            if (pending.isCancelled()) {
                pending.rejectCancelled();
                return;
            }
            JSONObject result = new JSONObject();
            result.put("url", address);
            pending.resolve(result);
        } catch (ApiException2 e) {
            pending.reject(e.getMessage());
        } catch (UploadErrorException | IOException | JSONException | RuntimeException e) {
            pending.reject(pending.isCancelled() ? "\u8bf7\u6c42\u5df2\u53d6\u6d88" : "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        } finally {
            host.removePendingRequest(pending);
        }
    }

    /** Sends one planned request and returns its body; only a 2xx answer counts. */
    private static byte[] exchange(KeyTracker request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(request.method);
            for (Object entry : request.headers.entrySet()) {
                Map.Entry<?, ?> header = (Map.Entry<?, ?>) entry;
                connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("upload answered " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Answers past the plan's 64 KiB are refused by the readers; stop reading there.
                    if (out.size() > 65536) break;
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}

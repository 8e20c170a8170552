/*
 * Prepares each step of an image upload. It builds a discovery GET from a session pair, picks an
 * upload host from the discovery JSON, and builds a multipart POST of the image with its token. It
 * then reads the final URL from the upload reply. readImageFile and parseToken produce the file
 * and session pairs these steps consume. Each step asks VerificationProtocolNative for a status,
 * and checkStatus turns nonzero statuses into UploadErrorException codes. The native library loads
 * in the static initializer, before any method here runs.
 */
package com.taptap.lite.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodeUtils;
import unnamed.EditTextHelperInternal;
import unnamed.UploadErrorException;
import unnamed.FpsMonitor;
import unnamed.KeyTracker;
import unnamed.MiscUtils;

/** Builds and checks image upload requests through the native verification protocol. */
public abstract class VerificationRequests {
    /**
     * The multipart body and its Content-Type header both use this one constant, so the two stay
     * in step.
     */
    private static final String BOUNDARY = "nsh-review-image-4f1c9d2b7a";
    static { VerificationProtocolNative.ensureLoaded(); }

    /**
     * The plan slot receives the discovery URL, built from the session's two String parts. The
     * request has empty headers and no body.
     */
    public static KeyTracker buildDiscoveryRequest(FpsMonitor session) {
        String[] plan = new String[1];
        // A nonzero status or a null plan throws IllegalStateException, not UploadErrorException.
        int status = VerificationProtocolNative.uploadQueryPlan(0, (String) session.first, (String) session.second, null, null, plan);
        if (status != 0 || plan[0] == null) {
            throw new IllegalStateException(CodeUtils.concatInt("discovery plan refused: ", status));
        }
        return new KeyTracker("GET", plan[0], new LinkedHashMap(), null);
    }

    /**
     * A null body gives code 5, and a body over 64 KiB gives code 4.
     */
    public static String extractUploadHost(byte[] responseBody) throws UploadErrorException {
        if (responseBody == null) {
            throw new UploadErrorException(5);
        }
        if (responseBody.length > 65536) {
            throw new UploadErrorException(4);
        }
        String body = new String(responseBody, StandardCharsets.UTF_8);
        try {
            JSONArray pools = new JSONObject(body).optJSONArray("hosts");
            // The native shape check runs before the null test, so when "hosts" is missing, its
            // status decides the error. Code 5 applies only if it passes.
            checkStatus(VerificationProtocolNative.uploadHostsShape(pools != null));
            if (pools == null) {
                throw new UploadErrorException(5);
            }
            // The search walks hosts[i].up.domains[j] in order and returns the first domain the
            // native check accepts. Entries without these keys are skipped. If nothing is
            // accepted, the result is code 3, and malformed JSON gives code 5.
            for (int i = 0; i < pools.length(); i++) {
                JSONObject entry = pools.optJSONObject(i);
                if (entry != null) {
                    JSONObject upload = entry.optJSONObject("up");
                    if (upload != null) {
                        JSONArray domains = upload.optJSONArray("domains");
                        if (domains != null) {
                            for (int j = 0; j < domains.length(); j++) {
                                String domain = domains.optString(j, "");
                                String[] hostSlot = new String[1];
                                if (domain == null) {
                                    domain = "";
                                }
                                String host;
                                // A nonzero status rejects only this domain, and the scan moves on
                                // to the next one.
                                if (VerificationProtocolNative.uploadHostCandidate(domain, 0, hostSlot) == 0) {
                                    host = hostSlot[0];
                                } else {
                                    host = null;
                                }
                                if (host != null) {
                                    return host;
                                }
                            }
                        }
                    }
                }
            }
            throw new UploadErrorException(3);
        } catch (JSONException e) {
            throw new UploadErrorException(5);
        }
    }

    /**
     * The native check sees the declared type from file.second, at most the first 64 bytes, and
     * the full length. For example, a 10-byte file sends all 10 bytes with a prefix length of 10.
     */
    public static KeyTracker buildUploadRequest(String url, String token, EditTextHelperInternal file) throws UploadErrorException {
        byte[] content;
        content = (byte[]) file.first;
        int[] probe;
        probe = new int[2];
        String[] mimeSlot;
        checkStatus(VerificationProtocolNative.uploadImageDeclared((String) file.second, Arrays.copyOf(content, Math.min(content.length, 64)), Math.min(content.length, 64), content.length, probe));
        String imageMime = null;
        mimeSlot = new String[1];
        // probe[1] is the detected image kind. If it has no MIME name, the error is code 6.
        if (VerificationProtocolNative.uploadMimeName(probe[1], mimeSlot) == 0) imageMime = mimeSlot[0];
        if (imageMime == null) throw new UploadErrorException(6);
        int[] uploadPlan = new int[2];
        String[] plans = new String[1];
        // The plan yields the destination host, and a null destination is code 3.
        checkStatus(VerificationProtocolNative.uploadRequestPlan(probe[1], content.length, url, token, uploadPlan, plans));
        String destination = plans[0];
        if (destination == null) throw new UploadErrorException(3);
        // The body holds a token part, then the file part with the detected MIME type, then the
        // closing boundary. The extra 512 bytes only size the buffer up front, and the stream
        // grows if the text parts need more.
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream(content.length + 512);
        writeUtf8(bodyBytes, "--" + BOUNDARY + "\r\n");
        writeUtf8(bodyBytes, "Content-Disposition: form-data; name=\"token\"\r\n\r\n");
        writeUtf8(bodyBytes, token.concat("\r\n"));
        writeUtf8(bodyBytes, "--" + BOUNDARY + "\r\n");
        writeUtf8(bodyBytes, "Content-Disposition: form-data; name=\"file\"; filename=\"image\"\r\n");
        writeUtf8(bodyBytes, "Content-Type: " + imageMime + "\r\n\r\n");
        bodyBytes.write(content, 0, content.length);
        writeUtf8(bodyBytes, "\r\n--" + BOUNDARY + "--\r\n");
        LinkedHashMap headers = new LinkedHashMap();
        headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        return new KeyTracker("POST", MiscUtils.concatThree("https://", destination, "/"), headers, bodyBytes.toByteArray());
    }

    public static String parseUploadUrl(byte[] responseBody) throws UploadErrorException {
        if (responseBody == null) {
            throw new UploadErrorException(5);
        }
        // This first call passes only the body length, with the other arguments false, -1 and
        // empty. Only status 13 aborts here, as code 4, and any other status lets parsing go on.
        if (VerificationProtocolNative.uploadResponseUrl(responseBody.length, false, false, false, -1, "", "") == 13) {
            throw new UploadErrorException(4);
        }
        Object value;
        String body;
        body = new String(responseBody, StandardCharsets.UTF_8);
        try {
            value = new JSONObject(body).opt("url");
        } catch (JSONException e) {
            throw new UploadErrorException(5);
        }
        // A missing, non-String or empty "url" is code 5.
        if (value instanceof String) {
            String url = (String) value;
            if (!url.isEmpty()) {
                URL parsed;
                try {
                    // MalformedURLException is an IOException, so bad syntax or an unknown
                    // protocol also gives code 5.
                    parsed = new URL(url);
                } catch (IOException e) {
                    throw new UploadErrorException(5);
                }
                // The second check covers length, user info, fragment, port (-1 when none is
                // given), protocol and host. The original string is returned unchanged.
                checkStatus(VerificationProtocolNative.uploadResponseUrl(responseBody.length, true, parsed.getUserInfo() != null, parsed.getRef() != null, parsed.getPort(), parsed.getProtocol(), parsed.getHost()));
                return url;
            }
        }
        throw new UploadErrorException(5);
    }

    /**
     * The directory must be absolute and, once canonical, an existing directory. Otherwise the
     * codes are 9 and 11.
     */
    public static EditTextHelperInternal readImageFile(File directory, String filePath) throws IOException, UploadErrorException {
        if (directory == null || !directory.isAbsolute()) {
            throw new UploadErrorException(9);
        }
        File parent = directory.getCanonicalFile();
        if (!parent.isDirectory()) {
            throw new UploadErrorException(11);
        }
        // The native name check runs on the raw filePath before any path is resolved.
        checkStatus(VerificationProtocolNative.uploadFileName(filePath, filePath.length(), 0, 0));
        File file;
        byte[] content;
        file = new File(parent, filePath);
        File absFile;
        absFile = file.getAbsoluteFile();
        File canonicalFile = file.getCanonicalFile();
        // The resolved file must match its canonical form, so a path such as "x/../y.png" fails
        // with code 9. A file in a subdirectory fails the parent test below.
        if (!absFile.equals(canonicalFile)) {
            throw new UploadErrorException(9);
        }
        File canonicalParent = canonicalFile.getParentFile();
        if (canonicalParent == null || !canonicalParent.equals(parent)) {
            throw new UploadErrorException(9);
        }
        // Anything that is not a regular file, including a missing one, gives code 10.
        if (!canonicalFile.isFile()) {
            throw new UploadErrorException(10);
        }
        try (InputStream input = new FileInputStream(canonicalFile)) {
            // The file length is only a sizing hint, capped at 256 KiB.
            ByteArrayOutputStream output = new ByteArrayOutputStream((int) Math.min(262144L, Math.max(canonicalFile.length(), 0L)));
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                // Once more than 20 MiB has been read, reading stops. The native check sees the
                // first 64 bytes and the size so far. Its mapped status wins, and otherwise the
                // error is code 7.
                if (output.size() <= 20971520L) {
                    continue;
                }
                int[] uploadProbe;
                uploadProbe = new int[2];
                checkStatus(VerificationProtocolNative.uploadImage(Arrays.copyOf(output.toByteArray(), Math.min((output.toByteArray() == null ? 0 : (output.toByteArray()).length), 64)), Math.min((output.toByteArray() == null ? 0 : (output.toByteArray()).length), 64), output.size(), uploadProbe));
                throw new UploadErrorException(7);
            }
            content = output.toByteArray();
        }
        int[] probe = new int[2];
        // The whole content is checked once more. probe[1] then selects the MIME name, and an
        // unknown kind gives code 6.
        checkStatus(VerificationProtocolNative.uploadImage(Arrays.copyOf(content, content == null ? 0 : Math.min(content.length, 64)), content == null ? 0 : Math.min(content.length, 64), content.length, probe));
        int mimeCode = probe[1];
        String[] mimeSlot = new String[1];
        String mimeType = null;
        if (VerificationProtocolNative.uploadMimeName(mimeCode, mimeSlot) == 0) mimeType = mimeSlot[0];
        if (mimeType == null) throw new UploadErrorException(6);
        return new EditTextHelperInternal(content, mimeType, 15, false); }

    /**
     * ByteArrayOutputStream.write(byte[], int, int) throws no IOException, so the helper declares
     * none.
     */
    public static void writeUtf8(ByteArrayOutputStream output, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        output.write(bytes, 0, bytes.length); }

    /**
     * Only a token with exactly three colon-separated segments has its third segment decoded as
     * base64url JSON. The scope and the payload and deadline states collected here are passed to
     * uploadTokenPlan, and its two claim strings become the returned pair.
     */
    public static FpsMonitor parseToken(long sizeLimitBytes, String encodedToken) throws UploadErrorException {
        long deadline;
        int[] plan;
        JSONObject object;
        boolean hasDeadline;
        String scope;
        scope = "";
        /* 0: no deadline, 1: deadline read, 2: deadline unreadable */
        int deadlineState;
        deadlineState = 0;
        /* 0: not three segments, 1: payload parsed, 2: payload unreadable */
        int payloadState;
        payloadState = 0;
        deadline = 0L;
        String[] segments;
        // The -1 limit keeps trailing empty segments, so "a:b:" gives three segments with an empty
        // payload.
        segments = encodedToken.split(":", -1);
        if (segments.length == 3) {
            byte[] payloadBytes;
            payloadBytes = null;
            String payloadSegment = segments[2];
            if (payloadSegment != null && !payloadSegment.isEmpty()) {
                boolean ascii = true;
                for (int i = 0; i < payloadSegment.length(); i++) if ((int) payloadSegment.charAt(i) > 127) { ascii = false; break; }
                // A non-ASCII payload, or one over 65536 chars, is not decoded.
                if (ascii && payloadSegment.length() <= 65536) {
                    int length;
                    length = payloadSegment.length();
                    /* padding trim */
                    int padding;
                    // At most two trailing '=' are stripped. For example, "abc==" has length 5,
                    // padding 2 and an effective length of 3.
                    for (padding = 0; padding < 2; padding++) {
                        int at = length - padding;
                        if (at <= 0 || (int) payloadSegment.charAt(at - 1) != 61) break;
                    }
                    int effective = length - padding;
                    // An effective length that is zero or ≡1 mod 4 cannot hold whole bytes and
                    // stays undecoded. An effective length of 3 gives out = 18/8 = 2 bytes.
                    if (effective != 0 && effective % 4 != 1) {
                        /* base64url decode */
                        int out = effective * 6 / 8;
                        byte[] decoded;
                        decoded = new byte[out];
                        int buffer;
                        int bit;
                        int produced;
                        int outPos;
                        buffer = 0;
                        bit = 0;
                        produced = 0;
                        outPos = 0;
                        while (true) {
                            if (produced >= effective) {
                                // Decoding succeeds only if the leftover low bits are zero. With 3
                                // chars, 18 bits yield 2 bytes and the remaining 2 bits must be 0.
                                // High bits of buffer overflow harmlessly because only the low
                                // bits are read.
                                if (!(bit > 0 && (buffer & ((1 << bit) - 1)) != 0)) {
                                    payloadBytes = outPos == out ? decoded : Arrays.copyOf(decoded, outPos);
                                }
                                break;
                            }
                            int ch, map;
                            ch = (int) payloadSegment.charAt(produced);
                            // The base64url alphabet maps A–Z to 0–25, a–z to 26–51, 0–9 to 52–61,
                            // '-' to 62 and '_' to 63. Any other char stops decoding and leaves
                            // payloadBytes null.
                            map = ch >= 65 && ch <= 90 ? ch - 65 : ch >= 97 && ch <= 122 ? ch + -71 : ch >= 48 && ch <= 57 ? ch - -4 : ch == 45 ? 62 : ch == 95 ? 63 : -1;
                            if (map < 0) break;
                            buffer = buffer << 6 | map;
                            bit += 6;
                            if (bit >= 8) { bit -= 8; decoded[outPos++] = (byte) ((int) (buffer >> bit) & 255); }
                            produced++;
                        }
                    }
                }
            }
            String decoded;
            // An empty result, a failed decode or more than 65536 bytes yields null, which leaves
            // payloadState at 2.
            decoded = payloadBytes == null || payloadBytes.length == 0 || payloadBytes.length > 65536 ? null : new String(payloadBytes, StandardCharsets.UTF_8);
            payloadState = 2;
            if (decoded != null) {
                boolean parsed = false;
                object = null;
                hasDeadline = false;
                try {
                    object = new JSONObject(decoded);
                    // A payload that parses sets state 1. A deadline key that is present but not
                    // readable as a long gives deadlineState 2 with deadline 0.
                    scope = object.optString("scope", "");
                    hasDeadline = object.has("deadline");
                    parsed = true;
                } catch (JSONException | IllegalArgumentException ignored) {
                    /* the payload stays marked unreadable */
                }
                if (parsed) {
                    if (hasDeadline) {
                        deadlineState = 2;
                        try {
                            deadline = object.getLong("deadline");
                            deadlineState = 1;
                        } catch (JSONException | IllegalArgumentException e) {
                            deadline = 0L;
                        }
                    }
                    payloadState = 1;
                }
            }
        }
        plan = new int[3];
        String[] encodedClaims;
        encodedClaims = new String[2];
        // For example, a two-segment token reaches the native plan with states 0 and 0, deadline 0
        // and scope "".
        checkStatus(VerificationProtocolNative.uploadTokenPlan(encodedToken, payloadState, deadlineState, deadline, sizeLimitBytes, scope, plan, encodedClaims));
        return new FpsMonitor(encodedClaims[0], encodedClaims[1], 18, false);
    }
    /**
     * Status 0 passes. Statuses 10–13 map to codes 1–4 and 15–20 map to 6–11, so 18 becomes 9. Any
     * other nonzero status, including 14, becomes code 5.
     */
    public static void checkStatus(int status) throws UploadErrorException {
        /* maps native protocol statuses to error codes; 0 means success */
        int error = 0;
        if (status != 0) {
            error = 5;
            if (status == 10) error = 1;
            else if (status == 11) error = 2;
            else if (status == 12) error = 3;
            else if (status == 13) error = 4;
            else if (status == 15) error = 6;
            else if (status == 16) error = 7;
            else if (status == 17) error = 8;
            else if (status == 18) error = 9;
            else if (status == 19) error = 10;
            else if (status == 20) error = 11;
        }
        if (error != 0) throw new UploadErrorException(error);
    }
}

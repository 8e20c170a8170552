package com.taptap.lite.host;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the verification protocol of lite_account_jni (VerificationProtocolNative), which
 * its JNI shim forwards here: captcha sessions and the origins and navigations they may use,
 * real-name certification sessions and the messages their page may send, routing of the
 * certification page to its allowed hosts, and the review-image upload plan (token, host discovery,
 * type probe, request and response). Web pages are https only, without user info, on the default
 * port. Statuses 10-20 are the ones VerificationRequests.checkStatus maps; 30-32 the certification
 * errors.
 */
final class VerificationProtocolNativeStandIn {
    static final int OK = 0, FAILED = 1, NO_SESSION = 2;
    static final int TOKEN_INVALID = 10, TOKEN_EXPIRED = 11, NO_HOST = 12, TOO_LARGE = 13, BAD_SHAPE = 14,
            BAD_TYPE = 15, FILE_TOO_LARGE = 16, EMPTY_FILE = 17, BAD_NAME = 18;
    static final int CERT_CONFIG = 31, CERT_URL = 32;
    static final int MAX_RESPONSE = 65536, MAX_IMAGE = 20971520, MAX_URL = 2048;
    /** Set by the host's settings: where upload hosts are discovered (no built-in address). */
    static final String QUERY_ORIGIN = "lite.upload.queryOrigin";
    static final String[] MIME = {null, "image/jpeg", "image/png", "image/gif", "image/webp"};

    private static final AtomicLong NEXT = new AtomicLong(1L);
    /** Captcha handles: the mode of the session begun on it, 0 when none runs. */
    private static final Map<Long, Integer> HUMAN = new ConcurrentHashMap<>();
    private static final Map<Long, CertScope> CERT = new ConcurrentHashMap<>();

    private static final class CertScope {
        boolean refreshing;
        int pendingCertificate;
        int nextCertificate = 1;
    }

    static int verAbiVersion() {
        return 1;
    }

    static boolean webUrl(int port, boolean userInfo, String scheme, String host) {
        return "https".equalsIgnoreCase(scheme) && host != null && !host.isEmpty() && !userInfo
                && (port == -1 || port == 443);
    }

    static String lower(String host) {
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    static int certTheme(boolean serviceTheme, String[] out) {
        out[0] = serviceTheme ? "dark" : "light";
        return OK;
    }

    // ---- URLs and routing of the certification page

    static int browserUrl(int kind, int length, int unused, boolean a, boolean b, int port, boolean userInfo,
                          String scheme, String host, int[] result) {
        result[1] = length <= MAX_URL && webUrl(port, userInfo, scheme, host) ? 1 : 0;
        return OK;
    }

    /** listener[1]: 1 the submit URI, 2 the secure domains; a known key with a non-string value is invalid. */
    static int routeConfigRow(int row, String key, int valueType, int[] listener) {
        listener[1] = 0;
        if (!"certify_idcard_submit_uri".equals(key) && !"secure_domains".equals(key)) return OK;
        if (valueType != 1) return CERT_CONFIG;
        listener[1] = "certify_idcard_submit_uri".equals(key) ? 1 : 2;
        return OK;
    }

    /**
     * Without a configured submit URI the source page stays the entry (entry[1] = 1); the source
     * page, when it is a web URL, is kept as the fallback whose host stays allowed (entry[3]).
     */
    static int routeSelect(int kind, boolean hasConfig, boolean hasConfigs, boolean hasItems, int configType,
                           int entryLength, int unused, String sourceUrl, int[] entry, String[] strings) {
        if (!hasConfig || (!hasConfigs && !hasItems) || configType == 2) return CERT_CONFIG;
        if (entryLength > MAX_URL) return CERT_URL;
        java.net.URI source = uri(sourceUrl);
        boolean sourceOk = source != null && webUrl(source.getPort(), source.getRawUserInfo() != null,
                source.getScheme(), source.getHost());
        if (configType == 0) {
            if (!sourceOk) return CERT_URL;
            entry[1] = 1;
            strings[0] = sourceUrl;
        }
        if (sourceOk) {
            entry[3] = sourceUrl.length();
            strings[1] = sourceUrl;
        }
        return OK;
    }

    /** target[1] = 1 follows the entry's decoded url parameter; the entry itself must be https. */
    static int routeTarget(int kind, boolean parsed, String scheme, boolean hasRedirect, int[] target) {
        if (!parsed || !"https".equalsIgnoreCase(scheme)) return CERT_URL;
        target[1] = hasRedirect ? 1 : 0;
        return OK;
    }

    /** The allowed hosts: each secure domain, then the hosts of the source and fallback pages. */
    static int routeHosts(int kind, int domainsLength, int unused, boolean validDomains, int count, String sourceUrl,
                          String fallbackUrl, String[] domains, int[] hosts, String[] out) {
        if (domainsLength > 0 && !validDomains) return CERT_CONFIG;
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (int i = 0; i < count && i < 128; i++) {
            String host = lower(domains[i]).trim();
            if (host.startsWith("*.")) host = host.substring(1);
            if (host.matches("\\.?[a-z0-9-]+(\\.[a-z0-9-]+)+")) set.add(host);
        }
        for (String page : new String[] {sourceUrl, fallbackUrl}) {
            java.net.URI u = uri(page);
            if (u != null && webUrl(u.getPort(), u.getRawUserInfo() != null, u.getScheme(), u.getHost())) {
                set.add(lower(u.getHost()));
            }
        }
        int n = 0;
        for (String host : set) {
            if (n == out.length) break;
            out[n++] = host;
        }
        hosts[1] = n;
        return OK;
    }

    /** A host is allowed when listed, or under a listed ".domain". */
    static int routeAllows(int port, boolean userInfo, String scheme, String host, String[] allowed, int[] decision) {
        decision[1] = 0;
        if (!webUrl(port, userInfo, scheme, host)) return OK;
        String h = lower(host);
        for (String entry : allowed) {
            if (entry == null) continue;
            if (entry.startsWith(".") ? h.endsWith(entry) || h.equals(entry.substring(1)) : h.equals(entry)) {
                decision[1] = 1;
                break;
            }
        }
        return OK;
    }

    static java.net.URI uri(String value) {
        if (value == null) return null;
        try {
            return new java.net.URI(value);
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    // ---- captcha

    static int humanConfigHost(int kind, int port, boolean userInfo, boolean fragment, String scheme, String host,
                               String[] origin) {
        if (fragment || !webUrl(port, userInfo, scheme, host)) return FAILED;
        origin[0] = lower(host);
        return OK;
    }

    static int humanOpen(long[] scope) {
        long handle = NEXT.getAndIncrement();
        HUMAN.put(handle, 0);
        scope[0] = handle;
        return OK;
    }

    static int humanClose(long scope) {
        return HUMAN.remove(scope) == null ? NO_SESSION : OK;
    }

    /** out[1] = 0 accepts the page (on the captcha origin, one session at a time); out[2] the mode. */
    static int humanBegin(long scope, int phase, boolean verified, int port, boolean userInfo, boolean fragment,
                          String scheme, String host, String origin, int[] out) {
        Integer mode = HUMAN.get(scope);
        if (mode == null) return NO_SESSION;
        out[1] = 1;
        if (mode != 0 || fragment || origin == null || !webUrl(port, userInfo, scheme, host)
                || !lower(host).equals(origin)) return OK;
        HUMAN.put(scope, 1);
        out[1] = 0;
        out[2] = 1;
        return OK;
    }

    static int humanCancel(long scope, int mode, int[] out) {
        Integer running = HUMAN.get(scope);
        if (running == null) return NO_SESSION;
        HUMAN.put(scope, 0);
        out[1] = running == mode ? 0 : 1;
        return OK;
    }

    /** decision[1] = 0 takes the answer: the session is the one running and its ticket is text. */
    static int humanAnswer(long scope, int mode, boolean textAnswer, int[] decision) {
        Integer running = HUMAN.get(scope);
        if (running == null) return NO_SESSION;
        decision[1] = running != 0 && running == mode && textAnswer ? 0 : 1;
        return OK;
    }

    static int humanNavigation(boolean active, boolean mainFrame, boolean userInfo, int port, String scheme,
                               String host, String origin, int[] plan) {
        plan[1] = active && origin != null && webUrl(port, userInfo, scheme, host) && lower(host).equals(origin) ? 1 : 0;
        return OK;
    }

    static int humanOrigin(int port, boolean userInfo, boolean fragment, String scheme, String host, String origin,
                           int[] allowed) {
        allowed[1] = origin != null && webUrl(port, userInfo, scheme, host) && lower(host).equals(origin) ? 1 : 0;
        return OK;
    }

    /** The bridge methods of the captcha page are 1 to 5, in VerificationManager.BRIDGE_METHODS order; closeWebView (4) ends the session. */
    static int humanAction(String name) {
        String[] methods = {"getCaptchaErrorMetadata", "getTheme", "getClientXUA", "closeWebView", "tapEnv"};
        for (int i = 0; i < methods.length; i++) if (methods[i].equals(name)) return i + 1;
        return 0;
    }

    // ---- real-name certification

    static int certOpen(long[] scope) {
        long handle = NEXT.getAndIncrement();
        CERT.put(handle, new CertScope());
        scope[0] = handle;
        return OK;
    }

    static int certClose(long scope) {
        return CERT.remove(scope) == null ? NO_SESSION : OK;
    }

    static int certFinish(long scope, int[] out) {
        CertScope s = CERT.get(scope);
        if (s == null) return NO_SESSION;
        synchronized (s) {
            s.refreshing = false;
            s.pendingCertificate = 0;
        }
        return OK;
    }

    static int certNavigation(long scope, int[] plan) {
        if (!CERT.containsKey(scope)) return NO_SESSION;
        plan[1] = 0;
        return OK;
    }

    /**
     * decision[1] = 0 takes a message from the page shown now, on an allowed host; decision[2]:
     * 1 cancel, 2 refresh, 3 show, 4 open in the browser, 5 certify.
     */
    static int certMessage(int id, boolean target, boolean a, boolean topLevel, boolean allowed, boolean handoff,
                           int length, int height, String action, int[] decision) {
        decision[1] = 1;
        if (!topLevel || !allowed || length > MAX_RESPONSE) return OK;
        int code;
        switch (action == null ? "" : action) {
            case "cancel": case "close": code = 1; break;
            case "refresh": code = 2; break;
            case "show": code = 3; break;
            case "openBrowser": code = 4; break;
            case "certify": case "submit": code = 5; break;
            default: return OK;
        }
        decision[1] = 0;
        decision[2] = code;
        return OK;
    }

    static int certRefreshStart(long scope, int[] out) {
        CertScope s = CERT.get(scope);
        if (s == null) return NO_SESSION;
        synchronized (s) {
            out[1] = s.refreshing ? 1 : 0;
            s.refreshing = true;
        }
        return OK;
    }

    static int certRefreshFinish(long scope) {
        CertScope s = CERT.get(scope);
        if (s == null) return NO_SESSION;
        synchronized (s) {
            s.refreshing = false;
        }
        return OK;
    }

    /** out[2] names the certification request begun; one runs at a time. */
    static int certCertificateStart(long scope, boolean hasParams, int[] out) {
        CertScope s = CERT.get(scope);
        if (s == null) return NO_SESSION;
        synchronized (s) {
            out[1] = !hasParams || s.pendingCertificate != 0 ? 1 : 0;
            if (out[1] == 0) out[2] = s.pendingCertificate = s.nextCertificate++;
        }
        return OK;
    }

    /** out[1] = 0 for the request running; out[2] != 0 fails it when the page moved away meanwhile. */
    static int certCertificateComplete(long scope, int certificate, boolean pageLoaded, int settle, int[] out) {
        CertScope s = CERT.get(scope);
        if (s == null) return NO_SESSION;
        synchronized (s) {
            out[1] = s.pendingCertificate == certificate && certificate != 0 ? 0 : 1;
            if (out[1] != 0) return OK;
            out[2] = pageLoaded ? 0 : 1;
            if (settle == 1) s.pendingCertificate = 0;
        }
        return OK;
    }

    // ---- review-image upload

    /** claims: the access key and the bucket of an "ak:signature:policy" token still in date. */
    static int uploadTokenPlan(String token, int payloadState, int deadlineState, long deadline, long sizeLimit,
                               String scope, int[] plan, String[] claims) {
        String[] parts = token == null ? new String[0] : token.split(":", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || payloadState != 1) return TOKEN_INVALID;
        String bucket = scope == null ? "" : scope.split(":", 2)[0];
        if (bucket.isEmpty() || deadlineState != 1) return TOKEN_INVALID;
        if (deadline * 1000L <= System.currentTimeMillis()) return TOKEN_EXPIRED;
        if (sizeLimit <= 0 || sizeLimit > MAX_IMAGE) return TOKEN_INVALID;
        claims[0] = parts[0];
        claims[1] = bucket;
        return OK;
    }

    static int uploadQueryPlan(int provider, String accessKey, String bucket, String version, String regionHost,
                               String[] query) {
        String origin = System.getProperty(QUERY_ORIGIN);
        if (origin == null || !origin.startsWith("https://") || accessKey == null || bucket == null) return FAILED;
        query[0] = origin + "/v4/query?ak=" + AccountSigningNativeStandIn.encode(accessKey) + "&bucket="
                + AccountSigningNativeStandIn.encode(bucket);
        return OK;
    }

    static int uploadHostsShape(boolean hasHosts) {
        return hasHosts ? OK : BAD_SHAPE;
    }

    /** A domain, with or without https://, becomes "host" or "host:port". */
    static int uploadHostCandidate(String domain, int selector, String[] canonical) {
        String d = lower(domain).trim();
        if (d.startsWith("https://")) d = d.substring(8);
        else if (d.contains("://")) return NO_HOST;
        if (d.endsWith("/")) d = d.substring(0, d.length() - 1);
        if (!d.matches("[a-z0-9-]+(\\.[a-z0-9-]+)*(:[0-9]{1,5})?")) return NO_HOST;
        canonical[0] = d;
        return OK;
    }

    static int sniff(byte[] head, int length) {
        if (length >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) return 1;
        if (length >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') return 2;
        if (length >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') return 3;
        if (length >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') return 4;
        return 0;
    }

    /** plan[1]: the image type sniffed from the first bytes. */
    static int uploadImage(byte[] head, int length, long total, int[] plan) {
        if (total <= 0) return EMPTY_FILE;
        if (total > MAX_IMAGE) return FILE_TOO_LARGE;
        int type = sniff(head, length);
        if (type == 0) return BAD_TYPE;
        plan[1] = type;
        return OK;
    }

    static int uploadImageDeclared(String mime, byte[] head, int length, long total, int[] accepted) {
        int status = uploadImage(head, length, total, accepted);
        if (status != OK) return status;
        return MIME[accepted[1]].equals(mime) ? OK : BAD_TYPE;
    }

    static int uploadMimeName(int mime, String[] name) {
        if (mime < 1 || mime >= MIME.length) return BAD_TYPE;
        name[0] = MIME[mime];
        return OK;
    }

    /** A plain file name: no separators, not hidden, at most 255 characters. */
    static int uploadFileName(String fileName, int length, int side, int extension) {
        if (fileName == null || fileName.isEmpty() || length > 255 || fileName.startsWith(".")
                || fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf('\0') >= 0) return BAD_NAME;
        return OK;
    }

    /** bytes[0]: the upload host, taken when the image and the token fit the upload. */
    static int uploadRequestPlan(int mime, long contentLength, String host, String token, int[] request, String[] bytes) {
        if (mime < 1 || mime >= MIME.length) return BAD_TYPE;
        if (contentLength <= 0) return EMPTY_FILE;
        if (contentLength > MAX_IMAGE) return FILE_TOO_LARGE;
        if (token == null || token.isEmpty()) return TOKEN_INVALID;
        String[] canonical = new String[1];
        if (host == null || uploadHostCandidate(host, 0, canonical) != OK) return NO_HOST;
        bytes[0] = canonical[0];
        return OK;
    }

    /** Bodies over 64 KiB are refused; the URL of the stored image must be a plain https URL. */
    static int uploadResponseUrl(int length, boolean check, boolean userInfo, boolean fragment, int port,
                                 String scheme, String host) {
        if (length > MAX_RESPONSE) return TOO_LARGE;
        if (!check) return OK;
        return !fragment && "https".equalsIgnoreCase(scheme) && host != null && !host.isEmpty() && !userInfo
                ? OK : NO_HOST;
    }
}
